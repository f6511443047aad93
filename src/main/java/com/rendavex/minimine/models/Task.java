/*
 * Holds one task's reward settings and turns them into whole-number reward strings at the moment
 * they are asked for. Crystals come from a fraction of an hour's crystals. Coins come from a fixed
 * value if one is set, otherwise from a fraction of the last stored stage's unlock price times a
 * special-task multiplier. The multiplier reward comes from the current video-ad reward and always
 * ends up as "0" or "2".
 */
package com.rendavex.minimine.models;

import com.rendavex.minimine.helpers.GameUtilities;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.singletons.ABManager;
import com.rendavex.minimine.singletons.StorageManager;

import java.math.BigDecimal;
import java.util.List;

public class Task {
    public String name;
    /**
     * Used as a plain factor: 0.25 of 400 crystals per hour gives 100.
     */
    public float percentOfOneHourOfCrystals;
    public float percentOfNextStageUnlockPrice;
    public float percentOfVideoMultiReward;
    /**
     * When not null, it replaces the computed coin reward.
     */
    public String coinRewardValueIfFull;
    public String buttonImageResourceName;
    public boolean isCompleted;
    public boolean isClaimed;

    public enum Type {
        REGULAR,
        ONE_TIME_SPECIAL,
        PLANET_SPECIAL,
        SPACESHIP
    }
    public Type taskType;
    public String taskID;

    public String nextPickName;
    public String nextPlanetName;

    /**
     * Leaves every field at its default, including a null taskType.
     */
    public Task() { }

    public Task(String name, float percentOfOneHourOfCrystals, String coinRewardValueIfFull, String taskID) {
        this.name = name;
        this.percentOfOneHourOfCrystals = percentOfOneHourOfCrystals;
        this.coinRewardValueIfFull = coinRewardValueIfFull;
        // percentOfNextStageUnlockPrice keeps its default of 0.
        this.percentOfVideoMultiReward = 0;

        this.buttonImageResourceName = null;
        this.taskType = Task.Type.REGULAR;
        this.isCompleted = false;
        this.taskID = taskID;
        this.isClaimed = false;
    }

    public String trueValueOfCrystalReward() {
        float taskRewardCrystalRatio = percentOfOneHourOfCrystals;
        float oneHourWorthOfCrystals = ABManager.oneHourWorthOfCrystals();

        taskRewardCrystalRatio *= oneHourWorthOfCrystals;
        String taskRewardCrystals = String.valueOf((int) Math.floor(taskRewardCrystalRatio));
        // A positive ratio that floors to 0 (0.1 of 5 gives 0.5) is raised to 1.
        if (taskRewardCrystals.equals("0") && taskRewardCrystalRatio > 0) { taskRewardCrystals = "1"; }
        return taskRewardCrystals;
    }

    public String trueValueOfCoinReward() {
        String taskRewardCoins;
        if (coinRewardValueIfFull != null) {
            taskRewardCoins = coinRewardValueIfFull;
        } else {
            float taskRewardCoinsRatio = percentOfNextStageUnlockPrice;
            // Going through String.valueOf gives BigDecimal the float's short decimal form rather
            // than its exact binary value.
            BigDecimal taskRewardCoinsRatioBigDecimal = new BigDecimal(String.valueOf(taskRewardCoinsRatio));

            List<Stage> stages = StorageManager.stages();
            // Needs at least one stored stage, because get(-1) throws on an empty list.
            String costToUnlockNextStage = stages.get(stages.size() - 1).unlockPrice;
            // With no button image or "task_claim", the base becomes 1, so the reward is just the
            // ratio times the multiplier.
            if (buttonImageResourceName == null || buttonImageResourceName.equals("task_claim")) {
                costToUnlockNextStage = "1";
            }
            BigDecimal costToUnlockNextStageBigDecimal = new BigDecimal(costToUnlockNextStage);
            taskRewardCoinsRatioBigDecimal = taskRewardCoinsRatioBigDecimal.multiply(costToUnlockNextStageBigDecimal);

            taskRewardCoinsRatioBigDecimal = taskRewardCoinsRatioBigDecimal.multiply(new BigDecimal(String.valueOf(ABManager.specialTaskCoinsMultiplier())));

            // A ratio of 0 or less gives "0" without scaling.
            taskRewardCoins = Utilities.convertToIntString(taskRewardCoinsRatio > 0 ? taskRewardCoinsRatioBigDecimal.toString() : "0");
            if (taskRewardCoins.equals("0") && taskRewardCoinsRatio > 0) { taskRewardCoins = "1"; }
        }

        return taskRewardCoins;
    }

    public String trueValueOfMultiplierReward() {
        float taskRewardMultiplierRatio = percentOfVideoMultiReward;
        BigDecimal taskRewardMultiplierRatioBigDecimal = new BigDecimal(String.valueOf(taskRewardMultiplierRatio));

        String multiplierPerVideoAd = GameUtilities.currentVideoAdRewardTrueValueWithMultiplierBonuses();
        BigDecimal multiplierPerVideoAdBigDecimal = new BigDecimal(multiplierPerVideoAd);
        taskRewardMultiplierRatioBigDecimal = taskRewardMultiplierRatioBigDecimal.multiply(multiplierPerVideoAdBigDecimal);

        String taskRewardMultiplier = Utilities.convertToIntString(taskRewardMultiplierRatio > 0 ? taskRewardMultiplierRatioBigDecimal.toString() : "0");
        // Any nonzero result becomes "1", and the next line turns "1" into "2", so the only
        // possible results are "0" and "2".
        if (!taskRewardMultiplier.equals("0")) { taskRewardMultiplier = "1"; }
        if (taskRewardMultiplier.equals("1")) { taskRewardMultiplier = "2"; }

        return taskRewardMultiplier;
    }
}
