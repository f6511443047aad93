package com.rendavex.minimine.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a view's touches into taps and swipes. Subclasses override the callbacks they need; all
 * of them do nothing by default. Coordinates are in the touched view's own coordinates.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
        // Mining is tapping, so every tap must count. Without a double-tap listener the second of
        // two fast taps is still a tap, and without long press a held tap still ends as one.
        gestureDetector.setOnDoubleTapListener(null);
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onTapDown(int xpos, int ypos) {
    }

    public void onTapUp(int xpos, int ypos) {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true claims the gesture, so the rest of its events reach this listener.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            onTapDown((int) e.getX(), (int) e.getY());
            return true;
        }

        /**
         * Called on the up of a touch that stayed within the tap region.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onTapUp((int) e.getX(), (int) e.getY());
            return true;
        }

        /**
         * The detector calls this only for a fast enough move. The longer axis of the move picks
         * the swipe: 300 px right and 100 px up is a right swipe.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();

            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
            } else {
                if (dy > 0) {
                    onSwipeDown();
                } else {
                    onSwipeUp();
                }
            }
            return true;
        }
    }
}
