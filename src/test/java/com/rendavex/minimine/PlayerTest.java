package com.rendavex.minimine;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rendavex.minimine.helpers.GameUtilities;
import com.rendavex.minimine.layouts.StageLayout;
import com.rendavex.minimine.singletons.PicksManager;
import com.rendavex.minimine.singletons.RocksManager;
import com.rendavex.minimine.singletons.StorageManager;
import com.rendavex.minimine.singletons.TasksManager;
import com.rendavex.minimine.views.MinimineViewPager;

import org.junit.Before;

import java.lang.reflect.Field;

/** The game as a player meets it: a fresh game each test, the pager's pages, the rock. */
public abstract class PlayerTest extends GameTest {

    /** Robolectric gives each test a new application, but static singletons outlive it. */
    @Before
    public void freshGame() throws Exception {
        resetStatic(StorageManager.class, "sharedManager");
        resetStatic(GameUtilities.class, "lastPickUnlocked");
    }

    static void resetStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A new game in storage, as onCreate makes it, to be changed before launch(). */
    void storedGame() {
        Context c = context();
        PicksManager.load(c);
        RocksManager.load(c);
        TasksManager.load(c);
        StorageManager.load(c);
    }

    MinimineViewPager pager() {
        return view(R.id.main_view_pager);
    }

    StageLayout stage() {
        return pager().getCurrentStageLayout();
    }

    /** Lets a page turn end: without drawing, only computeScroll moves the pager on. */
    void settle() {
        frames(400);
        pager().computeScroll();
        pager().computeScroll();
        frames(50);
    }

    /** Lets the clock run frame by frame, so animations play as on a phone. */
    void frames(long millis) {
        for (long t = 0; t < millis; t += 16) {
            advance(16);
        }
    }

    /** A fast finger from (x0, y0) to (x1, y1) on the pager, then time for what it starts. */
    void fling(float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        pager().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        pager().dispatchTouchEvent(MotionEvent.obtain(down, down + 25, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        pager().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        settle();
    }

    void swipeLeft() {
        fling(600, swipeY(), 100, swipeY());
    }

    void swipeRight() {
        fling(100, swipeY(), 600, swipeY());
    }

    /** Across the rock on a mine; across the planet's name on the home page, clear of its lists. */
    private float swipeY() {
        return pager().getCurrentItem() == 0 ? 60 : 500;
    }

    /** A tap on the middle of the current page's rock. */
    void tapRock() {
        View rock = stage().findViewById(R.id.stage_layout_rock_image_view);
        Rect r = new Rect();
        rock.getDrawingRect(r);
        stage().offsetDescendantRectToMyCoords(rock, r);
        touch(pager(), r.centerX(), r.centerY());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    String coins() {
        return text(R.id.coins_text_view);
    }
}
