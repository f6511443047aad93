/*
 * Plays a new game through its tutorial and checks which picture the tutorial layout shows after
 * each tap, fling, swipe or wait. tutorial() reads the shown drawable's resource name through
 * Robolectric, and dismissTutorial() waits, taps the layout, then waits for it to slide away. Each
 * check depends on the actions before it, so the steps must run in this order.
 */
package com.rendavex.minimine;

import android.view.View;
import android.widget.ImageView;

import com.rendavex.minimine.singletons.StorageManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial's steps, and the upgrade and video prompts. */
public class TutorialTest extends GameTest {

    /** The picture the tutorial shows, or "hidden". */
    private String tutorial() {
        View layout = view(R.id.tutorial_layout);
        if (layout.getVisibility() != View.VISIBLE) {
            return "hidden";
        }
        ImageView image = layout.findViewById(R.id.tutorial_image_view);
        // The Robolectric shadow keeps the resource id the drawable was made from, so assertions
        // can compare names such as "tut_1".
        return context().getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** A tap on the tutorial once it has been up for a second, and its slide away. */
    private void dismissTutorial() {
        play(1500);
        view(R.id.tutorial_layout).performClick();
        play(600);
    }

    @Test
    public void stepsAdvanceWithTheirActionsThenUpgradeAndVideoPrompts() {
        newGame();
        // The balance is set before launch so the game starts with it.
        StorageManager.setBalance(StorageManager.stages().get(1).unlockPrice);
        launch();
        startMining();
        assertEquals("tut_1", tutorial());

        tapRock();
        play(600);
        assertEquals("tut_2", tutorial());
        tapRock();
        play(600);
        assertEquals("tut_3", tutorial());

        fling(360, 800, 360, 200);
        assertEquals("tut_4", tutorial());
        fling(360, 200, 360, 800);
        assertEquals("tut_5", tutorial());

        swipeLeft();
        tapRock();
        play(600);
        assertEquals(6, StorageManager.tutorialStep());
        assertEquals("tut_6", tutorial());
        assertEquals("2,310", coins());
        tapRock();
        play(600);
        assertEquals("tut_upgrades_prompt", tutorial());

        dismissTutorial();
        play(1500);
        assertEquals("tut_7", tutorial());
        dismissTutorial();
        assertEquals("hidden", tutorial());
        // Finishing the tutorial resets the stored step to 0.
        assertEquals(0, StorageManager.tutorialStep());

        play(3000);
        assertEquals("tut_video_prompt", tutorial());
    }
}
