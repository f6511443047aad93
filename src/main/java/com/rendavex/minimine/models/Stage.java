/*
 * Models one mine stage. The constructor takes a stage number and PlanetData and fills in costs,
 * the reward, the rock look, the name and the default mine time; rocks from RocksManager are used
 * for low stage numbers, and later stages get generated values. Mining runs as a manual timer:
 * startMining sets the state, taps and autominer decreases advance mineTimeElapsedMillis, and
 * completed intervals are returned to the caller, who pays them through
 * payoutAmountForRewardCount. mineReward and oresMined must be changed through their setters so
 * the cached BigDecimal copies used for payouts stay in sync.
 */
package com.rendavex.minimine.models;

import android.os.SystemClock;

import com.rendavex.minimine.helpers.GameUtilities;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.singletons.ABManager;
import com.rendavex.minimine.singletons.RocksManager;
import com.rendavex.minimine.singletons.StorageManager;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class Stage {
    /**
     * Positions 6 to 10 on a planet each require sacrificing the stage five positions earlier; for
     * example, position 7 (index 6) sacrifices index 1.
     */
    static final int StageSacrificeDeltaIndex = 5;

    static BigDecimal bigDecimalTwo = new BigDecimal(2); // caching
    public int stageNumber;
    public String name;
    public int oresMined;
    public int autominers;
    /**
     * A value of 0 is treated as 500 ms by mineTimeMillis.
     */
    public int mineTime; // number of seconds
    /**
     * Costs and the reward are kept as decimal strings and parsed with BigDecimal when used.
     */
    public String unlockPrice;
    public String mineReward;
    public String oresMinedCost;
    public String mineTimeCost;
    public String autominersCost;
    public double rockSaturation;
    public double rockBrightness;
    public double rockHue;

    public boolean isSacrificed;
    public boolean isSpaceship;

    /**
     * Only marks the stage as a spaceship; all other fields keep their Java defaults.
     */
    public static Stage createSpaceshipStage() {
        Stage stage = new Stage();
        stage.isSpaceship = true;

        return stage;
    }

    public boolean mustSacrificeEarlierMineToUnlock() {
        return stageNumberOnPlanet() > Stage.StageSacrificeDeltaIndex;
    }

    public int stageIndexOfStageToSacrifice() {
        return stageIndex() - Stage.StageSacrificeDeltaIndex;
    }

    private Stage() {
    }

    public Stage(int stageNumber, PlanetData planetData) {
        this.stageNumber = stageNumber;

        // stageIndex() reads this.stageNumber, so the number must be assigned first.
        int stageIndex = stageIndex();
        name = mineralNameForStageNumber(this.stageNumber);

        double rockSaturation = 0, rockBrightness = 0, rockHue = 0;
        if (this.stageNumber <= RocksManager.getNumberOfRocks()) {
            // Stage numbers start at 1 and the rock list is 0-based.
            Rock rock = RocksManager.getRock(this.stageNumber - 1);
            rockSaturation = rock.getRockSaturation();
            rockBrightness = rock.getRockBrightness();
            rockHue = rock.getRockHue();
        } else {
            // generated stages alternate brightness between odd and even stage numbers
            rockSaturation = 5;

            rockBrightness = this.stageNumber % 2 == 1 ? 0.25 : -0.06;

            // Hue grows by a fixed step for each stage number.
            rockHue = this.stageNumber * 0.9817477042468103;
        }
        this.rockSaturation = rockSaturation;
        this.rockBrightness = rockBrightness;
        this.rockHue = rockHue;

        // Uses the setter so that mineRewardBigDecimal is filled before any payout is computed.
        setMineReward(planetData.oreValueForStageAtIndex(stageIndex));

        isUnlocked = false;
        unlockPrice = planetData.unlockCostsForStageAtIndex(stageIndex);

        // Set stage defaults
        autominers = 0;
        autominersCost = planetData.autominersBasePriceForStageAtIndex(stageIndex);

        setOresMined(1);
        oresMinedCost = planetData.oresMinedBasePriceForStageAtIndex(stageIndex);

        // Depends on the current planet in StorageManager and on the A/B style, not on planetData.
        mineTime = Stage.defaultMineTimeForStageNumber(this.stageNumber);
        mineTimeCost = planetData.mineTimeBasePriceForStageAtIndex(stageIndex);
    }

    public void setMineReward(String mineReward) {
        this.mineReward = mineReward;
        mineRewardBigDecimal = new BigDecimal(this.mineReward);
    }
    private BigDecimal mineRewardBigDecimal;


    public void setOresMined(int oresMined) {
        this.oresMined = oresMined;
        oresMinedBigDecimal = new BigDecimal(this.oresMined);
    }
    private BigDecimal oresMinedBigDecimal;

    // E.g. Stage 11 => 0, stage 21 => 0, stage 42 => 1
    public int stageIndex() {
        return stageNumberOnPlanet() - 1;
    }

    // E.g. Stage 11 => 1, and stage 42 => 2
    public int stageNumberOnPlanet() {
        // Always yields 1 to 10 for positive stage numbers; stage 10 => 10 and stage 20 => 10.
        return ((stageNumber - 1) % 10) + 1;
    }

    public static String mineralNameForStageNumber(int stageNumber) {
        String name;

        if (stageNumber <= RocksManager.getNumberOfRocks()) {
            name =  RocksManager.getRock(stageNumber - 1).getName();
        } else {
            // custom names
            int index = stageNumber - RocksManager.getNumberOfRocks();

            String[] acceptableVowels = {"A", "E", "O", "U"};
            String[] acceptableConsonants = {"B", "D", "G", "K", "L", "M", "N", "P", "R", "T", "V", "X", "Z"};
            String[] acceptableSuffixes = {"ite", "ium", "ine", "yth", "onium", "ire"};

            String name1, name2, name3;
            name1 = acceptableConsonants[(index * 2) % acceptableConsonants.length];
            name2 = acceptableVowels[index % acceptableVowels.length];
            // Example for index 1: name1 is consonants[2] "G", name2 is vowels[1] "E", name3 is
            // consonants[(2+1+0)%13] "K" and the suffix is "ium"; 1%3==1 adds the leading vowel
            // vowels[2] "O", which gives "Ogekium".
            name3 = acceptableConsonants[((index * 2) + 1 + ((int) Math.floor((index * 2) / (float) acceptableConsonants.length))) % acceptableConsonants.length];
            String suffix = acceptableSuffixes[index % acceptableSuffixes.length];

            String nameToReturn = "";
            // special names get a leading vowel
            if (index % 3 == 1 || (index % (acceptableSuffixes.length + 1) == 1 && index - 1 != 1 && index + 1 != 1) || (index % (acceptableSuffixes.length + 1) == 2)) {
                nameToReturn = acceptableVowels[(index + 1) % acceptableVowels.length] + name1 + name2 + name3 + suffix;
            } else {
                nameToReturn = name1 + name2 + name3 + suffix;
            }

            // make first letter uppercase
            String output = nameToReturn.substring(0, 1).toUpperCase() + nameToReturn.substring(1).toLowerCase();
            // Names repeat after a cycle, so indexes 2028 to 4055 get numDuplicates 1 and the
            // roman form of 2 is appended.
            int numDuplicates = (int) Math.floor(index / 2028F);
            if (numDuplicates > 0) {
                output = output + "-" + Utilities.convertIntToRomanNumeral(numDuplicates + 1);
            }

            return output;
        }

        return name;
    }

    private static int defaultMineTimeForStageNumber(int stageNumber) {
        int defaultStyle = ABManager.defaultMineTimeStyle();

        int planetNum = StorageManager.planet();
        int defaultMineTime;
        // Style 0 scales 25 + 4*position^3 by a multiplier that grows with the planet and the
        // position. Planet 2, position 10: multiplier is 1*1+1 = 2, and (25+4000)*2 gives 8050
        // seconds. The result is capped at one day and is at least 16, except on planet 1,
        // position 1, which gets 8.
        if (defaultStyle == 0) {
            int stageNumOnPlanet = (stageNumber - 1) % 10 + 1;
            double multiplier = (planetNum - 1D) * ((stageNumOnPlanet - 1D)/9D) + 1D;
            defaultMineTime = Math.min((int) Math.floor((25D + (4D * Math.pow(stageNumOnPlanet, 3D))) * multiplier), (60 * 60 * 24));
            if (defaultMineTime < 0) {
                // Value overflowed the integer.
                defaultMineTime = 60 * 60 * 24;
            }
            if (planetNum > 35) {
                // Sometimes ints are too big
                defaultMineTime = 60 * 60 * 24;
            }

            // At least 16 seconds
            defaultMineTime = Math.max(defaultMineTime, 16);

            if (planetNum == 1 && stageNumOnPlanet == 1) {
                defaultMineTime = 8;
            }

        } else if (defaultStyle == 1) {
            // Example for stage 5 on planet 2: 15+13+4 gives 32 seconds.
            defaultMineTime = Math.min((60 * 60 * 24), (stageNumber * 3 + 13) + (planetNum * 2));

        } else if (defaultStyle == 2) {
            double planetChangeIncrement = planetNum * 5D + 5D;
            // This uses the absolute stage number, so the time cycles every three stages; on
            // planet 1 the increment is 10, so stages 1, 2 and 3 get 12, 22 and 32 and stage 4
            // gets 12 again. Only stage number 10 itself takes the four-increment value, 52.
            double value = 12D + ((stageNumber - 1) % 3) * planetChangeIncrement;
            if (stageNumber == 10) {
                value = 12D + 4 * planetChangeIncrement;
            }
            defaultMineTime = Math.min((60 * 60 * 24), (int) value);

        } else {
            // Example for stage 3: 12 + 18 gives 30 seconds.
            defaultMineTime = Math.min((60 * 60 * 24), 12 + stageNumber * 6);
        }

        return defaultMineTime;
    }

    /**
     * Controls the "mystery_" prefix added to image names.
     */
    public boolean isUnlocked;

    public String makeMysteryIfNeeded(String imageName) {
        if (imageName == null) {
            return null;
        }

        if (!isUnlocked) {
            return "mystery_" + imageName;
        } else {
            return imageName;
        }
    }

    private int getRockImageNumber() {
        // Cycles through 1 to 5: stage 4 => 5 and stage 5 => 1.
        return (stageNumber % 5) + 1;
    }

    public String getRockImageName() {
        String retVal = null;
        // Custom graphics are consulted only for stages backed by a rock.
        // Otherwise, or when the lookup gives null, a numbered rock image is used.
        if (stageNumber <= RocksManager.getNumberOfRocks()) {
            retVal = RocksManager.customGraphicsForStageNumber(stageNumber);

            retVal = makeMysteryIfNeeded(retVal);
        }

        if (retVal == null) {
            retVal = makeMysteryIfNeeded("rock_" + getRockImageNumber());
        }

        return retVal;
    }

    public String getStageSelectImageName() {
        // Unlike getRockImageName, this checks custom graphics for any stage number.
        String retVal = RocksManager.customGraphicsForStageNumber(stageNumber);

        if (retVal == null) {
            retVal = "rock_" + getRockImageNumber();
        }

        // A sacrificed stage takes the "sacrificed_" prefix and skips the mystery check. A locked
        // stage 3 without custom graphics gives "stage_select_mystery_rock_4".
        if (isSacrificed) {
            retVal = "sacrificed_" + retVal;
        } else {
            retVal = makeMysteryIfNeeded(retVal);
        }

        retVal = "stage_select_" + retVal;

        return retVal;
    }


    /***********************
     * START: Aggregator upgrades
     *
     * stored as `index` instead of count
     ***********************/
    private int autominersIndex;
    /**
     * These counters only rise through the increment methods below; this class never resets them.
     */
    private int oresMinedIndex;
    private int mineTimeIndex;

    public int getAutominersIndex() {
        return autominersIndex;
    }

    public int getOresMinedIndex() {
        return oresMinedIndex;
    }

    public int getMineTimeIndex() {
        return mineTimeIndex;
    }

    public void incrementAutominersIndex() {
        autominersIndex++;
    }

    public void incrementOresMinedIndex() {
        oresMinedIndex++;
    }

    public void incrementMineTimeIndex() {
        mineTimeIndex++;
    }
    /***********************
     * END: Aggregator upgrades
     ***********************/

    public BigDecimal currentPayoutAmount() {
        BigDecimal currentMultiplier = new BigDecimal(GameUtilities.currentMultiplier());
        // Example: a reward of 10, 3 ores and a multiplier of 2 give 60.
        BigDecimal numberOfCoinsToMine = mineRewardBigDecimal.multiply(oresMinedBigDecimal).multiply(currentMultiplier);

        if (StorageManager.isProcessingOfflineAutominers()) {
            // When offline autominers are processed, the payout is halved and rounded up, so 7
            // becomes 4. DECIMAL32 keeps only 7 significant digits before the rounding.
            numberOfCoinsToMine = numberOfCoinsToMine.divide(bigDecimalTwo, MathContext.DECIMAL32).setScale(0, RoundingMode.UP);
        }

        return numberOfCoinsToMine;
    }


    /***********************
     * START: Mining lifecycle
     ***********************/
    private long mineTimeStartMillis;
    /**
     * Progress is advanced by decrementMineTimeLeft, not read from the clock; the start time is
     * only recorded and exposed through its getter.
     */
    private long mineTimeElapsedMillis;
    private boolean isMining;
    /**
     * Set by startMining and cleared at the start of each tap call.
     */
    private boolean justStartedMining;

    public boolean isMining() {
        return isMining;
    }

    public long mineTimeMillis() {
        // Multiplies by 1000L so large second counts do not overflow an int.
        return mineTime == 0 ? 500 : mineTime * 1000L;
    }

    public boolean mineTimeFastUpdateThreshold() {
        return mineTimeMillis() < 2000;
    }

    public String mineTimeLeftString() {
        long mineTimeLeftMillis = mineTimeLeftMillis();
        float seconds = mineTimeLeftMillis / 1000F;
        // Under 2 s of total mine time, the remaining time is floored, so 1500 ms left shows 1 s;
        // otherwise it is ceiled and shows 2 s.
        return mineTimeFastUpdateThreshold() ? Utilities.secondsAsString((int)Math.floor(seconds)) : Utilities.secondsAsString((int)Math.ceil(seconds));
    }

    public long mineTimeLeftMillis() {
        return isMining ? Math.max(0, mineTimeMillis() - mineTimeElapsedMillis) : 0;
    }

    public float mineTimeIntervalComplete() {
        return Math.min(1, (float) mineTimeElapsedMillis / (float) mineTimeMillis());
    }

    public void startMining() {
        // Calling this while already mining does nothing, so progress is not lost.
        if (!isMining) {
            justStartedMining = true;
            isMining = true;
            mineTimeElapsedMillis = 0;
            mineTimeStartMillis = SystemClock.elapsedRealtime();
        }
    }

    public long getMineTimeStartMillis() {
        return mineTimeStartMillis;
    }

    public boolean justStartedMining() {
        return justStartedMining;
    }

    // Returns number of intervals completed
    // if this is the first mine for this stage, one tap starts mining and is not counted as a decrease
    public int decrementMineTimeLeftViaTap(int intervalCount) {
        justStartedMining = false;

        if (!isMining) { // allow the first tap to be the start of mining
            startMining();
            // When idle, three taps start mining and take off 2000 ms, not 3000.
            --intervalCount;
        }
        if (intervalCount > 0) {
            long decrease = intervalCount * Stage.autominerDecreaseMillis();
            return decrementMineTimeLeft(decrease);
        }

        return 0;
    }

    public static long autominerPeriodMillis() {
        return 1000;
    }
    public static long autominerDecreaseMillis() {
        return autominerPeriodMillis();
    }

    public int decrementMineTimeLeft(long decrease) {
        int intervalsCalculated = 0;

        long mineTimeLeft = mineTimeLeftMillis();
        if (decrease >= mineTimeLeft) {
            // dequeue the remainder of the job
            ++intervalsCalculated;
            // Example: mine time 10000 ms with 7000 elapsed leaves 3000; a decrease of 25000
            // counts 1 interval here.
            if (autominers == 0) {
                // non-autominer jobs completes here if decrease was in enough to complete the job
                mineTimeElapsedMillis = 0;
                // Without autominers, mining stops after one interval and any extra decrease is
                // dropped.
                isMining = false;
            } else {
                // In the example, 22000/10000 adds 2 more intervals, 3 in all.
                int autominerIterationsCompleted = (int)((decrease - mineTimeLeft) / mineTimeMillis());
                intervalsCalculated += autominerIterationsCompleted;

                // then spin up the job again
                isMining = false;
                startMining();
                // Set after startMining, which zeroes it; in the example 22000 % 10000 leaves 2000
                // ms elapsed.
                mineTimeElapsedMillis = (decrease - mineTimeLeft) % mineTimeMillis();
            }
        } else {
            // simply decrement the window of time
            mineTimeElapsedMillis += decrease;
        }

        return intervalsCalculated;
    }
    /***********************
     * END: Mining lifecycle
     ***********************/

    // how many taps a single autominer is worth, scaled by the tap multiplier of the last unlocked pick
    public int getAutominersTapCount() {
        // Integer division makes pick multipliers 1 to 4 give 1, 5 to 8 give 2 and 9 give 3; 3
        // autominers with a multiplier of 9 count as 9 taps.
        int autominerTapMultiplier = 1 + ((GameUtilities.lastPickUnlocked().getTapMultiplier() - 1) / 4);
        return autominers * autominerTapMultiplier;
    }

    // whereas `currentPayoutAmount` is the amount for a single mining interval completion
    public BigDecimal payoutAmountForRewardCount(int rewardCount) {
        BigDecimal nextPayoutAmount = currentPayoutAmount();
        // Counts of 1 or less, including 0, return the single-interval payout unchanged.
        if (rewardCount > 1) {
            nextPayoutAmount = nextPayoutAmount.multiply(new BigDecimal(rewardCount));
        }

        return nextPayoutAmount;
    }
}
