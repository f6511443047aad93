/*
 * Tests of the game's data rules, run through GameTest's helpers. Planet tables are read for a
 * planet number and give costs and prices as decimal strings. Planet and mineral names come from
 * fixed lists and then from a generator. Big numbers are shortened with suffixes and seconds are
 * formatted as clock time. The task lists are checked for reward order, names and where the
 * special tasks go.
 */
package com.rendavex.minimine;

import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.Planet;
import com.rendavex.minimine.models.PlanetData;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.models.Task;
import com.rendavex.minimine.singletons.StorageManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game data: planet tables, generated names, number formatting and tasks. */
public class DataRulesTest extends GameTest {

    @Test
    public void planetTablesExpandBaseAndZerosNumbers() {
        PlanetData earth = PlanetData.getPlanetData(context(), 1);
        assertEquals("0", earth.unlockCostsForStageAtIndex(0));
        assertEquals("630", earth.unlockCostsForStageAtIndex(1));
        // Costs are compared as strings because later planets go far past the range of a long.
        assertEquals("10000000000", earth.unlockCostsForStageAtIndex(8));
        assertEquals(Arrays.asList("19", "290", "2900", "16000", "31000", "60000", "120000", "230000", "420000", "780000"),
                earth.autominersIncrementalPricesForStageAtIndex(0));
        assertEquals(315, earth.idealNumberOfPhysicalTapsForStageAtIndex(0));
        // One hour at the last stage's 2,900,000,000 coins a second.
        assertEquals("10440000000000", earth.costToSpeedUpSpaceshipOneHour());
        // Planet 10's second stage costs 15 followed by 89 zeros, 1.5 × 10^90, which shows the
        // table expanding a base number and a count of zeros.
        assertEquals("15" + String.join("", Collections.nCopies(89, "0")),
                PlanetData.getPlanetData(context(), 10).unlockCostsForStageAtIndex(1));
    }

    @Test
    public void planetsAndMinesPastTheFixedListsGetGeneratedNames() {
        newGame();
        assertEquals("Earth", Planet.planetNameForPlanetNumber(1));
        assertEquals("Pluto", Planet.planetNameForPlanetNumber(9));
        // Pluto at 9 ends the fixed planet names, so 10 is the first generated one.
        assertEquals("Evasgus", Planet.planetNameForPlanetNumber(10));
        assertEquals("Orezmer", Planet.planetNameForPlanetNumber(11));
        assertEquals("Noltuto", Planet.planetNameForPlanetNumber(12));
        // A high planet number gives a generated name with a "-II" suffix.
        assertEquals("Zilkune-II", Planet.planetNameForPlanetNumber(2037));
        assertEquals("Coal", Stage.mineralNameForStageNumber(1));
        assertEquals("Diamond", Stage.mineralNameForStageNumber(10));
        // Diamond at 10 ends the fixed mineral names, so stage 11 is the first generated one.
        assertEquals("Ogekium", Stage.mineralNameForStageNumber(11));
        assertEquals("Ulomine", Stage.mineralNameForStageNumber(12));
        assertEquals("Badite-II", Stage.mineralNameForStageNumber(2038));
    }

    @Test
    public void numbersAreGroupedThenShortenedWithSuffixes() {
        assertEquals("0", Utilities.toSuffixFormat(0));
        assertEquals("999", Utilities.toSuffixFormat(999));
        assertEquals("1,234,567", Utilities.toSuffixFormat(1234567));
        assertEquals("999,999,999", Utilities.toSuffixFormat(999999999));
        // Extra digits are cut, not rounded. 1,234,567,890 shows as 1.234B, not 1.235B, and
        // 9,999,999,999,999 stays 9.999T.
        assertEquals("1.234B", Utilities.toSuffixFormat(1234567890L));
        assertEquals("12.345B", Utilities.toSuffixFormat(12345678901L));
        // The three decimals keep their zeros: 1.002B.
        assertEquals("1.002B", Utilities.toSuffixFormat(1002003004L));
        assertEquals("9.999T", Utilities.toSuffixFormat(9999999999999L));
        assertEquals("1.000Z", Utilities.toSuffixFormat("1" + String.join("", Collections.nCopies(30, "0"))));
        // After Z at 10^30 the suffixes go on to two letters, so 10^33 gives AA.
        assertEquals("1.000AA", Utilities.toSuffixFormat("1" + String.join("", Collections.nCopies(33, "0"))));
        assertEquals("01:02:05", Utilities.secondsAsString(3725));
        // Hours are not wrapped at 24, so 90000 s is 25:00:00.
        assertEquals("25:00:00", Utilities.secondsAsString(90000));
        // Negative seconds show as zero.
        assertEquals("00:00:00", Utilities.secondsAsString(-5));
    }

    @Test
    public void earthsRegularTasksRiseInRewardWithTheirOresMinedX100RewardsZeroed() {
        newGame();
        List<String> taps = new ArrayList<>();
        List<String> oresMinedX100 = new ArrayList<>();
        String previous = "";
        for (Task task : StorageManager.regularTasks()) {
            if (task.taskID.startsWith("oresMined_100")) {
                // These tasks carry a zero reward and are skipped in the order check.
                assertEquals("0", task.coinRewardValueIfFull);
                oresMinedX100.add(task.name.replace("Upgrade OresMined x100 ", ""));
                continue;
            }
            if (task.name.startsWith("Tap ")) {
                taps.add(task.name);
            }
            String reward = task.coinRewardValueIfFull;
            // Rewards are decimal strings without leading zeros, so a longer string is a larger
            // number. At equal length the string order is the numeric order, so this checks that
            // rewards never go down.
            assertTrue(reward.length() > previous.length() || reward.length() == previous.length() && reward.compareTo(previous) >= 0);
            previous = reward;
        }
        assertEquals("Tap 750 times", taps.get(0));
        // Running totals of the ideal taps (315, then 480 a mine), floored to 250s.
        assertEquals(Arrays.asList("Tap 750 times", "Tap 1250 times", "Tap 1750 times", "Tap 2000 times",
                "Tap 2500 times", "Tap 3000 times", "Tap 3500 times"), taps);
        // There is one such task for each stage from Coal to Ruby, nine in all.
        assertEquals(Arrays.asList("(Coal)", "(Copper)", "(Tin)", "(Iron)", "(Silver)", "(Gold)", "(Platinum)",
                "(Emerald)", "(Ruby)"), oresMinedX100);
        assertEquals("30600", StorageManager.regularTasks().get(0).coinRewardValueIfFull);
    }

    @Test
    public void specialTasksTakeEveryFourthPlaceFromTheThird() {
        installSocialApps();
        newGame();
        List<Task> all = StorageManager.allTasks();
        List<Integer> special = new ArrayList<>();
        List<String> regular = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).taskType == Task.Type.ONE_TIME_SPECIAL) {
                special.add(i);
                // Only two of the four carry the multiplier: Instagram's and Facebook's.
                assertEquals(all.get(i).name.contains("Instagram") || all.get(i).name.contains("Facebook") ? 1f : 0f,
                        all.get(i).percentOfVideoMultiReward, 0f);
            } else {
                regular.add(all.get(i).taskID);
            }
        }
        // The four special tasks sit at indexes 2, 6, 10 and 14, every fourth place from the
        // third.
        assertEquals(Arrays.asList(2, 6, 10, 14), special);
        List<String> stored = new ArrayList<>();
        for (Task task : StorageManager.regularTasks()) {
            stored.add(task.taskID);
        }
        // The other places keep the stored regular tasks in their stored order, so the special
        // tasks are slotted in without reordering the rest.
        assertEquals(stored, regular);
    }
}
