package com.rendavex.minimine.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.rendavex.minimine.helpers.AnimationUtilities;

/**
 * MinimineViewPager puts this in place of ViewPager's own scroller, so every page turn takes the
 * same time, the project's default animation duration, however far it scrolls.
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DurationMillis = (int) (AnimationUtilities.defaultAnimationDuration() * 1000);

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * The requested duration is ignored. The four-argument startScroll also ends up here.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DurationMillis);
    }
}
