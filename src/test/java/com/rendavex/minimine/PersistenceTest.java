/*
 * Checks that progress stored through StorageManager survives destroying the activity and
 * launching it anew. The first test buys an autominer, moves to page 2 and earns coins, then
 * compares the coins, the page and the mines after the restart. The second checks that the master
 * code keeps its form and value across calls.
 */
package com.rendavex.minimine;

import android.view.View;

import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.StorageManager;
import com.rendavex.minimine.views.MinimineViewPager;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Progress survives a restart of the game's process. */
public class PersistenceTest extends GameTest {

    @Test
    public void coinsMinesUpgradesAndThePageSurviveARestart() throws Exception {
        newGame();
        StorageManager.setBalance("100000");
        launch();
        view(R.id.start_mining_button).performClick();
        advance(1000);
        MinimineViewPager pager = view(R.id.main_view_pager);
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;

        // An upward fling brings the first mine's upgrades into view, so the autominer buy button
        // can be touched at its centre.
        fling(x, y * 1.5f, x, y * 0.5f);
        View buy = pager.getCurrentStageLayout().findViewById(R.id.stage_upgrades_autominers_upgrade_layout)
                .findViewById(R.id.upgrade_button_constraint_layout);
        touch(buy, buy.getWidth() / 2f, buy.getHeight() / 2f);
        fling(x, y * 0.5f, x, y * 1.5f);
        // A right-to-left fling moves one page on; the test then expects page 2.
        fling(x * 1.5f, y, x * 0.5f, y);
        touch(pager, x, y);
        advance(1100);
        String coins = text(R.id.coins_text_view);
        assertEquals(2, pager.getCurrentItem());
        // The balance must differ from the starting 100,000, so the comparison after the restart
        // checks a value the game changed.
        assertTrue(!coins.equals("100,000"));

        controller.pause().stop().destroy();
        forgetLastGame();
        launch();
        advance(1000);

        assertEquals(coins, text(R.id.coins_text_view));
        assertEquals(2, this.<MinimineViewPager>view(R.id.main_view_pager).getCurrentItem());
        List<Stage> stages = StorageManager.stages();
        // The autominer bought before the restart is still there, and the second mine is unlocked.
        assertEquals(1, stages.get(0).autominers);
        assertTrue(stages.get(1).isUnlocked);
    }

    @Test
    public void theMasterCodeIsMadeOnceAndKept() {
        newGame();
        String code = StorageManager.userMasterCode();
        // Read as a base-36 number, the code is a multiple of 20,000.
        assertEquals(0, Long.parseLong(code, 36) % 20000);
        // A second call returns the same code rather than making a new one.
        assertEquals(code, StorageManager.userMasterCode());
    }
}
