/*
 * Drives mines through taps and timed clock steps, then checks the results on screen and in
 * StorageManager. It covers each tap shortening the 8 s run until it pays, and upgrades bought
 * from the swiped-up panel with their costs and refusals. It also covers autominers paying without
 * taps, and unlocking mines by price, where from mine 6 a confirm dialog sacrifices an earlier
 * mine. The helpers press dialog buttons, fling vertically on the pager and tap an upgrade's buy
 * button.
 */
package com.rendavex.minimine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.rendavex.minimine.layouts.StageLayout;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.StorageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tapping the rock, the upgrades, the autominers and unlocking mines. */
public class MiningTest extends GameTest {

    @Test
    public void tappingTheRockRunsDownTheMineTimeAndPaysTheCoins() {
        launch();
        view(R.id.start_mining_button).performClick();
        settle();

        tapRock(); // the first tap starts the 8 s run
        assertEquals("00:00:08", mineTime());
        advance(3000);
        // Three seconds of clock take three seconds off the run: 8 becomes 5.
        assertEquals("00:00:05", mineTime());
        for (int i = 0; i < 4; i++) {
            tapRock();
        }
        // Each tap takes a second off: four taps bring 5 down to 1, with nothing paid yet.
        assertEquals("00:00:01", mineTime());
        assertEquals("0", coins());

        // The fifth tap reaches zero and pays the +5 income: coins go from 0 to 5, and the clock
        // reads 00:00:00.
        tapRock();
        assertEquals("+5 Coins", text(stage(), R.id.stage_layout_income_text_view));
        assertEquals("5", coins());
        assertEquals("00:00:00", mineTime());
        advance(1000);
        // A second later the stored balance, kept as a string, also reads 5.
        assertEquals("5", StorageManager.balance());
    }

    @Test
    public void upgradesShowOnSwipeAndAreBoughtWithCoins() {
        newGame();
        // 1000 coins cover each of the first three upgrades, so the panel counts 3 available.
        StorageManager.setBalance("1000");
        launch();
        view(R.id.start_mining_button).performClick();
        settle();
        StageLayout page = stage();

        swipeUp();
        assertTrue(page.isShowingUpgrades());
        assertEquals("\u2191Back\u2191", text(page, R.id.stage_layout_upgrades_pointer_text_view));
        assertEquals("3", text(page, R.id.stage_layout_available_upgrades_count_text_view));

        buy(R.id.stage_upgrades_autominers_upgrade_layout);
        // 1000 - 19 = 981 for the first autominer.
        assertEquals("981", coins());
        assertEquals("1", text(page, R.id.stage_layout_current_autominer_count_text_view));
        buy(R.id.stage_upgrades_ores_mined_upgrade_layout);
        // 981 - 94 = 887; three ores per run raise the income from +5 to +15.
        assertEquals("887", coins());
        assertEquals("3", text(page, R.id.stage_layout_current_ores_mined_count_text_view));
        assertEquals("+15 Coins", text(page, R.id.stage_layout_income_text_view));
        buy(R.id.stage_upgrades_mine_time_upgrade_layout);
        // 887 - 290 = 597 for a 3 s mine time; none of these affordable buys shows a toast.
        assertEquals("597", coins());
        assertEquals("00:00:03", text(page, R.id.stage_layout_current_mine_time_text_view));
        assertNull(ShadowToast.getTextOfLatestToast());

        buy(R.id.stage_upgrades_ores_mined_upgrade_layout); // 730 coins
        // 730 exceeds the 597 left, so a toast appears, and neither the coins nor the ores count
        // change.
        assertEquals("Not enough coins", ShadowToast.getTextOfLatestToast());
        assertEquals("597", coins());
        assertEquals("3", text(page, R.id.stage_layout_current_ores_mined_count_text_view));

        swipeDown();
        assertFalse(page.isShowingUpgrades());
        assertEquals("\u2193Upgrades\u2193", text(page, R.id.stage_layout_upgrades_pointer_text_view));
        Stage stored = StorageManager.stages().get(0);
        // The bought levels are saved to the first stored stage, not only shown on screen.
        assertEquals(1, stored.autominers);
        assertEquals(3, stored.oresMined);
        assertEquals(3, stored.mineTime);
    }

    @Test
    public void autominersKeepMiningWithoutTaps() {
        newGame();
        // 19 coins buy exactly one autominer and leave 0.
        StorageManager.setBalance("19");
        launch();
        view(R.id.start_mining_button).performClick();
        settle();
        swipeUp();
        buy(R.id.stage_upgrades_autominers_upgrade_layout);
        assertEquals("0", coins());

        // One autominer takes a second off the 8 s run each second: a payout every 4 s.
        for (int second = 0; second < 20; second++) {
            advance(1000);
        }
        // Twenty one-second steps give five payouts of 5, for 25 coins.
        assertEquals("25", coins());
    }

    @Test
    public void unlockingMinesPaysThePriceAndFromTheSixthSacrificesAnEarlierOne() {
        newGame();
        List<Stage> stages = StorageManager.stages();
        for (int i = 0; i < 4; i++) {
            stages.get(i).isUnlocked = true;
        }
        StorageManager.setStages(stages);
        StorageManager.setHasCompletedTutorial();
        StorageManager.setBalance("53100000"); // mine 5 costs 6,100,000, mine 6 47,000,000
        // Page 5, the locked mine 5 (Silver), is current at launch, and settle lets the pager come
        // to rest there.
        StorageManager.setCurrentItem(5);
        launch();
        settle();
        assertEquals("Silver", text(stage(), R.id.stage_layout_stage_name_text_view));
        assertEquals("6,100,000", text(stage(), R.id.stage_layout_unlock_cost_text_view));

        tapRock();
        assertTrue(stage().getStage().isUnlocked);
        // 53,100,000 - 6,100,000 = 47,000,000 left, exactly mine 6's price.
        assertEquals("47,000,000", coins());

        swipeLeft();
        assertEquals("Sacrifice: Coal Mine", text(stage(), R.id.stage_layout_sacrifice_text_view));
        tapRock();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To unlock this mine, you must sacrifice an earlier mine. Are you sure you want to do this?",
                shadowOf(dialog).getMessage().toString());
        // Declining closes the dialog with no unlock and no charge.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(stage().getStage().isUnlocked);
        assertEquals("47,000,000", coins());

        tapRock();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(stage().getStage().isUnlocked);
        // Confirming charges all 47,000,000 and stores mine 1 as sacrificed and mine 6 as
        // unlocked.
        assertEquals("0", coins());
        stages = StorageManager.stages();
        assertTrue(stages.get(0).isSacrificed);
        assertTrue(stages.get(5).isUnlocked);

        swipeLeft();
        tapRock();
        // Mine 7 with 0 coins shows a toast and stays locked.
        assertEquals("Not enough coins", ShadowToast.getTextOfLatestToast());
        assertFalse(stage().getStage().isUnlocked);
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        advance(16);
    }

    private String mineTime() {
        return text(stage(), R.id.stage_layout_mine_time_text_view);
    }

    /**
     * A vertical fling up the pager opens the upgrades; swipeDown's opposite fling closes them.
     */
    private void swipeUp() {
        fling(360, 700, 360, 300);
    }

    private void swipeDown() {
        fling(360, 300, 360, 700);
    }

    /** A tap on the buy button of one of the current mine's upgrades. */
    private void buy(int upgrade) {
        // The buy button inside the given upgrade's layout, tapped at its centre in its own
        // coordinates.
        View button = stage().findViewById(upgrade).findViewById(R.id.upgrade_button_constraint_layout);
        touch(button, button.getWidth() / 2f, button.getHeight() / 2f);
    }
}
