package com.rendavex.minimine.singletons;

import java.math.BigDecimal;

/**
 * The game's tuning values, served as fixed values. Nothing loads this class: StorageManager's new
 * game code reads it while StorageManager itself is being created, so every getter works from
 * static state at any time.
 */
public class ABManager {

    // MARK: - Values

    private static final BigDecimal OfflineMegaBoostMultiplier = new BigDecimal(3);

    /**
     * Crystals granted by each crystal product, in the billing product order.
     */
    private static final int[] CrystalsAmounts = new int[]{50, 120, 300, 700};

    // MARK: - Ads

    /**
     * Length of the countdown between popup ads: 3 minutes.
     */
    public static long popupAdDelayMillis() {
        return 180000;
    }

    // MARK: - Mine frenzy

    public static long frenzyDurationMillis() {
        return 10000;
    }

    public static long frenzyWaitTimeMillis() {
        return 60000;
    }

    /**
     * The wait before the first frenzy, set when the first stage is unlocked.
     */
    public static long firstFrenzyWaitTimeMillis() {
        return 30000;
    }

    /**
     * Each physical tap counts as this many taps during a frenzy.
     */
    public static int frenzyTapMultiplier() {
        return 2;
    }

    /**
     * Payouts are multiplied by this during a frenzy.
     */
    public static int frenzyRewardMultiplier() {
        return 2;
    }

    // MARK: - Rewards

    /**
     * Applied to each stage's offline payout after a long absence.
     */
    public static BigDecimal offlineMegaBoostMultiplier() {
        return OfflineMegaBoostMultiplier;
    }

    public static int oneHourWorthOfCrystals() {
        return 10;
    }

    /**
     * Index i is the product at index i of the billing product list.
     */
    public static int crystalsAmount(int index) {
        return CrystalsAmounts[index];
    }

    // MARK: - Stages

    /**
     * Autominer upgrades a stage can buy.
     */
    public static int maxAutominers() {
        return 10;
    }

    /**
     * Style 0 gives the first mine its 8 s mine time.
     */
    public static int defaultMineTimeStyle() {
        return 0;
    }

    // MARK: - Tasks

    public static int specialTaskCoinsMultiplier() {
        return 1;
    }

    /**
     * Turns earnings per second into the coin reward of a regular task: one minute's worth.
     */
    public static int regularTaskCoinsMultiplier() {
        return 60;
    }

    public static boolean shouldHideSpecialTasks() {
        return false;
    }

    public static int multiplierReward() {
        return 1;
    }

    public static int crystalGiftStyle() {
        return 1;
    }

    public static boolean needRatings() {
        return true;
    }

    /**
     * 0 cycles autominers, ores mined and mine time tasks across the stages.
     */
    public static int taskAutominerAndMineTime() {
        return 0;
    }
}
