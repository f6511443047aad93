package com.rendavex.minimine;

import android.view.ViewGroup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The banner strip at the bottom of the screen. */
public class BannerTest extends GameTest {

    @Test
    public void theStripHoldsTheBannerAtItsHeight() {
        launch();
        advance(1000);
        ViewGroup banner = view(R.id.banner_view);
        assertEquals(1, banner.getChildCount());
        // 50 dp on an xhdpi screen.
        assertEquals(100, banner.getChildAt(0).getHeight());
        assertEquals(100, view(R.id.banner_constraint_layout).getHeight());
    }
}
