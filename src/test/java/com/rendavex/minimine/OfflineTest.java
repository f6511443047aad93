package com.rendavex.minimine;

import android.view.View;

import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.StorageManager;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Offline earnings after time away, their popup, caps and mega boost. */
public class OfflineTest extends GameTest {
    private static final long HOUR = 60 * 60 * 1000L;

    /** A game whose first mine has one autominer, mining. */
    private void mineWithAutominer() {
        newGame();
        StorageManager.setHasCompletedTutorial();
        List<Stage> stages = StorageManager.stages();
        stages.get(0).autominers = 1;
        StorageManager.setStages(stages);
        launch();
        startMining();
        tapRock();
    }

    private String popup() {
        View text = activity.findViewById(R.id.popup_text_view);
        return text == null ? null : text(activity.getWindow().getDecorView(), R.id.popup_text_view);
    }

    private String nextPopup() {
        return text(activity.getWindow().getDecorView(), R.id.nextpopup_textview);
    }

    @Test
    public void timeAwayPaysTheAutominersWithPopupButUnderFourSecondsNothing() {
        mineWithAutominer();
        assertEquals("0", coins());
        away(2500);
        assertEquals("0", coins());
        assertNull(popup());

        // An 8 s run pays 3 coins offline (5 halved, rounded up); the autominer doubles the time
        // mined: 2 h + 2 h make 1,800 runs.
        away(2 * HOUR);
        assertEquals("+5,400 Coins", popup());
        assertEquals("5,400", coins());
    }

    @Test
    public void capsAndMegaBoost() {
        mineWithAutominer();
        // Half a minute pays quietly, and leaves the popup ad's countdown alone.
        away(30000);
        assertEquals("21", coins());
        assertNull(popup());
        assertEquals("Next popup ad in: 179  ", nextPopup());

        // Over 6 h the mega boost triples it: (7 h + 7 h) / 8 s = 6,300 runs of 3, times 3. Being
        // away longer than the popup ad's delay brings the next one 5 s after the return.
        away(7 * HOUR);
        assertEquals("+56,700 Coins", popup());
        assertEquals("Next popup ad in: 4  ", nextPopup());

        // The autominers count for 18 h at most: (24 h + 18 h) / 8 s = 18,900 runs.
        away(24 * HOUR);
        assertEquals("+170,100 Coins", popup());

        // And the time away for 10 days at most: (10 d + 18 h) / 8 s = 116,100 runs.
        away(12 * 24 * HOUR);
        assertEquals("+1,044,900 Coins", popup());
    }
}
