/*
 * Plays through the spaceship page with ten mines unlocked. It starts the countdown, speeds it up
 * with coins, and is refused then accepted a crystals purchase. It then blasts off to planet 2 and
 * expects a fresh set of ten mines numbered from 11, with only the first unlocked.
 */
package com.rendavex.minimine;

import android.app.AlertDialog;

import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.StorageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The spaceship's countdown, its speed-ups and the blast-off to Mercury. */
public class SpaceshipTest extends GameTest {

    private String countdown() {
        return text(stage(), R.id.stage_layout_spaceship_time_left_text_view);
    }

    @Test
    public void countdownSpeedUpsAndBlastOffToMercury() {
        // The 100T balance covers the coin speed-up. Current item 11 is the page that shows the
        // spaceship.
        unlockedMines(10);
        StorageManager.setHasCompletedTutorial();
        StorageManager.setBalance("100000000000000");
        StorageManager.setCurrentItem(11);
        launch();
        assertEquals("Tap to initiate launch", countdown());

        tapRock();
        // The first tap starts a four-hour countdown.
        assertEquals("T-minus: 04:00:00", countdown());
        assertEquals("(Cost: 10.440T coins)", text(stage(), R.id.stage_layout_spaceship_speed_up_cost_text_view));

        stage().findViewById(R.id.stage_layout_spaceship_buy_with_coins_button).performClick();
        advance(100);
        assertEquals("T-minus: 03:00:00", countdown());
        // The coin speed-up takes one hour off and costs 10.440T: 100.000T − 10.440T = 89.560T.
        assertEquals("89.560T", coins());

        // With no crystals the purchase is refused with a dialog, which is dismissed before
        // crystals are added.
        stage().findViewById(R.id.stage_layout_spaceship_buy_with_crystals_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not Enough Crystals\n\nWould you like to get some crystals now?", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        StorageManager.setCrystals(100);
        String cost = text(stage(), R.id.stage_layout_spaceship_instant_countdown_cost_text_view);
        stage().findViewById(R.id.stage_layout_spaceship_buy_with_crystals_button).performClick();
        advance(100);
        assertEquals("Tap to BLAST OFF!", countdown());
        assertEquals("(Cost: " + (100 - StorageManager.crystals()) + " crystals)", cost);

        tapRock();
        // A second tap launches; 2 s cover the move to the next planet.
        advance(2000);
        assertEquals(2, StorageManager.planet());
        assertEquals("Mercury", text(activity.getWindow().getDecorView(), R.id.planet_text_view));
        assertTrue(StorageManager.pickUnlocked(1));
        // The pager goes back to page 0 on the new planet.
        assertEquals(0, pager().getCurrentItem());
        List<Stage> mines = StorageManager.stages();
        assertEquals(10, mines.size());
        assertEquals(11, mines.get(0).stageNumber);
        assertTrue(mines.get(0).isUnlocked);
        // Of the new mines, only the first (mine 11) starts unlocked.
        assertFalse(mines.get(1).isUnlocked);

        startMining();
        assertEquals("Ogekium", text(stage(), R.id.stage_layout_stage_name_text_view));
        assertEquals("Mercury", text(pager().getStageSelectLayout(), R.id.stage_select_current_planet_text_view));
        assertEquals("Venus", text(pager().getStageSelectLayout(), R.id.stage_select_next_planet_text_view));
    }
}
