/*
 * Adds options to ConstraintLayout that are read from XML attributes: margins as fractions of the
 * layout's own size, width and height as fractions of its parent's, two ways of rounding corners,
 * and dimming while pressed. setup reads the attributes and posts one pass of margin, corner and
 * size updates. onSizeChanged repeats that pass on each resize, so the results follow later sizes.
 * One rounding mode sets a rounded background through Utilities on API 21+ (cornerRadiusFactor);
 * the other clips drawn children to a Path (roundCornersFactor). A nonzero roundCornersFactor
 * turns the first mode off.
 */
package com.rendavex.minimine.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.Utilities;

public class SuperConstraintLayout extends ConstraintLayout implements View.OnTouchListener {

    /**
     * Fractions of the parent's height and width; zero keeps that side at its current size.
     */
    private float percentHeightOfParent;
    private float percentWidthOfParent;
    /**
     * Clip path for drawn children; null means dispatchDraw draws them unclipped.
     */
    private Path path;
    private float cornerRadiusFactor;
    /**
     * Clip radius as a fraction of the shorter side; any nonzero value turns off the background
     * rounding of cornerRadiusFactor.
     */
    private float roundCornersFactor;
    private boolean dontRoundChildren;
    private boolean adjustAlphaOnPress;
    /**
     * When margin fractions are also set, the layout starts invisible and a posted call shows it
     * after a margin or size update.
     */
    private boolean hideUntilSized;
    private final float TouchDownAlpha = 0.5f;
    private final float RegularAlpha = 1.0f;
    /**
     * Fractions of this layout's own size: top and bottom of its height, left and right of its
     * width.
     */
    private float topMarginPercent;
    private float bottomMarginPercent;
    private float leftMarginPercent;
    private float rightMarginPercent;
    private Rect userMargins;
    public int strokeColor;
    /**
     * May be null; it is told after each margin update and on a click released inside the bounds.
     */
    public ISuperConstraintLayout listener;

    public float getCornerRadiusFactor() {
        return cornerRadiusFactor;
    }

    public float getRoundCornersFactor() {
        return roundCornersFactor;
    }

    public SuperConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public SuperConstraintLayout(Context context) {
        super(context);
        setup(context, null);
    }


    /**
     * Until the layout has a size, this reposts itself until width and height are both nonzero. A
     * radius of zero removes the clip, and a later resize with roundCornersFactor above zero
     * replaces this radius.
     */
    public void setRoundCornersRadius(final float roundCornersRadius) {
        if (getWidth() == 0 || getHeight() == 0) {
            SuperConstraintLayout layout = this;
            post(new Runnable() {
                @Override
                public void run() {
                    layout.setRoundCornersRadius(roundCornersRadius);
                }
            });
            return;
        }

        applyPath(getWidth(), getHeight(), roundCornersRadius);
        requestLayout();
    }

    private void setup(Context context, AttributeSet attrs) {
        TypedArray ta =  context.obtainStyledAttributes(attrs, R.styleable.SuperConstraintLayout, 0, 0);
        try {
            topMarginPercent = ta.getFloat(R.styleable.SuperConstraintLayout_topMarginPercent, 0f);
            bottomMarginPercent = ta.getFloat(R.styleable.SuperConstraintLayout_bottomMarginPercent, 0f);
            leftMarginPercent = ta.getFloat(R.styleable.SuperConstraintLayout_leftMarginPercent, 0f);
            rightMarginPercent = ta.getFloat(R.styleable.SuperConstraintLayout_rightMarginPercent, 0f);

            percentWidthOfParent = ta.getFloat(R.styleable.SuperConstraintLayout_percentWidthOfParent, 0f);
            percentHeightOfParent = ta.getFloat(R.styleable.SuperConstraintLayout_percentHeightOfParent, 0f);

            cornerRadiusFactor = ta.getFloat(R.styleable.SuperConstraintLayout_cornerRadiusFactor, 0f);
            dontRoundChildren = ta.getBoolean(R.styleable.SuperConstraintLayout_dontRoundChildren, false);
            roundCornersFactor = ta.getFloat(R.styleable.SuperConstraintLayout_roundCornersFactor, 0f);

            // Goes through the setter so the touch listener is installed during construction.
            setAdjustAlphaOnPress(ta.getBoolean(R.styleable.SuperConstraintLayout_adjustAlphaOnPress, false));
            hideUntilSized = ta.getBoolean(R.styleable.SuperConstraintLayout_hideUntilSized, false);

        } finally {
            ta.recycle();
        }

        // Clipping to the outline makes children follow the outline, which by default comes from
        // the background's shape.
        if(Build.VERSION.SDK_INT >= 21 && canRoundCorners()) {
            setClipToOutline(true);
            setClipChildren(true);
        }

        if (canUpdateMargins() && hideUntilSized) {
            setVisibility(INVISIBLE);
        }

        // Posted so this first pass runs after the current work, when a size may be known; at zero
        // size the computed margins are zero.
        SuperConstraintLayout layout = this;
        post(new Runnable() {
            @Override
            public void run() {
                if (layout.canUpdateMargins()) {
                    layout.updateMargins();
                }

                if (layout.canRoundCorners()) {
                    layout.roundCorners();
                }

                if (layout.canUpdateWidthOrHeight()) {
                    layout.updateWidthOrHeight();
                }
            }
        });
    }

    private boolean canUpdateMargins() {
        return topMarginPercent != 0 || bottomMarginPercent != 0 || leftMarginPercent != 0 || rightMarginPercent != 0;
    }

    private boolean canUpdateWidthOrHeight() {
        return percentWidthOfParent != 0 || percentHeightOfParent != 0;
    }

    /**
     * Uses this layout's own size, not the parent's: height 200 with topMarginPercent 0.1 gives
     * 20.
     */
    private void updateMargins() {
        int width = getWidth();
        int height = getHeight();

        int topMargin = Math.round(topMarginPercent * height);
        int bottomMargin = Math.round(bottomMarginPercent * height);
        int leftMargin = Math.round(leftMarginPercent * width);
        int rightMargin = Math.round(rightMarginPercent * width);

        // A non-zero margin in the layout params before the first update wins over the computed
        // one. A zero margin counts as unset. Those first margins are kept, so margins computed
        // here follow later sizes. The cast needs the parent to supply MarginLayoutParams.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        if (userMargins == null) {
            userMargins = new Rect(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        }
        if (userMargins.top != 0) topMargin = userMargins.top;
        if (userMargins.bottom != 0) bottomMargin = userMargins.bottom;
        if (userMargins.left != 0) leftMargin = userMargins.left;
        if (userMargins.right != 0) rightMargin = userMargins.right;

        params.setMargins(leftMargin,
                topMargin,
                rightMargin,
                bottomMargin);
        requestLayout();

        if (hideUntilSized) {
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                }
            });

        }

        if (listener != null) {
            listener.superConstraintLayoutDidAdjustMargins(this);
        }
    }

    /**
     * Runs only when the parent is a View. A nonzero fraction sets that side to the parent's size
     * times the fraction, truncated: 1080 times 0.33 gives 356. A zero fraction writes back the
     * current pixel size, so MATCH_PARENT or WRAP_CONTENT in the params become fixed sizes.
     */
    private void updateWidthOrHeight() {
        if (getParent() instanceof View) {

            View parent = (View)getParent();

            int width = getWidth();
            int height = getHeight();

            if (percentWidthOfParent != 0) {
                width = (int)(parent.getWidth() * percentWidthOfParent);
            }

            if (percentHeightOfParent != 0) {
                height = (int)(parent.getHeight() * percentHeightOfParent);
            }

            LayoutParams params = (LayoutParams) getLayoutParams();
            boolean requiresLayout = false;


            // A layout is requested only on a change, so the call from the next onSizeChanged
            // finds matching params and stops there.
            if (params.width != width) {
                params.width = width;
                requiresLayout = true;
            }

            if (params.height != height) {
                params.height = height;
                requiresLayout = true;
            }

            if (requiresLayout) {
                params.width = width;
                params.height = height;
                requestLayout();

                if (hideUntilSized) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(VISIBLE);
                        }
                    });

                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        if (canUpdateMargins()) {
            updateMargins();
        }

        if (canRoundCorners()) {
            roundCorners();
        }

        if (canUpdateWidthOrHeight()) {
            updateWidthOrHeight();
        }

        // The radius follows the new size: 300 by 200 with roundCornersFactor 0.1 gives 200 times
        // 0.1 = 20.
        if (roundCornersFactor > 0) {
            super.onSizeChanged(w, h, oldw, oldh);
            applyPath(w, h);
        }
    }

    private void applyPath(int w, int h) {
        int shorterSide = Math.min(w, h);
        applyPath(w, h, shorterSide * roundCornersFactor);
    }

    /**
     * Reuses any existing Path. A radius of zero drops the path, so drawing is unclipped;
     * otherwise the path becomes a rounded rectangle over the whole view.
     */
    private void applyPath(int w, int h, float radius) {
        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }

        if (radius == 0) {
            path.reset();
            path = null;
            return;
        }

        RectF rectF = new RectF();
        rectF.set(0, 0, w, h);
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        path.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only children are clipped, since the background is drawn before dispatchDraw; the save
        // and restore keep the clip from reaching later drawing.
        if (path != null) {
            int sc = canvas.save();
            canvas.clipPath(path);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(sc);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Setting a color can put a plain color drawable in place of the rounded background, so
     * rounding is applied again once the layout has a height.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);

        if (getHeight() != 0 && canRoundCorners()) {
            roundCorners();
        }
    }

    private boolean canRoundCorners() {
        return roundCornersFactor == 0 && cornerRadiusFactor != 0 && Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Rounds this layout's background and, unless dontRoundChildren is set, also the background of
     * each child that spans the full width from the left edge or the full height from the top
     * edge, using positions from the last layout.
     */
    private void roundCorners() {
        Utilities.setToRoundedCornerBackground(this, cornerRadiusFactor, strokeColor);

        if (!dontRoundChildren) {
            for (int i = 0; i < this.getChildCount(); i++) {
                View v = this.getChildAt(i);
                if ((v.getLeft() == 0 && v.getRight() == this.getWidth()) ||
                        (v.getTop() == 0 && v.getBottom() == this.getHeight())) {

                    Utilities.setToRoundedCornerBackground(v, cornerRadiusFactor, strokeColor);
                }
            }
        }
    }

    /**
     * Acts only while adjustAlphaOnPress is on. Returning true on ACTION_DOWN keeps the gesture's
     * later events coming here. Alpha drops to 0.5 on press, follows the finger in and out of the
     * bounds on ACTION_MOVE, and returns to 1 on ACTION_UP or ACTION_CANCEL; a click is reported
     * only when the finger lifts inside.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean eventHandled = false;

        if (adjustAlphaOnPress) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                this.setAlpha(TouchDownAlpha);
                eventHandled = true;
            } else {
                if (action == MotionEvent.ACTION_MOVE) {
                    if (containsTouchEvent(event)) {
                        this.setAlpha(TouchDownAlpha);
                    } else {
                        this.setAlpha(RegularAlpha);
                    }
                }

                if (action == MotionEvent.ACTION_UP) {
                    this.setAlpha(RegularAlpha);
                    if (containsTouchEvent(event)) {
                        if (listener != null) {
                            listener.superConstraintLayoutDidClick(this);
                        }
                    }
                    eventHandled = true;
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    this.setAlpha(RegularAlpha);
                    eventHandled = true;
                }
            }
        }

        return eventHandled;
    }

    /**
     * Event coordinates are local to this view, like the drawing rect. With no scroll, width 100
     * and height 50 give a rect from 0,0 to 100,50, so (99, 10) is inside but (100, 10) is not,
     * because the right and bottom edges are excluded.
     */
    private boolean containsTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        Rect rect = new Rect();
        this.getDrawingRect(rect);

        return rect.contains(x,y);
    }

    /**
     * When on, this layout becomes its own touch listener and replaces any other; when off, the
     * listener is cleared and the alpha is reset to 1.
     */
    public void setAdjustAlphaOnPress(boolean adjustAlphaOnPress) {
        this.adjustAlphaOnPress = adjustAlphaOnPress;
        if (!this.adjustAlphaOnPress) {
            super.setOnTouchListener(null);
            this.setAlpha(RegularAlpha);
        } else {
            super.setOnTouchListener(this);

        }
    }

    public boolean getAdjustAlphaOnPress() { return adjustAlphaOnPress; }


}
