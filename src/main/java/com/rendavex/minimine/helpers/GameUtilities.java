/*
 * Static game-rule helpers that read saved state from StorageManager and turn it into numbers the
 * game uses. They map a planet number to a base index, give a planet's launch time, and price the
 * video-ad reward. They also give the current income multiplier, advance the tutorial step with
 * wrap-around, and find the highest unlocked pick. The pick lookup is cached in a static field, so
 * resetLastPickUnlocked must run after unlock state changes or callers keep getting the old pick.
 */
package com.rendavex.minimine.helpers;

import com.rendavex.minimine.models.Pick;
import com.rendavex.minimine.singletons.PicksManager;
import com.rendavex.minimine.singletons.StorageManager;

import java.math.BigDecimal;

public final class GameUtilities {

    public static int planetBaseToUse(int planet) {
        int baseToUse = 1;

        // Planets from 1 to 9 get a fixed base, and planets 1, 3, 5 and 6 keep the default 1.
        // Other planets cycle through 1..6: planet 10 gives ((10+2)%6)+1 = 1, planet 11 gives 2
        // and planet 0 gives 3.
        if (planet < 1 || planet > 9) {
            baseToUse = ((planet + 3 - 1) % 6) + 1;
        } else if (planet == 9) {
            baseToUse = 5;
        } else if (planet == 7) {
            baseToUse = 4;
        } else if (planet == 4) {
            baseToUse = 3;
        } else if (planet == 2) {
            baseToUse = 2;
        } else if (planet == 8) {
            baseToUse = 6;
        }

        return baseToUse;
    }


    public static long launchTimeToPlanetMillis(int planet) {
        long timeMillis = 1;

        int secondsPerHour = 60 * 60;

        // Two hours per planet, capped at 72 hours. Planet 5 gives 36000 s, and planet 36 or
        // higher gives 259200 s. The value is worked out in int seconds and only then scaled to
        // milliseconds in the long.
        timeMillis = Math.min(planet * secondsPerHour * 2, 72 * secondsPerHour);

        timeMillis *= 1000;

        return timeMillis;
    }

    public static String currentVideoAdRewardTrueValue() {
        String multiplierString = StorageManager.multiplier();
        BigDecimal multiplier = new BigDecimal(multiplierString);
        BigDecimal hundred = new BigDecimal("100");

        // The reward is (multiplier + 100) / 100 * 4. A stored multiplier of "50" gives 150/100 =
        // 1.5, times 4 = 6.0, which is then turned into an int string. Dividing by 100 always has
        // an exact decimal result, so this divide without a rounding mode cannot throw.
        BigDecimal resultBigDecimal = ((multiplier.add(hundred)).divide(hundred)).multiply(new BigDecimal("4"));
        String resultString = resultBigDecimal.toString();
        resultString = Utilities.convertToIntString(resultString);
        return resultString;
    }

    public static String currentVideoAdRewardTrueValueWithMultiplierBonuses() {
        String baseRewardString = currentVideoAdRewardTrueValue();

        BigDecimal baseMultiplierBigDecimal = new BigDecimal("1");
        BigDecimal baseRewardBigDecimal = new BigDecimal(baseRewardString);
        BigDecimal bannerMultiplierBigDecimal = new BigDecimal("1");
        BigDecimal interstitialMultiplierBigDecimal = new BigDecimal("2");
        BigDecimal notificationMultiplierBigDecimal = new BigDecimal("1");
        BigDecimal tapOnlineMultiplierBigDecimal = new BigDecimal("1");

        // The factor starts at 1, adds 1 for banners, 2 for interstitials and 1 for notifications,
        // then always adds 1. That gives a range of 2 to 6, so a base reward of 6 with every flag
        // on returns 36.
        BigDecimal finalMultiplier = baseMultiplierBigDecimal;

        if (StorageManager.bannerAdsOn()) {
            finalMultiplier = finalMultiplier.add(bannerMultiplierBigDecimal);
        }
        if (StorageManager.interstitialAdsOn()) {
            finalMultiplier = finalMultiplier.add(interstitialMultiplierBigDecimal);
        }
        if (StorageManager.pushNotificationsOn()) {
            finalMultiplier = finalMultiplier.add(notificationMultiplierBigDecimal);
        }

        finalMultiplier = finalMultiplier.add(tapOnlineMultiplierBigDecimal);

        BigDecimal finalReward = baseRewardBigDecimal.multiply(finalMultiplier);

        return finalReward.toString();
    }

    public static int currentMultiplier() {
        // The base is 2 and the three settings can raise it to at most 6. An active video boost
        // triples it, so the result ranges from 2 to 18.
        int finalMultiplier = 2;

        if (StorageManager.pushNotificationsOn()) {
            finalMultiplier += 1;
        }
        if (StorageManager.bannerAdsOn()) {
            finalMultiplier += 1;
        }
        if (StorageManager.interstitialAdsOn()) {
            finalMultiplier += 2;
        }
        if (StorageManager.videoBoostTimeLeftMillis() > 0) {
            finalMultiplier *= 3;
        }

        return finalMultiplier;
    }

    public static int numberOfTutorialSteps() {
        return 7;
    }

    public static void incrementTutorialStep() {
        int currentStep = StorageManager.tutorialStep();

        currentStep += 1;

        // Step 7 is the last one, so 7 plus 1 makes 8, which is past the count and wraps to 0.
        if (currentStep > numberOfTutorialSteps()) {
            currentStep = 0;
        }

        StorageManager.setTutorialStep(currentStep);
    }


    /**
     * Holds the result of lastPickUnlocked between calls, and null means it must be recomputed. It
     * is static, so every caller shares it.
     */
    private static Pick lastPickUnlocked;

    public static void resetLastPickUnlocked() {
        lastPickUnlocked = null;
    }

    public static Pick lastPickUnlocked() {
        Pick pickToReturn = null;

        if (lastPickUnlocked == null) {
            int index = 0;

            // Picks are scanned in index order, and the first locked one stops the scan and steps
            // back to the pick before it. If every pick is unlocked, index ends on the last pick.
            // If pick 0 is locked, index becomes -1 and that is what pickAtIndex receives.
            for (int i = 0; i < PicksManager.numberOfPicks(); i++) {
                index = i;

                if (!StorageManager.pickUnlocked(i)) {
                    index -= 1;
                    break;
                }
            }

            pickToReturn =  PicksManager.pickAtIndex(index);

            lastPickUnlocked = pickToReturn;
        } else {
            pickToReturn = lastPickUnlocked;
        }

        return pickToReturn;
    }
}
