/*
 * Builds the Task lists the game shows: one-time social and rating tasks, and the regular tasks of
 * the planet stored in StorageManager, derived from that planet's PlanetData. Reward sizes,
 * multipliers and which upgrade-task variant to use are read from ABManager on each call, and
 * completion flags come from StorageManager. Regular tasks come from one pass over the planet's
 * inner stages (tap goals, earnings-status goals, upgrade goals), plus nine OresMined x100 goals,
 * and are then sorted by numeric coin reward. The builders are static; the shared instance holds
 * no state, and get also makes sure RocksManager is loaded.
 */
package com.rendavex.minimine.singletons;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.Planet;
import com.rendavex.minimine.models.PlanetData;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.models.Task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TasksManager {

    /**
     * The one shared instance, created lazily by load and returned by get; it has no fields of its
     * own.
     */
    private static TasksManager sharedManager;
    /**
     * Creates the instance only on the first call; later calls keep that first instance whatever
     * context they pass.
     */
    public static void load(Context c) {
        if (sharedManager == null) {
            sharedManager = new TasksManager(c);
        }
    }
    /**
     * Loads the manager, and the rocks, on first use.
     */
    public static TasksManager get(Context c) {
        load(c);
        RocksManager.load(c);
        return sharedManager;
    }
    
    /**
     * Private so instances come only through load; the context is not kept.
     */
    private TasksManager(Context c) {

    }

    // Create the one-time social and rating tasks
    public static List<Task> createOneTimeSpecialTasks(Context c) {

        // When special tasks are hidden, an empty list is returned before any installed app or
        // stored flag is checked.
        if (ABManager.shouldHideSpecialTasks()) {
            return new ArrayList<>();
        }
        
        int multiplierReward = ABManager.multiplierReward();
        int crystalGiftStyle = ABManager.crystalGiftStyle();

        // Gift style maps to a crystal fraction: 0 gives 0.25, 1 gives 0.75, 2 gives 1.5, 3 gives
        // 4.0, anything else 0.
        float percentOfOneHourOfCrystals = crystalAmountForGiftStyleOneTimeTasks(crystalGiftStyle);

        List<Task> oneTimeSpecialTasks = new ArrayList<>();

        // Counts the tasks given the video multiplier, so at most two carry it; the first two app
        // tasks always get it when present.
        int numberOfTimesMultiplierWasOffered = 0;

        // Determine if the Instagram App is installed
        if (isInstagramInstalled(c)) {
            Task task_followOnIG = createFollowOnInstagramTask(c, percentOfOneHourOfCrystals, multiplierReward);
            oneTimeSpecialTasks.add(task_followOnIG);
            numberOfTimesMultiplierWasOffered++;
        }

        // Determine if the Facebook App is installed
        if (isFacebookInstalled(c)) {
            Task task_likeOnFB = createLikeOnFacebookTask(c, percentOfOneHourOfCrystals, multiplierReward);
            oneTimeSpecialTasks.add(task_likeOnFB);
            numberOfTimesMultiplierWasOffered++;
        }

        // Determine if the Twitter App is installed
        if (isTwitterInstalled(c)) {
            // Example: only this app installed and ratings needed, so the counter is 0 here and 1
            // at the rating task, and both get multiplierReward; with all three apps installed,
            // this task and the rating task get 0.
            Task task_followOnTW = createFollowOnTwitterTask(c, percentOfOneHourOfCrystals, (numberOfTimesMultiplierWasOffered < 2) ? multiplierReward : 0);
            oneTimeSpecialTasks.add(task_followOnTW);
            numberOfTimesMultiplierWasOffered++;
        }

        // The rating task depends only on ABManager, not on any installed app.
        if (ABManager.needRatings()) {
            Task task_rateUs = createRateUsTask(c, percentOfOneHourOfCrystals, (numberOfTimesMultiplierWasOffered < 2) ? multiplierReward : 0);
            oneTimeSpecialTasks.add(task_rateUs);
            numberOfTimesMultiplierWasOffered++;
        }

        return oneTimeSpecialTasks;
    }

    /**
     * Returns a new empty list; no per-planet special tasks are built.
     */
    public static List<Task> createPerPlanetSpecialTasks() {
        return new ArrayList<>();
    }

    public static List<Task> createRegularTasks(Context c) {

        List<Task> regularTasks = new ArrayList<>();

        // currentPlanet and planetNumber both hold the stored planet; the first selects data and
        // mineral names, the second labels the tap tasks.
        int currentPlanet = StorageManager.planet();
        PlanetData planetData = PlanetData.getPlanetData(c, currentPlanet);
        int planetNumber = StorageManager.planet();

        // One running total of ideal taps per inner stage; the first and last stages get no entry,
        // though the first stage's taps still count toward every later total.
        List<Integer> physicalTapRewardValuesArray = new ArrayList<>();

        double currentBasePhysicalTapsForReward = 0;
        
        for (int i  = 0; i < planetData.idealNumberOfPhysicalTapsForStageSize(); i++) {

            currentBasePhysicalTapsForReward += planetData.idealNumberOfPhysicalTapsForStageAtIndex(i);

            if (i != 0 && i != planetData.idealNumberOfPhysicalTapsForStageSize()-1) {
                int baseValue = 250;

                // Rounds the running total down to a multiple of 250, e.g. 1730 taps gives 250 * 6
                // = 1500.
                int roundedTapValue = baseValue * (int)Math.floor(currentBasePhysicalTapsForReward / baseValue);

                physicalTapRewardValuesArray.add(roundedTapValue);
            }
        }

        // Earnings per second at the end of each inner stage, scaled by the coins multiplier
        List<String> earningsPerSecondValue = new ArrayList<>();
        // Skips the first and last stage so entry k lines up with tap entry k of the same inner
        // stage.
        for (int i  = 1; i < planetData.earningsPerSecondAtEndOfStageSize()-1; i++) {
            earningsPerSecondValue.add(planetData.earningsPerSecondAtEndOfStageAtIndex(i));
        }
        for (int i = 0; i < earningsPerSecondValue.size(); i++) {
            String secondValue = earningsPerSecondValue.get(i);
            // BigDecimal keeps earnings strings beyond long range exact while they are scaled; the
            // multiplier is read again for every entry.
            String minuteMultiplier = String.valueOf(ABManager.regularTaskCoinsMultiplier());
            BigDecimal secondBigDecimal = new BigDecimal(secondValue);
            BigDecimal minuteBigDecimal = new BigDecimal(minuteMultiplier);
            String minuteValue = secondBigDecimal.multiply(minuteBigDecimal).toString();
            minuteValue = Utilities.convertToIntString(minuteValue);
            earningsPerSecondValue.set(i, minuteValue);
        }

        int highestMonetaryStatusTaskSoFar = 0;

        // Per-task crystal fraction: style 1 gives 0.01, 2 gives 0.03, 3 gives 0.05, any other 0.
        float percentOfOneHourOfCrystals = crystalAmountForGiftStylePlanetRegularTasks(ABManager.crystalGiftStyle());

        // Starts at 1 and reads entries at index-1, so n tap entries produce n-1 rounds; the round
        // index also serves as the stage array index for upgrade tasks.
        for (int physicalTapIncrementIndex = 1; physicalTapIncrementIndex < physicalTapRewardValuesArray.size(); physicalTapIncrementIndex++) {

            int physicalTapIncrementValue = physicalTapRewardValuesArray.get(physicalTapIncrementIndex-1);

            String planetName = Planet.planetNameForPlanetNumber(planetNumber);

            String nameString = "Tap " + physicalTapIncrementValue + " times";
            // Planet 1 tap tasks carry no planet name.
            if (planetNumber > 1) {
                nameString += " (" + planetName + ")";
            }

            // Arguments are name, crystal fraction, coin reward string and task ID; the coin
            // reward is the scaled earnings of the same inner stage.
            Task physicalTapTask = new Task(nameString, percentOfOneHourOfCrystals, earningsPerSecondValue.get(physicalTapIncrementIndex-1), "tap_ " + physicalTapIncrementValue);
            regularTasks.add(physicalTapTask);

            // Number of digits of the earnings, rounded down to a multiple of three plus one
            int digitsCount = (int)(3 * Math.floor((earningsPerSecondValue.get(physicalTapIncrementIndex-1).length()-1)/(double)3) + 1);
            // Example: an earnings string of 9 characters gives floor(8/3) = 2, so 3*2+1 = 7; 10
            // characters give 10.
            if (digitsCount < 0) {
                digitsCount = highestMonetaryStatusTaskSoFar + 2;
            }
            // Builds "2" followed by digitsCount-1 zeros, e.g. 7 gives "2000000", used as the
            // earnings goal of the status task.
            String displayNumber = "";
            for (int i = 0; i < digitsCount; i++) {
                if (i == 0) {
                    displayNumber = "2";
                }
                else {
                    displayNumber += "0";
                }
            }

            // Determine the size descriptor to add in front of the generic descriptor
            String sizeAddition = "";
            // The remainder of digitsCount-1 by 3 picks the prefix: 0 none, 1 "10 ", 2 "100 ".
            if ((digitsCount-1)%3 == 0) {
                sizeAddition = "";
            }
            else if ((digitsCount-1)%3 == 1) {
                sizeAddition = "10 ";
            }
            else if ((digitsCount-1)%3 == 2) {
                sizeAddition = "100 ";
            }

            // Number of digit groups plus one: 7 digits give 2+1 = 3, "Millionaire"; 10 digits
            // give 4, "Billionaire".
            int monetaryStatusValue = (int)Math.floor((digitsCount-1)/(double)3) + 1;

            String monetaryStatus;

            String[] monetaryStatusArray = {"Naughtaire", "Hundredaire", "Thousandaire", "Millionaire", "Billionaire", "Trillionaire", "Quadrillionaire"};
            // Values past the seven named entries take a name built from
            // Utilities.suffixForPeriods plus "-illionaire".
            if (monetaryStatusValue < monetaryStatusArray.length) {
                monetaryStatus = monetaryStatusArray[monetaryStatusValue];
            }

            else {
                String suffixForPeriods = Utilities.suffixForPeriods(monetaryStatusValue);
                monetaryStatus = suffixForPeriods + "-illionaire";
            }

            // Add the size descriptor as a prefix
            monetaryStatus = sizeAddition + monetaryStatus;

            // Only add earnings tasks from seven digits (millions) up
            if (digitsCount >= 7) {
                // Earnings goal is the displayNumber string, and the ID records the digit count,
                // e.g. "earnings_7".
                Task monetaryStatusTask = new Task("Become a " + monetaryStatus, percentOfOneHourOfCrystals, displayNumber, "earnings_" + digitsCount);
                regularTasks.add(monetaryStatusTask);

                // A value of 0 adds one upgrade task per round, cycling by type; any other value
                // adds both an autominer and a mine time task.
                if (ABManager.taskAutominerAndMineTime() == 0) {
                    // Cycle between autominers, oresMined and mineTime tasks
                    int taskType = physicalTapIncrementIndex % 3;

                    // Round k stands for stage k+1, whose array index is k; with k%3, round 1
                    // gives OresMined, round 2 MineTime, round 3 Autominers.
                    int stageNumber = physicalTapIncrementIndex + 1;

                    int stageArrayIndex = stageNumber - 1;

                    // Ideal counts are floored, then halved rounding up, e.g. 7.8 gives 7 and then
                    // 4.
                    int autominersPurchaseCount = (int)Math.floor(planetData.idealAutominersUpgradesForStageAtIndex(stageArrayIndex));
                    int oresMinedPurchaseCount = (int)Math.floor(planetData.idealOresMinedUpgradesForStageAtIndex(stageArrayIndex));
                    int mineTimePurchaseCount = (int)Math.floor(planetData.idealMineTimeUpgradesForStageAtIndex(stageArrayIndex));

                    autominersPurchaseCount = (int)Math.ceil(autominersPurchaseCount / 2.0);
                    oresMinedPurchaseCount = (int)Math.ceil(oresMinedPurchaseCount / 2.0);
                    mineTimePurchaseCount = (int)Math.ceil(mineTimePurchaseCount / 2.0);

                    if (taskType == 0) {
                        List<String> autominerPrices = planetData.autominersIncrementalPricesForStageAtIndex(stageArrayIndex);
                        // The reward is the last entry of the stage's incremental price list, not
                        // the price at the halved count.
                        String price = autominerPrices.get(autominerPrices.size()-1);

                        // Mineral stage number is (planet-1)*10 + stage, e.g. planet 2, stage 3
                        // gives 13.
                        Task autominersTask = new Task("Purchase " + autominersPurchaseCount + " Autominers (" + Stage.mineralNameForStageNumber(currentPlanet*10 - (10 - stageNumber)) + ")", percentOfOneHourOfCrystals, price, "autominers_" + autominersPurchaseCount + "_stage_" + stageNumber);
                        regularTasks.add(autominersTask);
                    }
                    else if (taskType == 1) {
                        List<String> oresMinedPrices = planetData.oresMinedIncrementalPricesForStageAtIndex(stageArrayIndex);
                        String price = oresMinedPrices.get(oresMinedPrices.size()-1);

                        Task oresMinedTask = new Task("Upgrade OresMined x" + oresMinedPurchaseCount + " (" + Stage.mineralNameForStageNumber(currentPlanet*10 - (10 - stageNumber)) + ")", percentOfOneHourOfCrystals, price, "oresMined_" + oresMinedPurchaseCount + "_stage_" + stageNumber);
                        regularTasks.add(oresMinedTask);
                    }
                    else if (taskType == 2) {
                        List<String> mineTimePrices = planetData.mineTimeIncrementalPricesForStageAtIndex(stageArrayIndex);
                        String price = mineTimePrices.get(mineTimePrices.size()-1);

                        Task mineTimeTask = new Task("Upgrade MineTime x" + mineTimePurchaseCount + " (" + Stage.mineralNameForStageNumber(currentPlanet*10 - (10 - stageNumber)) + ")", percentOfOneHourOfCrystals, price, "mineTime_" + mineTimePurchaseCount + "_stage_" + stageNumber);
                        regularTasks.add(mineTimeTask);
                    }
                }
                else {
                    int stageNumber = physicalTapIncrementIndex + 1;

                    int stageArrayIndex = stageNumber - 1;

                    int autominersPurchaseCount = (int)Math.floor(planetData.idealAutominersUpgradesForStageAtIndex(stageArrayIndex));
                    int mineTimePurchaseCount = (int)Math.floor(planetData.idealMineTimeUpgradesForStageAtIndex(stageArrayIndex));

                    // A third of the autominers and two thirds of the mine time upgrades, rounded up
                    autominersPurchaseCount = (int) Math.ceil(autominersPurchaseCount * 0.333);
                    // Example: 10 ideal autominers give ceil(3.33) = 4, and 10 ideal mine time
                    // upgrades give ceil(6.66) = 7.
                    mineTimePurchaseCount = (int) Math.ceil(mineTimePurchaseCount * 0.666);

                    List<String> autominerPrices = planetData.autominersIncrementalPricesForStageAtIndex(stageArrayIndex);
                    // Reads the price of the count-th purchase, so the count must be at least 1
                    // and the price list at least that long.
                    String price = autominerPrices.get(autominersPurchaseCount-1);

                    Task autominersTask = new Task("Purchase " + autominersPurchaseCount + " Autominers (" + Stage.mineralNameForStageNumber(currentPlanet*10 - (10 - stageNumber)) + ")", percentOfOneHourOfCrystals, price, "autominers_" + autominersPurchaseCount + "_stage_" + stageNumber);
                    regularTasks.add(autominersTask);

                    List<String> mineTimePrices = planetData.mineTimeIncrementalPricesForStageAtIndex(stageArrayIndex);
                    // Same rule as the autominer price, applied to the mine time list and count.
                    price = mineTimePrices.get(mineTimePurchaseCount-1);

                    Task mineTimeTask = new Task("Upgrade MineTime x" + mineTimePurchaseCount + " (" + Stage.mineralNameForStageNumber(currentPlanet*10 - (10 - stageNumber)) + ")", percentOfOneHourOfCrystals, price, "mineTime_" + mineTimePurchaseCount + "_stage_" + stageNumber);
                    regularTasks.add(mineTimeTask);
                }
            }
        }

        // One OresMined x100 task for each of the nine stages
        for (int i = 0; i < 9; i++) {

            int stageNumber = i + 1;

            // Same value as percentOfOneHourOfCrystals above, computed again for each stage.
            float oresMinedPercentOfOneHourOfCrystals = crystalAmountForGiftStylePlanetRegularTasks(ABManager.crystalGiftStyle());

            String oresMinedUpgradePrice;
            
            // Stages past the end of the earnings list reuse its last value, so all nine stages
            // get a reward string.
            if (i < earningsPerSecondValue.size()) {
                oresMinedUpgradePrice = earningsPerSecondValue.get(i);
            }
            else {
                oresMinedUpgradePrice = earningsPerSecondValue.get(earningsPerSecondValue.size()-1);
            }

            // The stage 7 reward is lowered by one
            if (stageNumber == 7) {
                // The lowered value sorts just before any task with the same earnings; BigDecimal
                // keeps large values exact.
                BigDecimal oresMinedUpgradePriceBD = new BigDecimal(oresMinedUpgradePrice);
                BigDecimal modifiedValueBD = oresMinedUpgradePriceBD.subtract(new BigDecimal("1"));
                oresMinedUpgradePrice = modifiedValueBD.toString();
                oresMinedUpgradePrice = Utilities.convertToIntString(oresMinedUpgradePrice);
            }

            // Only add this task if it provides crystals
            if (oresMinedPercentOfOneHourOfCrystals > 0) {

                // The "oresMined_100" part of this ID is what the loop after sorting matches to
                // clear the coin reward.
                Task oresMinedTask = new Task("Upgrade OresMined x100 (" + Stage.mineralNameForStageNumber(currentPlanet*10 - (10 - stageNumber)) + ")", oresMinedPercentOfOneHourOfCrystals, oresMinedUpgradePrice, "oresMined_100_stage_" + stageNumber);
                regularTasks.add(oresMinedTask);
            }
        }

        // Sort by coin reward, shorter numbers first
        Collections.sort(regularTasks, new Comparator<Task>(){
              // Orders digit strings numerically when they have no leading zeros: shorter is
              // smaller, equal lengths compare character by character, e.g. "999" before "1000"
              // and "1500" before "2000"; Collections.sort is stable, so equal rewards keep
              // insertion order.
              public int compare(Task task1, Task task2) {

                  String rewardValue1 = task1.coinRewardValueIfFull;
                  String rewardValue2 = task2.coinRewardValueIfFull;

                  if (rewardValue1.length() < rewardValue2.length()) {
                      return -1;
                  }
                  else if (rewardValue2.length() < rewardValue1.length()) {
                      return 1;
                  }
                  else {
                      return rewardValue1.compareTo(rewardValue2);
                  }
              }
         });
        
        // After sorting, the tasks with "oresMined_100" in their task IDs
        //  get a coin reward of zero
        for (int i = 0; i < regularTasks.size(); i++) {
            
            Task task = regularTasks.get(i);
            
            // The earnings placed on these tasks only fixed their position; from here they pay no
            // coins, and contains matches any ID holding this text.
            if (task.taskID.contains("oresMined_100")) {
                task.coinRewardValueIfFull = "0";
            }
        }

        return regularTasks;
    }
    
    /**
     * getPackageInfo throws for a package that is not installed; that and any other exception
     * leave the result false.
     */
    private static boolean isAppInstalled(Context c, String packageName) {
        boolean appInstalled = false;
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null){
                appInstalled = true;
            }
        }
        catch (Exception e){}
        
        return appInstalled;
    }
    
    /**
     * Fractions for one-time tasks; unknown styles give 0.
     */
    private static float crystalAmountForGiftStyleOneTimeTasks(int giftStyle) {
        float crystalAmount;
        
        if (giftStyle == 0) {
            crystalAmount = 0.25f;
        }
        else if (giftStyle == 1) {
            crystalAmount = 0.75f;
        }
        else if (giftStyle == 2) {
            crystalAmount = 1.5f;
        }
        else if (giftStyle == 3) {
            crystalAmount = 4.0f;
        }
        else {
            crystalAmount = 0;
        }
        
        return crystalAmount;
    }
    
    /**
     * Style 0 gives 0.25, 1 gives 0.5, 2 gives 0.75, 3 gives 2.0, others 0.
     */
    private static float crystalAmountForGiftStylePlanetSpecialTasks(int giftStyle) {
        float crystalAmount;
        
        if (giftStyle == 0) {
            crystalAmount = 0.25f;
        }
        else if (giftStyle == 1) {
            crystalAmount = 0.5f;
        }
        else if (giftStyle == 2) {
            crystalAmount = 0.75f;
        }
        else if (giftStyle == 3) {
            crystalAmount = 2.0f;
        }
        else {
            crystalAmount = 0;
        }
        
        return crystalAmount;
    }
    
    /**
     * Style 0 and unknown styles give 0, which in createRegularTasks also drops every OresMined
     * x100 task.
     */
    private static float crystalAmountForGiftStylePlanetRegularTasks(int giftStyle) {
        float crystalAmount = 0;
        
        if (giftStyle == 1) {
            crystalAmount = 0.01f;
        }
        else if (giftStyle == 2) {
            crystalAmount = 0.03f;
        }
        else if (giftStyle == 3) {
            crystalAmount = 0.05f;
        }
        
        return crystalAmount;
    }
    
    /**
     * Each of these three checks is a package-name lookup through isAppInstalled.
     */
    public static boolean isInstagramInstalled(Context c) {
        return isAppInstalled(c, "com.instagram.android");
    }
    
    public static boolean isFacebookInstalled(Context c) {
        return isAppInstalled(c, "com.facebook.katana");
    }
    
    public static boolean isTwitterInstalled(Context c) {
        return isAppInstalled(c, "com.twitter.android");
    }
    
    /**
     * The int multiplier from createOneTimeSpecialTasks arrives widened to float; 0 means no video
     * multiplier.
     */
    private static Task createFollowOnInstagramTask(Context c, float percentOfOneHourOfCrystals, float percentOfVideoMultiReward) {
        Task task_followOnIG = new Task();
        task_followOnIG.name = "Follow us on Instagram";
        task_followOnIG.percentOfOneHourOfCrystals =  percentOfOneHourOfCrystals;
        // A fixed 0.33 share of the next stage unlock price, the same in all four one-time
        // builders.
        task_followOnIG.percentOfNextStageUnlockPrice = 0.33f;
        task_followOnIG.percentOfVideoMultiReward = percentOfVideoMultiReward;
        task_followOnIG.buttonImageResourceName = Utilities.getResourceName(c, R.drawable.task_follow_on_ig);
        task_followOnIG.taskType =  Task.Type.ONE_TIME_SPECIAL;
        // Completion is read from storage each time the list is built, so a rebuilt task reflects
        // the saved state.
        task_followOnIG.isCompleted = StorageManager.task_followOnIG_completed();
        // All four one-time tasks share this ID, so only name and image tell them apart.
        task_followOnIG.taskID = "usedButtonIDInstead";
        
        // A completed task counts as claimed
        task_followOnIG.isClaimed = task_followOnIG.isCompleted;

        return task_followOnIG;
    }
    
    /**
     * Same shape as the previous builder, with its own text, image and stored completion flag.
     */
    private static Task createLikeOnFacebookTask(Context c, float percentOfOneHourOfCrystals, float percentOfVideoMultiReward) {
        Task task_likeOnFB = new Task();
        task_likeOnFB.name = "Like us on Facebook";
        task_likeOnFB.percentOfOneHourOfCrystals =  percentOfOneHourOfCrystals;
        task_likeOnFB.percentOfNextStageUnlockPrice = 0.33f;
        task_likeOnFB.percentOfVideoMultiReward = percentOfVideoMultiReward;
        task_likeOnFB.buttonImageResourceName = Utilities.getResourceName(c, R.drawable.task_like_on_fb);
        task_likeOnFB.taskType =  Task.Type.ONE_TIME_SPECIAL;
        task_likeOnFB.isCompleted = StorageManager.task_likeOnFB_completed();
        task_likeOnFB.taskID = "usedButtonIDInstead";
        
        // A completed task counts as claimed
        task_likeOnFB.isClaimed = task_likeOnFB.isCompleted;

        return task_likeOnFB;
    }

    /**
     * Same shape as the other one-time builders; its multiplier may be 0 if two tasks already took
     * it.
     */
    private static Task createFollowOnTwitterTask(Context c, float percentOfOneHourOfCrystals, float percentOfVideoMultiReward) {
        Task task_followOnTW = new Task();
        task_followOnTW.name = "Follow us on Twitter";
        task_followOnTW.percentOfOneHourOfCrystals =  percentOfOneHourOfCrystals;
        task_followOnTW.percentOfNextStageUnlockPrice = 0.33f;
        task_followOnTW.percentOfVideoMultiReward = percentOfVideoMultiReward;
        task_followOnTW.buttonImageResourceName = Utilities.getResourceName(c, R.drawable.task_follow_on_tw);
        task_followOnTW.taskType =  Task.Type.ONE_TIME_SPECIAL;
        task_followOnTW.isCompleted = StorageManager.task_followOnTW_completed();
        task_followOnTW.taskID = "usedButtonIDInstead";

        // A completed task counts as claimed
        task_followOnTW.isClaimed = task_followOnTW.isCompleted;

        return task_followOnTW;
    }

    /**
     * Rating task; like the previous one, it may receive 0 as its multiplier.
     */
    private static Task createRateUsTask(Context c, float percentOfOneHourOfCrystals, float percentOfVideoMultiReward) {
        Task task_rateUs = new Task();
        task_rateUs.name = "Rate our App";
        task_rateUs.percentOfOneHourOfCrystals =  percentOfOneHourOfCrystals;
        task_rateUs.percentOfNextStageUnlockPrice = 0.33f;
        task_rateUs.percentOfVideoMultiReward = percentOfVideoMultiReward;
        task_rateUs.buttonImageResourceName = Utilities.getResourceName(c, R.drawable.task_rate_us);
        task_rateUs.taskType =  Task.Type.ONE_TIME_SPECIAL;
        task_rateUs.isCompleted = StorageManager.task_rateUs_completed();
        task_rateUs.taskID = "usedButtonIDInstead";

        // A completed task counts as claimed
        task_rateUs.isClaimed = task_rateUs.isCompleted;

        return task_rateUs;
    }
}
