/*
 * Checks the rules under mining and upgrades directly on model and layout objects, without
 * launching the activity. earth starts a new game before each test and keeps its first mine as
 * coal. The tests cover tap timing, autominer runs, the payout formula and its offline halving,
 * and autominer taps by pick power. They also cover mine times by stage and planet, which earlier
 * mine a new one sacrifices, and the amounts, prices and MAXED state of UpgradeLayout.
 */
package com.rendavex.minimine;

import android.view.View;

import com.rendavex.minimine.helpers.GameUtilities;
import com.rendavex.minimine.layouts.UpgradeLayout;
import com.rendavex.minimine.layouts.UpgradeLayout.UpgradeType;
import com.rendavex.minimine.models.PlanetData;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.StorageManager;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under mining and upgrades: Stage's mining and payout arithmetic, UpgradeLayout's offers. */
public class StageRulesTest extends GameTest {
    private Stage coal;

    @Before
    public void earth() {
        newGame();
        coal = StorageManager.stages().get(0);
    }

    @Test
    public void theFirstTapStartsAnIdleMineAndEveryOtherTapTakesASecond() {
        // Three taps on the idle 8 s mine: the first starts it and the other two take 1 s each,
        // leaving 8,000 − 2,000 = 6,000 ms and no payout.
        assertEquals(0, coal.decrementMineTimeLeftViaTap(3));
        assertTrue(coal.isMining());
        assertEquals(6000, coal.mineTimeLeftMillis());

        assertEquals(0, coal.decrementMineTimeLeftViaTap(1));
        assertEquals(5000, coal.mineTimeLeftMillis());

        // Without autominers a run ends at its payout and the surplus is lost.
        assertEquals(1, coal.decrementMineTimeLeftViaTap(9));
        assertFalse(coal.isMining());
        assertEquals(0, coal.mineTimeLeftMillis());
    }

    @Test
    public void withAutominersATimeSpanPaysEveryRunItCoversAndCarriesTheRest() {
        coal.mineTime = 10;
        coal.autominers = 1;
        coal.startMining();
        coal.decrementMineTimeLeft(3000);
        // After 3 s of a 10 s run, 7 s remain. Then 25 s covers those 7 s (payout 1) and a full 10
        // s run (payout 2), and 8 s go into the next run, leaving 2,000 ms.
        assertEquals(2, coal.decrementMineTimeLeft(25000));
        assertTrue(coal.isMining());
        assertEquals(2000, coal.mineTimeLeftMillis());

        Stage instant = StorageManager.stages().get(0);
        instant.mineTime = 0; // "INSTANT": half a second a run
        instant.autominers = 1;
        instant.startMining();
        // Instant runs take 500 ms, so 2,000 ms pays 4 runs.
        assertEquals(4, instant.decrementMineTimeLeft(2000));
    }

    @Test
    public void aPayoutIsOreValueTimesOresTimesMultiplierAndHalvedUpOffline() {
        Stage copper = StorageManager.stages().get(1); // 21 coins an ore
        copper.setOresMined(3);
        // Three ores at 21 coins each, times multiplier 5: 21 × 3 × 5 = 315; four rewards make 315
        // × 4 = 1,260.
        assertEquals(new BigDecimal(315), copper.currentPayoutAmount()); // multiplier 5
        assertEquals(new BigDecimal(1260), copper.payoutAmountForRewardCount(4));

        StorageManager.setIsProcessingOfflineAutominers(true);
        // Offline the payout is halved and rounded up: 315 / 2 = 157.5 becomes 158.
        assertEquals(new BigDecimal(158), copper.currentPayoutAmount());
    }

    @Test
    public void anAutominerTapsOnceMoreForEveryFourStepsOfPickPower() {
        coal.autominers = 3;
        assertEquals(3, coal.getAutominersTapCount());
        unlockPicksUpTo(4); // tap multiplier 5
        // Three autominers tap once each at first. At tap multiplier 5 they tap twice each (3 × 2
        // = 6), and at 9 three times each (3 × 3 = 9).
        assertEquals(6, coal.getAutominersTapCount());
        unlockPicksUpTo(8); // tap multiplier 9
        assertEquals(9, coal.getAutominersTapCount());
    }

    @Test
    public void newMinesTakeLongerFurtherAlongAndOnLaterPlanets() {
        PlanetData earth = PlanetData.getPlanetData(context(), 1);
        assertEquals(8, coal.mineTime);
        // These use Earth's PlanetData throughout; the results change only with
        // StorageManager.setPlanet.
        assertEquals(57, new Stage(2, earth).mineTime);
        assertEquals(4025, new Stage(10, earth).mineTime);
        StorageManager.setPlanet(2);
        assertEquals(29, new Stage(11, earth).mineTime); // only Earth's first mine is quicker
        StorageManager.setPlanet(3);
        assertEquals(12075, new Stage(30, earth).mineTime);
        StorageManager.setPlanet(36);
        // Mine 351 on planet 36 takes 86,400 s, one day.
        assertEquals(24 * 60 * 60, new Stage(351, earth).mineTime);
    }

    @Test
    public void minesSixToTenSacrificeTheMineFiveBefore() {
        PlanetData earth = PlanetData.getPlanetData(context(), 1);
        assertFalse(new Stage(5, earth).mustSacrificeEarlierMineToUnlock());
        assertTrue(new Stage(6, earth).mustSacrificeEarlierMineToUnlock());
        // Mine 6 sacrifices index 0 and mine 10 index 4. Mine 16 also gives index 0, so the index
        // repeats every ten mines.
        assertEquals(0, new Stage(6, earth).stageIndexOfStageToSacrifice());
        assertEquals(4, new Stage(10, earth).stageIndexOfStageToSacrifice());
        assertTrue(new Stage(16, earth).mustSacrificeEarlierMineToUnlock());
        assertEquals(0, new Stage(16, earth).stageIndexOfStageToSacrifice());
    }

    @Test
    public void upgradesOfferTheNextValueAtTheNextPriceUntilTheyRunOut() {
        // Each pair is the amount shown and its cost, first before any purchase and then after
        // each purchase in turn. The mine-time upgrade ends at INSTANT, with no cost shown.
        assertOffers(UpgradeType.AUTOMINER, "1", "19", "2", "290", "3", "2,900");
        assertOffers(UpgradeType.ORE, "3", "94", "5", "730", "7", "5,700", "9", "28,000", "11", "52,000");
        assertOffers(UpgradeType.MINE_TIME, "00:00:03", "290", "00:00:01", "4,600", "00:00:00", "25,000", "INSTANT", "--");
    }

    @Test
    public void maxedUpgradesCannotBeBoughtWhateverTheBalance() {
        // A balance of 10^30, large enough that only the maxed state can stop a purchase.
        BigDecimal rich = new BigDecimal("1E30");
        for (int i = 0; i < 10; i++) {
            coal.incrementAutominersIndex();
        }
        UpgradeLayout autominers = upgrade(UpgradeType.AUTOMINER);
        autominers.updateFromBalance(rich);
        assertEquals("MAXED", text(autominers, R.id.upgrade_amount_text_view));
        assertEquals("--", text(autominers, R.id.upgrade_cost_text_view));
        assertFalse(autominers.canUpgrade());

        UpgradeLayout ores = upgrade(UpgradeType.ORE);
        // Twenty-five purchases run the ore upgrade past its last offer; once MAXED, it stays
        // unbuyable even with this balance.
        for (int i = 0; i < 25; i++) {
            ores.purchaseUpgrade(rich);
        }
        assertEquals("MAXED", text(ores, R.id.upgrade_amount_text_view));
        assertFalse(ores.canUpgrade());

        UpgradeLayout mineTime = upgrade(UpgradeType.MINE_TIME);
        mineTime.updateFromBalance(new BigDecimal(289));
        assertFalse(mineTime.canUpgrade());
        mineTime.updateFromBalance(new BigDecimal(290));
        assertTrue(mineTime.canUpgrade());
    }

    private UpgradeLayout upgrade(UpgradeType type) {
        UpgradeLayout layout = new UpgradeLayout(context());
        layout.initialize(type, coal);
        return layout;
    }

    /** The amount and cost shown first, and after each purchase in turn. */
    private void assertOffers(UpgradeType type, String... amountsAndCosts) {
        // A new UpgradeLayout on coal for each call, so each type's offers start from coal's
        // current levels.
        UpgradeLayout layout = upgrade(type);
        for (int i = 0; i < amountsAndCosts.length; i += 2) {
            if (i > 0) {
                // The purchase is made with a zero balance, yet the offer still advances, as the
                // expected pairs show.
                layout.purchaseUpgrade(BigDecimal.ZERO);
            }
            assertEquals(amountsAndCosts[i], text(layout, R.id.upgrade_amount_text_view));
            assertEquals(amountsAndCosts[i + 1], text(layout, R.id.upgrade_cost_text_view));
        }
    }

    private static void unlockPicksUpTo(int last) {
        // Inclusive: unlockPicksUpTo(4) unlocks picks 0 to 4, five in all.
        for (int i = 0; i <= last; i++) {
            StorageManager.setPickUnlocked(i, true);
        }
        GameUtilities.resetLastPickUnlocked();
    }
}
