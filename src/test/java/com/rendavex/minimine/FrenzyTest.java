/*
 * Unlocks mine 2 by tapping its locked rock, then checks on mine 1 that the frenzy countdown turns
 * into a frenzy that doubles income and each tap's effect, and that afterwards the bar is back to
 * a countdown, now reading 59.
 */
package com.rendavex.minimine;

import com.rendavex.minimine.singletons.StorageManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The mining frenzy and its cycle. */
public class FrenzyTest extends GameTest {

    private void assertFrenzyBar(String title, String seconds) {
        assertEquals(title, text(stage(), R.id.stage_layout_time_until_mining_frenzy_text_view));
        assertEquals(seconds, text(stage(), R.id.stage_layout_mining_frenzy_time_left_text_view));
    }

    @Test
    public void unlocksWithFirstMineThenAlternatesAndDoublesTapsAndPayouts() {
        newGame();
        // The balance equals mine 2's unlock price, so the tap on its locked rock unlocks it and
        // leaves 0 coins.
        StorageManager.setBalance(StorageManager.stages().get(1).unlockPrice);
        StorageManager.setHasCompletedTutorial();
        launch();
        startMining();
        swipeLeft();
        tapRock();
        assertEquals("0", coins());
        assertFrenzyBar("Time Until Mining Frenzy", "29");

        swipeRight();
        assertEquals("+5 Coins", text(stage(), R.id.stage_layout_income_text_view));
        play(30000);
        // After 30 s played frame by frame the countdown has run out: the bar switches to the
        // frenzy, and income doubles from +5 to +10.
        assertFrenzyBar("TAP! TAP! TAP!", "9");
        assertEquals("+10 Coins", text(stage(), R.id.stage_layout_income_text_view));
        // Each tap counts twice: the fifth ends the 8 s run, which pays double.
        for (int i = 0; i < 4; i++) {
            tapRock();
        }
        assertEquals("0", coins());
        tapRock();
        assertEquals("10", coins());

        play(9500);
        assertFrenzyBar("Time Until Mining Frenzy", "59");
        assertEquals("+5 Coins", text(stage(), R.id.stage_layout_income_text_view));
    }
}
