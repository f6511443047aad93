/*
 * Stores one player's game state in one Android SharedPreferences file, through a singleton
 * created on first use and reached only via static methods. load or get must run before any other
 * static method, because most accessors use the shared instance without a null check. On first
 * load it rewrites one stored value that has the wrong type and, when no planet is saved, builds a
 * new game with its stages and ordered tasks. Setters write into one long-lived editor, and most
 * then call sync. The overloads that take a false flag leave their write pending until a later
 * sync. Task and stage lists are kept as Gson JSON strings, and indexed values use keys made by
 * appending "_" and the index to a base key.
 */
package com.rendavex.minimine.singletons;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendavex.minimine.models.PlanetData;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.models.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The constructor is private, so the only instance is the one made by load; it exists to hold the
 * preferences handle and its editor for the static accessors.
 */
public class StorageManager {

    // Keys
    private static final String USER_MASTER_CODE_KEY = "userMasterCode";
    /**
     * Base keys that name a stage, planet or index are only ever stored with suffixes added by
     * their accessors; stage 3 of planet 2, for example, is stored under
     * autominers_stage_planet_3_2.
     */
    private static final String AUTOMINERS_STAGE__PLANET_KEY = "autominers_stage_planet";
    /**
     * The four task keys and the stages key hold JSON arrays written by Gson; a key that was never
     * written reads as "[]", which gives an empty list.
     */
    private static final String ALL_TASKS_KEY = "allTasks";
    private static final String REGULAR_TASKS = "regularTasks";
    private static final String PLANET_SPECIAL_TASKS = "planetSpecialTasks";
    private static final String ONE_TIME_SPECIAL_TASKS = "oneTimeSpecialTasks";
    private static final String MINE_TIME_STAGE__PLANET_KEY = "mineTime_stage_planet";
    private static final String ORES_MINED_STAGE__PLANET_KEY = "oresMined_stage_planet";
    private static final String NUMBER_OF_ALARMS_KEY = "numberOfAlarms";
    private static final String CURRENT_ITEM_KEY = "currentItem";
    private static final String GAME_VERSION_KEY = "gameVersion";
    private static final String MUTED_KEY = "muted";
    private static final String TASK_FOLLOW_ON_I_G__COMPLETED_KEY = "task_followOnIG_completed";
    private static final String TASK_FOLLOW_ON_T_W__COMPLETED_KEY = "task_followOnTW_completed";
    private static final String TASK_RATE_US__COMPLETED_KEY = "task_rateUs_completed";
    private static final String TASK_LIKE_ON_F_B__COMPLETED_KEY = "task_likeOnFB_completed";
    private static final String TASK_SHARE_ON_I_G_COMPLETED_ON_PLANET_KEY = "task_shareOnIG_completedOnPlanet";
    private static final String TASK_SHARE_ON_T_W_COMPLETED_ON_PLANET_KEY = "task_shareOnTW_completedOnPlanet";
    private static final String TASK_SHARE_ON_F_B_COMPLETED_ON_PLANET_KEY = "task_shareOnFB_completedOnPlanet";
    private static final String TASK_SHARE_ON_I_G__COMPLETED_KEY = "task_shareOnIG_completed";
    private static final String TASK_SHARE_ON_T_W__COMPLETED_KEY = "task_shareOnTW_completed";
    private static final String TASK_SHARE_ON_F_B__COMPLETED_KEY = "task_shareOnFB_completed";
    private static final String COINS_PER_SECOND__STAGE_KEY = "coinsPerSecond_stage";
    private static final String BALANCE_KEY = "balance";
    private static final String PREVIOUS_BALANCE_KEY = "previousBalance";
    private static final String CRYSTALS_KEY = "crystals";
    private static final String MULTIPLIER_KEY = "multiplier";
    private static final String MILLIS_UNTIL_MINE_FRENZY = "millisUntilMineFrenzy";
    private static final String TOTAL_AUTOMINERS_UPGRADES__STAGE_KEY = "totalAutominersUpgrades_stage";
    private static final String TOTAL_ORES_MINED_UPGRADES__STAGE_KEY = "totalOresMinedUpgrades_stage";
    private static final String TOTAL_MINE_TIME_UPGRADES__STAGE_KEY = "totalMineTimeUpgrades_stage";
    private static final String TOTAL_EARNINGS_LAST_RESET_KEY = "totalEarningsLastReset";
    private static final String PUSH_NOTIFICATIONS_ON_KEY = "pushNotificationsOn";
    private static final String MINE_FRENZY_IS_UNLOCKED = "mineFrenzyIsUnlocked";
    private static final String INSTANT_MINE_FRENZY_IS_UNLOCKED_KEY = "instantMineFrenzyIsUnlocked";
    private static final String ARE_ALL_UPGRADES_AVAILABLE_ON_STAGE_ONE_KEY = "areAllUpgradesAvailableOnStageOne";
    private static final String MINE_START_TIME__STAGE_KEY = "mineStartTime_stage";
    private static final String MINE_FINISH_TIME__STAGE_KEY = "mineFinishTime_stage";
    private static final String MINE_OFFSET_TIME__STAGE_KEY = "mineOffsetTime_stage";
    private static final String PAYOUT_AMOUNT_TRUE_VALUE_WITH_NO_MULTIPLIER_OR_FRENZY_FOR_LAST_STAGE_BEFORE_SPACESHIP_LAUNCH_KEY = "payoutAmountTrueValueWithNoMultiplierOrFrenzyForLastStageBeforeSpaceshipLaunch";
    private static final String PICK_UNLOCKED_KEY = "pickUnlocked";
    private static final String PLANET_KEY = "planet";
    /**
     * This is the only public constant because it names the preferences file itself, which the
     * constructor opens.
     */
    public static final String PREFS_NAME = "MiniMinePrefs";
    private static final String MINI_GAME_BEAT__STAGE_KEY = "miniGameBeat_stage";
    private static final String LAST_DATE_NEWS_WAS_SEEN_KEY = "lastDateNewsWasSeen";
    private static final String LOAD_SERVER_VARIABLES_SUCCEEDED_KEY = "loadServerVariablesSucceeded";
    private static final String IS_PROCESSING_OFFLINE_AUTOMINERS_KEY = "isProcessingOfflineAutominers";
    private static final String TUTORIAL_STEP_KEY = "tutorialStep";
    private static final String VIDEO_BOOST_END_TIME_KEY = "videoBoostEndTime";
    private static final String TIME_UNTIL_NEXT_POPUP_MILLIS_KEY = "timeUntilNextPopupMillis";
    private static final String PREVIOUS_RATE_FROM_LAST_STAGE_OF__PLANET_KEY = "previousRateFromLastStageOf_planet";
    private static final String SESSION_END_DATE_KEY = "sessionEndDate";
    private static final String SESSION_START_DATE_KEY = "sessionStartDate";
    private static final String INTERSTITIAL_ADS_ON_KEY = "interstitialAdsOn";
    private static final String BANNER_ADS_ON_KEY = "bannerAdsOn";
    private static final String WAS_LAST_MINI_GAME_AD_REVMOB_KEY = "wasLastMiniGameAdRevmob";
    private static final String ROCKET_LAUNCH_OFFSET_TIME_KEY = "rocketLaunchOffsetTime";
    private static final String ROCKET_LAUNCH_END_TIME_KEY = "rocketLaunchEndTime";
    private static final String ROCKET_LAUNCH_START_TIME_KEY = "rocketLaunchStartTime";
    private static final String ROCKET_LAUNCH_BEGUN_KEY = "rocketLaunchBegun";
    private static final String TOTAL_TAPS_ON_THIS_PLANET_KEY = "totalTapsOnThisPlanet";
    private static final String LAST_KNOWN_VERSION_KEY = "lastKnownVersion";
    private static final String VISITED_BEFORE_KEY = "visitedBefore";
    private static final String ALREADY_PROMPTED_VIDEO_THIS_SESSION_KEY = "alreadyPromptedVideoThisSession";
    private static final String HAS_MATH_RUN_KEY = "hasMathRun";
    private static final String SAFE_TO_START_TUTORIAL_KEY = "safeToStartTutorial";
    private static final String GAME_TIME_KEY = "gameTime";
    private static final String TOTAL_EARNINGS_KEY = "totalEarnings";
    private static final String CURRENTLY_IN_MINE_FRENZY_KEY = "currentlyInMineFrenzy";
    private static final String BEING_MINED__STAGE_KEY = "beingMined_stage";
    private static final String STAGES = "stages";

    /**
     * The constructor creates this editor once and every setter reuses it. A put into it is not
     * visible through sharedPreferences until sync applies it, so a read right after a no-sync
     * write returns the old value.
     */
    private SharedPreferences.Editor sharedPreferencesEditor;
    private SharedPreferences sharedPreferences;
    /**
     * load sets this field and nothing clears it. Before load, only numberOfAlarms, currentItem,
     * gameVersion and planet fall back to defaults; every other accessor dereferences it.
     */
    private static StorageManager sharedManager;

    /**
     * The first call builds the instance, then repairs the stored video boost value, then creates
     * a game if none exists; the later two steps need the instance to be set. Later calls do
     * nothing, which makes get cheap after the first call.
     */
    static public void load(Context context) {
        if(sharedManager == null) {
            sharedManager = new StorageManager(context);
            // This runs before any game code calls videoBoostEndTimeMillis, whose getLong would
            // fail on an int stored under that key.
            fixVideoBoostEndTimeBug();
            createGameIfNeeded(context);
        }
    }

    /**
     * Calling load here lets any caller that holds a Context get the instance without knowing
     * whether it was already built.
     */
    static public StorageManager get(Context context) {
        load(context);
        return sharedManager;
    }

    private StorageManager(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        sharedPreferencesEditor = sharedPreferences.edit();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, with
     * no result or error reported. This throws if load has not run yet.
     */
    static public void sync() {
        sharedManager.sharedPreferencesEditor.apply();
    }

    /* Fix Bad Integer Values */

    static private void fixVideoBoostEndTimeBug() {
        // The entries are scanned instead of calling getLong directly, because getLong throws
        // ClassCastException when the stored value is an Integer.
        Map<String, ?> allEntries = sharedManager.sharedPreferences.getAll();
        for(Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (!entry.getKey().equals(VIDEO_BOOST_END_TIME_KEY)) {
                continue;
            }

            // Only an Integer value is rewritten; a value already stored as a Long is left as it
            // is.
            Class dataType = entry.getValue().getClass();
            if (dataType.equals(Integer.class)) {
                Integer integerVal = (Integer) entry.getValue();
                // The int widens to long and replaces the old entry under the same key.
                // setVideoBoostEndTimeMillis syncs, so later getLong reads succeed.
                setVideoBoostEndTimeMillis(integerVal);
            }

            // Keys are unique, so after the one matching entry there is nothing else to check.
            break;
        }
    }

    /* Game Creation */

    static private void createGameIfNeeded(Context context) {
        // planet() reads 0 when the key is missing, while createGame writes 1, so a value of zero
        // or less means no game has been saved yet.
        int planet = planet();

        if (planet <= 0) {
            createGame(context);
            // This runs after createGame has written false, so a newly created game ends up muted.
            setMuted(true);
            // Synced, because createTasksForCurrentPlanet reads the one-time tasks back from storage.
            setOneTimeSpecialTasks(TasksManager.createOneTimeSpecialTasks(context));
            createTasksForCurrentPlanet(context);
        }
    }

    /**
     * Builds the ordered task list saved under the all-tasks key. Regular tasks keep their order,
     * and a special task goes at position 2 and at every fourth position after it, drawn at random
     * from the one-time or per-planet pool. When one kind runs out, the other fills the remaining
     * positions. With five regular tasks R0 to R4 and two specials, the result is R0 R1 S R2 R3 R4
     * S.
     */
    static private void createTasksForCurrentPlanet(Context context) {

        // Collect Tasks
        List<Task> oneTimeSpecialTasks = oneTimeSpecialTasks();
        // The regular and per-planet lists are built fresh on each call, while the one-time list
        // is the copy just read back from storage.
        List<Task> regularTasks = TasksManager.createRegularTasks(context);
        List<Task> planetSpecialTasks = TasksManager.createPerPlanetSpecialTasks();

        int numberOfRegularTasks = regularTasks.size();
        int numberOfOneTimeSpecialTasks = oneTimeSpecialTasks.size();
        int numberOfPlanetSpecialTasks = planetSpecialTasks.size();

        // Set Up Loop Data
        List<Task> allTasks = new ArrayList<>();
        // The loop runs once per task and each pass places exactly one task, so the remaining
        // count stays positive inside the loop. As a result, the last else branch below never
        // reaches the regular branch with no regular tasks left.
        int totalNumberOfTasks = numberOfOneTimeSpecialTasks + numberOfRegularTasks + numberOfPlanetSpecialTasks;
        Random rand = new Random();

        // Sort Tasks
        for(int i = 0; i < totalNumberOfTasks; i++) {

            // Decide Which Task Type To Show
            boolean showSpecialTask;

            // Special Task Spacing Hit?
            //   First Special Task Is At Index 2, Then Every Fourth Task After That
            boolean specialTaskSpacingHit;
            specialTaskSpacingHit = (i - 2) % 4 == 0 && // So, (0 - 2) % 4 is not 0, (1 - 2) % 4 is not 0, (2 - 2) % 4 IS 0, etc.
                    (numberOfPlanetSpecialTasks + numberOfOneTimeSpecialTasks) > 0; // And there's a task left to display

            if (specialTaskSpacingHit) {
                showSpecialTask = true;
            } else if (numberOfRegularTasks > 0) {
                showSpecialTask = false;
            } else if ((numberOfPlanetSpecialTasks + numberOfOneTimeSpecialTasks) > 0) {
                showSpecialTask = true;
            } else {
                showSpecialTask = false;
            }

            // Add Task
            if (showSpecialTask) {

                // Choose Between One-Time And Planet Special Tasks
                boolean showOneTimeSpecialTask = rand.nextInt() % 2 == 0;

                // These two checks move the choice to whichever pool still has tasks. At least one
                // pool does, because a special is only chosen when their combined count is
                // positive.
                if (showOneTimeSpecialTask && numberOfOneTimeSpecialTasks <= 0) {
                    showOneTimeSpecialTask = false;
                }
                if (!showOneTimeSpecialTask && numberOfPlanetSpecialTasks <= 0) {
                    showOneTimeSpecialTask = true;
                }

                // Add Chosen Task
                if (showOneTimeSpecialTask) {

                    // Add One-Time Special Task
                    int indexToUse = rand.nextInt(oneTimeSpecialTasks.size());
                    allTasks.add(oneTimeSpecialTasks.get(indexToUse));
                    oneTimeSpecialTasks.remove(indexToUse);
                    numberOfOneTimeSpecialTasks--;
                } else {

                    // Add Planet Special Task
                    int indexToUse = rand.nextInt(planetSpecialTasks.size());
                    allTasks.add(planetSpecialTasks.get(indexToUse));
                    planetSpecialTasks.remove(indexToUse);
                    numberOfPlanetSpecialTasks--;
                }
            } else {
                // The index size minus remaining walks forward through the list: with 5 regular
                // tasks, the first pick uses 5 - 5 = 0 and the next uses 5 - 4 = 1. The list is
                // read but never shortened.
                allTasks.add(regularTasks.get(regularTasks.size() - numberOfRegularTasks));
                numberOfRegularTasks--;
            }
        }

        // Store
        setRegularTasks(regularTasks, false);
        setPlanetSpecialTasks(planetSpecialTasks, false);
        setAllTasks(allTasks);
    }

    /**
     * Writes the starting value of every game setting. Each setter syncs as it goes, and the order
     * matters only where a later step reads an earlier one, as stage creation reads the planet.
     */
    static private void createGame(Context context) {

        // Current Item
        setCurrentItem(0);

        // Version
        setGameVersion(2);

        // Game Time
        setGameTimeMillis(0);

        // Muted
        setMuted(false);

        // Tutorial
        setTutorialStep(1);

        // Balance
        setBalance("0");
        setPreviousBalance("0");
        setCrystals(0);

        // Mine Frenzy
        setMultiplier("1");
        setCurrentlyInMineFrenzy(false);
        setMineFrenzyIsUnlocked(false);
        setInstantMineFrenzyIsUnlocked(false);

        // Total Earnings
        setTotalEarnings("0");
        setTotalEarningsLastReset("0");

        // Planet
        setPlanet(1);

        // Rocket Launch
        setRocketLaunchBegun(false);

        // Add A Bit Of Delay
        setTimeUntilNextPopupMillis(ABManager.popupAdDelayMillis());

        // Ads
        setBannerAdsOn(true);
        setInterstitialAdsOn(true);

        // Sessions
        setSessionStartDate(Integer.MAX_VALUE);
        setSessionEndDate(Integer.MAX_VALUE);

        // Video Mine Boost
        setVideoBoostEndTimeMillis(0);

        // Unlock Standard Pick
        for (int i = 0; i < PicksManager.numberOfPicks(); ++i) {
            boolean isStandardPick = i == 0;
            setPickUnlocked(i, isStandardPick);
        }

        // Tasks
        setTask_shareOnFB_completed(false);
        setTask_shareOnTW_completed(false);
        setTask_shareOnIG_completed(false);
        setTask_rateUs_completed(false);
        // These three fields start at -1, a value setPlanet is never given in this file, where
        // planets start at 1. Their getters read 0 only when the key is missing.
        setTask_shareOnFB_completedOnPlanet(-1);
        setTask_shareOnTW_completedOnPlanet(-1);
        setTask_shareOnIG_completedOnPlanet(-1);
        setTotalTapsOnThisPlanet(0);

        // Per Stage Values
        for (int stage = 0; stage < 10; ++stage) {
            setTotalAutominersUpgrades_stage(stage, 0);
            setTotalOresMinedUpgrades_stage(stage, 0);
            setTotalMineTimeUpgrades_stage(stage, 0);
        }

        // Create Stages
        setStagesForCurrentPlanet(context);

        // Done
        sync();
    }

    /**
     * Rebuilds the ten stages for whatever planet() currently holds and replaces the stored stage
     * list, discarding any progress saved on the old Stage objects.
     */
    public static void setStagesForCurrentPlanet(Context context) {
        setStages(createStagesForCurrentPlanet(context));
    }

    /**
     * Builds ten new Stage objects from the current planet's PlanetData, with consecutive stage
     * numbers. Only the first stage is marked unlocked; the rest keep whatever unlock state the
     * Stage constructor gives them.
     */
    static private List<Stage> createStagesForCurrentPlanet(Context context) {

        int currentPlanet = planet();
        PlanetData planetData = PlanetData.getPlanetData(context, currentPlanet);
        // Each planet owns a block of ten stage numbers: planet 1 gives stages 1 to 10, and planet
        // 3 gives (3 - 1) * 10 + 1 = 21, so stages 21 to 30.
        int firstStageNumber = (currentPlanet - 1) * 10 + 1;

        List<Stage> stages = new ArrayList<>();

        for(int i = firstStageNumber; i < (firstStageNumber + 10); i++) {
            Stage stage = new Stage(i, planetData);

            stages.add(stage);

            // On the first pass the list holds only the stage just added, so index 0 is that
            // stage.
            if(i == firstStageNumber) {
                stages.get(0).isUnlocked = true;
            }
        }

        return stages;
    }

    /* Specific Values */

    static public String userMasterCode() {
        String masterCode = sharedManager.sharedPreferences.getString(USER_MASTER_CODE_KEY, null);

        if(masterCode == null) {
            // The code is always a multiple of 20000 below CodeSharing.MaxCode: max is MaxCode
            // divided by 20000, a multiplier is drawn from 0 up to max minus one, and the product
            // is base-36 encoded. For example, a multiplier of 7 encodes 140000.
            long start = 20000L;
            long max = CodeSharing.MaxCode / start;

            Random random = new Random();
            long multipleValue = random.nextInt((int) max);

            masterCode = CodeSharing.base36Encode(start * multipleValue);
            // Synced, so the next request reads the same code back.
            sharedManager.sharedPreferencesEditor.putString(USER_MASTER_CODE_KEY, masterCode);
            sync();
        }

        return  masterCode;
    }

    static public int numberOfAlarms() {
        // This getter is safe to call before load and then reads 0, as do the other getters that
        // check for null.
        return sharedManager != null ? sharedManager.sharedPreferences.getInt(NUMBER_OF_ALARMS_KEY, 0) : 0;
    }
    static public void setNumberOfAlarms(int numberOfAlarms) {
        sharedManager.sharedPreferencesEditor.putInt(NUMBER_OF_ALARMS_KEY, numberOfAlarms);
        sync();
    }

    static public int currentItem() {
        return sharedManager != null ? sharedManager.sharedPreferences.getInt(CURRENT_ITEM_KEY, 0) : 0;
    }
    static public void setCurrentItem(int currentItem) {
        sharedManager.sharedPreferencesEditor.putInt(CURRENT_ITEM_KEY, currentItem);
        sync();
    }

    static public int gameVersion() {
        // A save with no version key reads 1, while createGame writes 2.
        return sharedManager != null ? sharedManager.sharedPreferences.getInt(GAME_VERSION_KEY, 1) : 1;
    }
    static private void setGameVersion(int gameVersion) {
        sharedManager.sharedPreferencesEditor.putInt(GAME_VERSION_KEY, gameVersion);
        sync();
    }

    static public boolean muted() {
        return sharedManager.sharedPreferences.getBoolean(MUTED_KEY, false);
    }
    static public void setMuted(boolean value) {
        sharedManager.sharedPreferencesEditor.putBoolean(MUTED_KEY, value);
        sync();
    }

    static public boolean pickUnlocked(int index) {
        // Each pick has its own key, such as pickUnlocked_0; an index that was never written reads
        // as locked.
        return sharedManager.sharedPreferences.getBoolean(PICK_UNLOCKED_KEY + "_" + index, false);
    }
    static public void setPickUnlocked(int index, boolean pickUnlocked) {
        sharedManager.sharedPreferencesEditor.putBoolean(PICK_UNLOCKED_KEY + "_" + index, pickUnlocked);
        sync();
    }

    static public int planet() {
        // Reads 0 before load or when no game has been saved, which createGameIfNeeded treats as
        // the signal to create a game.
        return sharedManager != null ? sharedManager.sharedPreferences.getInt(PLANET_KEY, 0) : 0;
    }
    static public void setPlanet(int planet) {
        sharedManager.sharedPreferencesEditor.putInt(PLANET_KEY, planet);
        sync();
    }

    static public int autominers_stage_planet(int stage, int planet) {
        // The key holds both indexes in stage-then-planet order, so swapping the arguments reads a
        // different value; a missing key reads 0.
        return sharedManager.sharedPreferences.getInt(AUTOMINERS_STAGE__PLANET_KEY + "_" + stage + "_" + planet, 0);
    }
    static public void setAutominers_stage_planet(int stage, int planet, int autominers) {
        sharedManager.sharedPreferencesEditor.putInt(AUTOMINERS_STAGE__PLANET_KEY + "_" + stage + "_" + planet, autominers);
        sync();
    }

    static public int oresMined_stage_planet(int stage, int planet) {
        return sharedManager.sharedPreferences.getInt(ORES_MINED_STAGE__PLANET_KEY + "_" + stage + "_" + planet, 0);
    }
    static public void setOresMined_stage_planet(int stage, int planet, int oresMined) {
        sharedManager.sharedPreferencesEditor.putInt(ORES_MINED_STAGE__PLANET_KEY + "_" + stage + "_" + planet, oresMined);
        sync();
    }

    static public int mineTime_stage_planet(int stage, int planet) {
        return sharedManager.sharedPreferences.getInt(MINE_TIME_STAGE__PLANET_KEY + "_" + stage + "_" + planet, 0);
    }
    static public void setMineTime_stage_planet(int stage, int planet, int mineTimeSeconds) {
        sharedManager.sharedPreferencesEditor.putInt(MINE_TIME_STAGE__PLANET_KEY + "_" + stage + "_" + planet, mineTimeSeconds);
        sync();
    }

    static public boolean safeToStartTutorial() {
        return sharedManager.sharedPreferences.getBoolean(SAFE_TO_START_TUTORIAL_KEY, false);
    }
    static public void setSafeToStartTutorial(boolean value) {
        sharedManager.sharedPreferencesEditor.putBoolean(SAFE_TO_START_TUTORIAL_KEY, value);
        sync();
    }

    static public boolean hasMathRun() {
        return sharedManager.sharedPreferences.getBoolean(HAS_MATH_RUN_KEY, false);
    }
    static public void setHasMathRun(boolean value) {
        sharedManager.sharedPreferencesEditor.putBoolean(HAS_MATH_RUN_KEY, value);
        sync();
    }

    static public boolean alreadyPromptedVideoThisSession() {
        return sharedManager.sharedPreferences.getBoolean(ALREADY_PROMPTED_VIDEO_THIS_SESSION_KEY, false);
    }
    static public void setAlreadyPromptedVideoThisSession(boolean value) {
        sharedManager.sharedPreferencesEditor.putBoolean(ALREADY_PROMPTED_VIDEO_THIS_SESSION_KEY, value);
        sync();
    }

    static public boolean visitedBefore() {
        return sharedManager.sharedPreferences.getBoolean(VISITED_BEFORE_KEY, false);
    }
    static public void setVisitedBefore(boolean value) {
        sharedManager.sharedPreferencesEditor.putBoolean(VISITED_BEFORE_KEY, value);
        sync();
    }

    static public String lastKnownVersion() {
        return sharedManager.sharedPreferences.getString(LAST_KNOWN_VERSION_KEY, "1");
    }
    static public void setLastKnownVersion(String version) {
        sharedManager.sharedPreferencesEditor.putString(LAST_KNOWN_VERSION_KEY, version);
        sync();
    }

    // Game Played
    static public int totalTapsOnThisPlanet() {
        return sharedManager.sharedPreferences.getInt(TOTAL_TAPS_ON_THIS_PLANET_KEY, 0);
    }
    static public void setTotalTapsOnThisPlanet(int totalTaps) {
        sharedManager.sharedPreferencesEditor.putInt(TOTAL_TAPS_ON_THIS_PLANET_KEY, totalTaps);
        sync();
    }

    // Rocket Launch
    static public boolean rocketLaunchBegun() {
        return sharedManager.sharedPreferences.getBoolean(ROCKET_LAUNCH_BEGUN_KEY, false);
    }
    static public void setRocketLaunchBegun(boolean value) {
        sharedManager.sharedPreferencesEditor.putBoolean(ROCKET_LAUNCH_BEGUN_KEY, value);
        sync();
    }
    static public long rocketLaunchStartTimeMillis() {
        return sharedManager.sharedPreferences.getLong(ROCKET_LAUNCH_START_TIME_KEY, 0);
    }
    static public void setRocketLaunchStartTimeMillis(long value) {
        sharedManager.sharedPreferencesEditor.putLong(ROCKET_LAUNCH_START_TIME_KEY, value);
        sync();
    }
    static public long rocketLaunchOffsetTimeMillis() {
        return sharedManager.sharedPreferences.getLong(ROCKET_LAUNCH_OFFSET_TIME_KEY, 0);
    }
    static public void setRocketLaunchOffsetTimeMillis(long value) {
        sharedManager.sharedPreferencesEditor.putLong(ROCKET_LAUNCH_OFFSET_TIME_KEY, value);
        sync();
    }
    static public long rocketLaunchEndTimeMillis() {
        return sharedManager.sharedPreferences.getLong(ROCKET_LAUNCH_END_TIME_KEY, 0);
    }
    static public void setRocketLaunchEndTimeMillis(long value) {
        sharedManager.sharedPreferencesEditor.putLong(ROCKET_LAUNCH_END_TIME_KEY, value);
        sync();
    }
    static public long rocketLaunchTimeLeftMillis() {
        // The remaining time counts the offset as time already spent. For example, an end of
        // 100000 with game time 40000 and offset 10000 leaves 100000 - 50000 = 50000 ms, and the
        // result goes negative once the end has passed.
        return rocketLaunchEndTimeMillis() - (gameTimeMillis() + rocketLaunchOffsetTimeMillis());
    }

    static public boolean bannerAdsOn() {
        return sharedManager.sharedPreferences.getBoolean(BANNER_ADS_ON_KEY, false);
    }
    static public void setBannerAdsOn(boolean value) {
        sharedManager.sharedPreferencesEditor.putBoolean(BANNER_ADS_ON_KEY, value);
        sync();
    }

    static public boolean interstitialAdsOn() {
        return sharedManager.sharedPreferences.getBoolean(INTERSTITIAL_ADS_ON_KEY, false);
    }
    static public void setInterstitialAdsOn(boolean value) {
        sharedManager.sharedPreferencesEditor.putBoolean(INTERSTITIAL_ADS_ON_KEY, value);
        sync();
    }

    static public boolean isProcessingOfflineAutominers() {
        return sharedManager.sharedPreferences.getBoolean(IS_PROCESSING_OFFLINE_AUTOMINERS_KEY, false);
    }
    static public void setIsProcessingOfflineAutominers(boolean value) {
        sharedManager.sharedPreferencesEditor.putBoolean(IS_PROCESSING_OFFLINE_AUTOMINERS_KEY, value);
        sync();
    }

    // Session Dates
    static public int sessionStartDate() {
        return sharedManager.sharedPreferences.getInt(SESSION_START_DATE_KEY, 0);
    }
    static public void setSessionStartDate(int sessionStartDate) {
        sharedManager.sharedPreferencesEditor.putInt(SESSION_START_DATE_KEY, sessionStartDate);
        sync();
    }

    static public int sessionEndDate() {
        return sharedManager.sharedPreferences.getInt(SESSION_END_DATE_KEY, 0);
    }
    static public void setSessionEndDate(int sessionEndDate) {
        sharedManager.sharedPreferencesEditor.putInt(SESSION_END_DATE_KEY, sessionEndDate);
        sync();
    }

    static public boolean beingMined_stage(int stage) {
        return sharedManager.sharedPreferences.getBoolean(BEING_MINED__STAGE_KEY + "_" + stage, false);
    }
    static public void setBeingMined_stage(int stage, boolean value) {
        sharedManager.sharedPreferencesEditor.putBoolean(BEING_MINED__STAGE_KEY + "_" + stage, value);
        sync();
    }

    static public long timeUntilNextPopupMillis() {
        return sharedManager.sharedPreferences.getLong(TIME_UNTIL_NEXT_POPUP_MILLIS_KEY, 0);
    }
    static public void setTimeUntilNextPopupMillis(long timeUntilNextPopup) {
        sharedManager.sharedPreferencesEditor.putLong(TIME_UNTIL_NEXT_POPUP_MILLIS_KEY, timeUntilNextPopup);
        sync();
    }

    static public long videoBoostEndTimeMillis() {
        return sharedManager.sharedPreferences.getLong(VIDEO_BOOST_END_TIME_KEY, 0);
    }
    static public void setVideoBoostEndTimeMillis(long videoBoostEndTime) {
        sharedManager.sharedPreferencesEditor.putLong(VIDEO_BOOST_END_TIME_KEY, videoBoostEndTime);
        sync();
    }
    static public long videoBoostTimeLeftMillis() {
        // This is measured against stored game time, not the wall clock. After createGame sets the
        // end to 0, it is zero or negative for any game time at or after zero.
        return videoBoostEndTimeMillis() - gameTimeMillis();
    }

    static public boolean hasCompletedTutorial() {
        // A missing tutorial key reads 0, so a save with no key counts as having finished the
        // tutorial.
        return tutorialStep() == 0;
    }
    static public void setHasCompletedTutorial() {
        // Step 0 is reserved for "finished", so real tutorial steps must start at 1, as createGame
        // does.
        setTutorialStep(0);
    }

    static public int tutorialStep() {
        return sharedManager.sharedPreferences.getInt(TUTORIAL_STEP_KEY, 0);
    }
    static public void setTutorialStep(int tutorialPosition) {
        sharedManager.sharedPreferencesEditor.putInt(TUTORIAL_STEP_KEY, tutorialPosition);
        sync();
    }

    static public String balance() {
        return sharedManager.sharedPreferences.getString(BALANCE_KEY, "0");
    }
    static public void setBalance(String balance) {
        sharedManager.sharedPreferencesEditor.putString(BALANCE_KEY, balance);
        sync();
    }

    static public String previousBalance() {
        return sharedManager.sharedPreferences.getString(PREVIOUS_BALANCE_KEY, "0");
    }
    static public void setPreviousBalance(String previousBalance) {
        sharedManager.sharedPreferencesEditor.putString(PREVIOUS_BALANCE_KEY, previousBalance);
        sync();
    }

    static public long crystals() {
        return sharedManager.sharedPreferences.getLong(CRYSTALS_KEY, 0);
    }
    static public void setCrystals(long crystals) {
        sharedManager.sharedPreferencesEditor.putLong(CRYSTALS_KEY, crystals);
        sync();
    }

    static public String multiplier() {
        return sharedManager.sharedPreferences.getString(MULTIPLIER_KEY, "1");
    }
    static public void setMultiplier(String multiplier) {
        sharedManager.sharedPreferencesEditor.putString(MULTIPLIER_KEY, multiplier);
        sync();
    }

    static public String totalEarnings() {
        return sharedManager.sharedPreferences.getString(TOTAL_EARNINGS_KEY, "");
    }
    static public void setTotalEarnings(String totalEarnings) {
        sharedManager.sharedPreferencesEditor.putString(TOTAL_EARNINGS_KEY, totalEarnings);
        sync();
    }

    static public String totalEarningsLastReset() {
        return sharedManager.sharedPreferences.getString(TOTAL_EARNINGS_LAST_RESET_KEY, "0");
    }
    static public void setTotalEarningsLastReset(String totalEarningsLastReset) {
        sharedManager.sharedPreferencesEditor.putString(TOTAL_EARNINGS_LAST_RESET_KEY, totalEarningsLastReset);
        sync();
    }

    static public long gameTimeMillis() {
        return sharedManager.sharedPreferences.getLong(GAME_TIME_KEY, 0);
    }
    static public void setGameTimeMillis(long gameTimeMillis) {
        setGameTimeMillis(gameTimeMillis, true);
    }
    /**
     * With sync false, the new time stays pending in the editor and gameTimeMillis keeps returning
     * the old value until some later sync applies it.
     */
    static public void setGameTimeMillis(long gameTimeMillis, boolean sync) {
        sharedManager.sharedPreferencesEditor.putLong(GAME_TIME_KEY, gameTimeMillis);
        if (sync) {
            sync();
        }
    }

    static public boolean task_shareOnFB_completed() {
        return sharedManager.sharedPreferences.getBoolean(TASK_SHARE_ON_F_B__COMPLETED_KEY, false);
    }
    static public void setTask_shareOnFB_completed(boolean task_shareOnFB_completed) {
        sharedManager.sharedPreferencesEditor.putBoolean(TASK_SHARE_ON_F_B__COMPLETED_KEY, task_shareOnFB_completed);
        sync();
    }

    static public boolean task_shareOnTW_completed() {
        return sharedManager.sharedPreferences.getBoolean(TASK_SHARE_ON_T_W__COMPLETED_KEY, false);
    }
    static public void setTask_shareOnTW_completed(boolean task_shareOnTW_completed) {
        sharedManager.sharedPreferencesEditor.putBoolean(TASK_SHARE_ON_T_W__COMPLETED_KEY, task_shareOnTW_completed);
        sync();
    }

    static public boolean task_shareOnIG_completed() {
        return sharedManager.sharedPreferences.getBoolean(TASK_SHARE_ON_I_G__COMPLETED_KEY, false);
    }
    static public void setTask_shareOnIG_completed(boolean task_shareOnIG_completed) {
        sharedManager.sharedPreferencesEditor.putBoolean(TASK_SHARE_ON_I_G__COMPLETED_KEY, task_shareOnIG_completed);
        sync();
    }

    static public boolean task_likeOnFB_completed() {
        return sharedManager.sharedPreferences.getBoolean(TASK_LIKE_ON_F_B__COMPLETED_KEY, false);
    }
    static public void setTask_likeOnFB_completed(boolean task_likeOnFB_completed) {
        sharedManager.sharedPreferencesEditor.putBoolean(TASK_LIKE_ON_F_B__COMPLETED_KEY, task_likeOnFB_completed);
        sync();
    }

    static public boolean task_followOnTW_completed() {
        return sharedManager.sharedPreferences.getBoolean(TASK_FOLLOW_ON_T_W__COMPLETED_KEY, false);
    }
    static public void setTask_followOnTW_completed(boolean task_followOnTW_completed) {
        sharedManager.sharedPreferencesEditor.putBoolean(TASK_FOLLOW_ON_T_W__COMPLETED_KEY, task_followOnTW_completed);
        sync();
    }

    static public boolean task_followOnIG_completed() {
        return sharedManager.sharedPreferences.getBoolean(TASK_FOLLOW_ON_I_G__COMPLETED_KEY, false);
    }
    static public void setTask_followOnIG_completed(boolean task_followOnIG_completed) {
        sharedManager.sharedPreferencesEditor.putBoolean(TASK_FOLLOW_ON_I_G__COMPLETED_KEY, task_followOnIG_completed);
        sync();
    }

    static public boolean task_rateUs_completed() {
        return sharedManager.sharedPreferences.getBoolean(TASK_RATE_US__COMPLETED_KEY, false);
    }
    static public void setTask_rateUs_completed(boolean task_rateUs_completed) {
        sharedManager.sharedPreferencesEditor.putBoolean(TASK_RATE_US__COMPLETED_KEY, task_rateUs_completed);
        sync();
    }

    static public int task_shareOnFB_completedOnPlanet() {
        return sharedManager.sharedPreferences.getInt(TASK_SHARE_ON_F_B_COMPLETED_ON_PLANET_KEY, 0);
    }
    static public void setTask_shareOnFB_completedOnPlanet(int task_shareOnFB_completedOnPlanet) {
        sharedManager.sharedPreferencesEditor.putInt(TASK_SHARE_ON_F_B_COMPLETED_ON_PLANET_KEY, task_shareOnFB_completedOnPlanet);
        sync();
    }

    static public int task_shareOnTW_completedOnPlanet() {
        return sharedManager.sharedPreferences.getInt(TASK_SHARE_ON_T_W_COMPLETED_ON_PLANET_KEY, 0);
    }
    static public void setTask_shareOnTW_completedOnPlanet(int task_shareOnTW_completedOnPlanet) {
        sharedManager.sharedPreferencesEditor.putInt(TASK_SHARE_ON_T_W_COMPLETED_ON_PLANET_KEY, task_shareOnTW_completedOnPlanet);
        sync();
    }

    static public int task_shareOnIG_completedOnPlanet() {
        return sharedManager.sharedPreferences.getInt(TASK_SHARE_ON_I_G_COMPLETED_ON_PLANET_KEY, 0);
    }
    static public void setTask_shareOnIG_completedOnPlanet(int task_shareOnIG_completedOnPlanet) {
        sharedManager.sharedPreferencesEditor.putInt(TASK_SHARE_ON_I_G_COMPLETED_ON_PLANET_KEY, task_shareOnIG_completedOnPlanet);
        sync();
    }

    static public String coinsPerSecond_stage(int stage) {
        return sharedManager.sharedPreferences.getString(COINS_PER_SECOND__STAGE_KEY + "_" + stage, "0");
    }
    static public void setCoinsPerSecond_stage(int stage, String coinsPerSecond) {
        sharedManager.sharedPreferencesEditor.putString(COINS_PER_SECOND__STAGE_KEY + "_" + stage, coinsPerSecond);
        sync();
    }

    static public int totalAutominersUpgrades_stage(int stage) {
        return sharedManager.sharedPreferences.getInt(TOTAL_AUTOMINERS_UPGRADES__STAGE_KEY + "_" + stage, 0);
    }
    static public void setTotalAutominersUpgrades_stage(int stage, int total) {
        sharedManager.sharedPreferencesEditor.putInt(TOTAL_AUTOMINERS_UPGRADES__STAGE_KEY + "_" + stage, total);
        sync();
    }

    static public int totalOresMinedUpgrades_stage(int stage) {
        return sharedManager.sharedPreferences.getInt(TOTAL_ORES_MINED_UPGRADES__STAGE_KEY + "_" + stage, 0);
    }
    static public void setTotalOresMinedUpgrades_stage(int stage, int total) {
        sharedManager.sharedPreferencesEditor.putInt(TOTAL_ORES_MINED_UPGRADES__STAGE_KEY + "_" + stage, total);
        sync();
    }

    static public int totalMineTimeUpgrades_stage(int stage) {
        return sharedManager.sharedPreferences.getInt(TOTAL_MINE_TIME_UPGRADES__STAGE_KEY + "_" + stage, 0);
    }
    static public void setTotalMineTimeUpgrades_stage(int stage, int total) {
        sharedManager.sharedPreferencesEditor.putInt(TOTAL_MINE_TIME_UPGRADES__STAGE_KEY + "_" + stage, total);
        sync();
    }

    static public boolean pushNotificationsOn() {
        return sharedManager.sharedPreferences.getBoolean(PUSH_NOTIFICATIONS_ON_KEY, false);
    }
    static public void setPushNotificationsOn(boolean value) {
        sharedManager.sharedPreferencesEditor.putBoolean(PUSH_NOTIFICATIONS_ON_KEY, value);
        sync();
    }

    static public long millisUntilMineFrenzy() {
        return sharedManager.sharedPreferences.getLong(MILLIS_UNTIL_MINE_FRENZY, 0);
    }
    static public void setMillisUntilMineFrenzy(long millisUntilMineFrenzy) {
        setMillisUntilMineFrenzy(millisUntilMineFrenzy, true);
    }
    /**
     * The false flag works as it does for game time: the value is only visible to
     * millisUntilMineFrenzy after the next sync.
     */
    static public void setMillisUntilMineFrenzy(long millisUntilMineFrenzy, boolean sync) {
        sharedManager.sharedPreferencesEditor.putLong(MILLIS_UNTIL_MINE_FRENZY, millisUntilMineFrenzy);
        if (sync) {
            sync();
        }
    }

    static public boolean currentlyInMineFrenzy() {
        return sharedManager.sharedPreferences.getBoolean(CURRENTLY_IN_MINE_FRENZY_KEY, false);
    }
    static public void setCurrentlyInMineFrenzy(boolean currentlyInMineFrenzy) {
        sharedManager.sharedPreferencesEditor.putBoolean(CURRENTLY_IN_MINE_FRENZY_KEY, currentlyInMineFrenzy);
        sync();
    }

    static public boolean mineFrenzyIsUnlocked() {
        return sharedManager.sharedPreferences.getBoolean(MINE_FRENZY_IS_UNLOCKED, false);
    }
    static public void setMineFrenzyIsUnlocked(boolean mineFrenzyIsUnlocked) {
        sharedManager.sharedPreferencesEditor.putBoolean(MINE_FRENZY_IS_UNLOCKED, mineFrenzyIsUnlocked);
        sync();
    }

    static public boolean instantMineFrenzyIsUnlocked() {
        return sharedManager.sharedPreferences.getBoolean(INSTANT_MINE_FRENZY_IS_UNLOCKED_KEY, false);
    }
    static public void setInstantMineFrenzyIsUnlocked(boolean instantMineFrenzyIsUnlocked) {
        sharedManager.sharedPreferencesEditor.putBoolean(INSTANT_MINE_FRENZY_IS_UNLOCKED_KEY, instantMineFrenzyIsUnlocked);
        sync();
    }

    static public boolean areAllUpgradesAvailableOnStageOne() {
        return sharedManager.sharedPreferences.getBoolean(ARE_ALL_UPGRADES_AVAILABLE_ON_STAGE_ONE_KEY, false);
    }
    static public void setAreAllUpgradesAvailableOnStageOne(boolean areAllUpgradesAvailableOnStageOne) {
        sharedManager.sharedPreferencesEditor.putBoolean(ARE_ALL_UPGRADES_AVAILABLE_ON_STAGE_ONE_KEY, areAllUpgradesAvailableOnStageOne);
        sync();
    }

    static public int mineStartTime_stage(int stage) {
        return sharedManager.sharedPreferences.getInt(MINE_START_TIME__STAGE_KEY + "_" + stage, 0);
    }
    static public void setMineStartTime_stage(int stage, int startTime) {
        sharedManager.sharedPreferencesEditor.putInt(MINE_START_TIME__STAGE_KEY + "_" + stage, startTime);
        sync();
    }

    static public int mineFinishTime_stage(int stage) {
        return sharedManager.sharedPreferences.getInt(MINE_FINISH_TIME__STAGE_KEY + "_" + stage, 0);
    }
    static public void setMineFinishTime_stage(int stage, int finishTime) {
        sharedManager.sharedPreferencesEditor.putInt(MINE_FINISH_TIME__STAGE_KEY + "_" + stage, finishTime);
        sync();
    }

    static public int mineOffsetTime_stage(int stage) {
        return sharedManager.sharedPreferences.getInt(MINE_OFFSET_TIME__STAGE_KEY + "_" + stage, 0);
    }
    static public void setMineOffsetTime_stage(int stage, int offsetTime) {
        sharedManager.sharedPreferencesEditor.putInt(MINE_OFFSET_TIME__STAGE_KEY + "_" + stage, offsetTime);
        sync();
    }

    static public String payoutAmountTrueValueWithNoMultiplierOrFrenzyForLastStageBeforeSpaceshipLaunch() {
        return sharedManager.sharedPreferences.getString(PAYOUT_AMOUNT_TRUE_VALUE_WITH_NO_MULTIPLIER_OR_FRENZY_FOR_LAST_STAGE_BEFORE_SPACESHIP_LAUNCH_KEY, "0");
    }
    static public void setPayoutAmountTrueValueWithNoMultiplierOrFrenzyForLastStageBeforeSpaceshipLaunch(String payoutAmountTrueValueWithNoMultiplierOrFrenzyForLastStageBeforeSpaceshipLaunch) {
        sharedManager.sharedPreferencesEditor.putString(PAYOUT_AMOUNT_TRUE_VALUE_WITH_NO_MULTIPLIER_OR_FRENZY_FOR_LAST_STAGE_BEFORE_SPACESHIP_LAUNCH_KEY, payoutAmountTrueValueWithNoMultiplierOrFrenzyForLastStageBeforeSpaceshipLaunch);
        sync();
    }

    static public boolean miniGameBeat_stage(int stage) {
        return sharedManager.sharedPreferences.getBoolean(MINI_GAME_BEAT__STAGE_KEY + "_" + stage, false);
    }
    static public void setMiniGameBeat_stage(int stage, boolean miniGameBeat) {
        sharedManager.sharedPreferencesEditor.putBoolean(MINI_GAME_BEAT__STAGE_KEY + "_" + stage, miniGameBeat);
        sync();
    }

    static public String lastDateNewsWasSeen() {
        return sharedManager.sharedPreferences.getString(LAST_DATE_NEWS_WAS_SEEN_KEY, "");
    }
    static public void setLastDateNewsWasSeen(String lastDateNewsWasSeen) {
        sharedManager.sharedPreferencesEditor.putString(LAST_DATE_NEWS_WAS_SEEN_KEY, lastDateNewsWasSeen);
        sync();
    }

    static public boolean loadServerVariablesSucceeded() {
        return sharedManager.sharedPreferences.getBoolean(LOAD_SERVER_VARIABLES_SUCCEEDED_KEY, false);
    }
    static public void setLoadServerVariablesSucceeded(boolean didSucceed) {
        sharedManager.sharedPreferencesEditor.putBoolean(LOAD_SERVER_VARIABLES_SUCCEEDED_KEY, didSucceed);
        sync();
    }

    static public String previousRateFromLastStageOf_planet(int planet) {
        return sharedManager.sharedPreferences.getString(PREVIOUS_RATE_FROM_LAST_STAGE_OF__PLANET_KEY + "_" + planet, "0");
    }
    static public void setPreviousRateFromLastStageOf_planet(int planet, String previousRateFromLastStage) {
        sharedManager.sharedPreferencesEditor.putString(PREVIOUS_RATE_FROM_LAST_STAGE_OF__PLANET_KEY + "_" + planet, previousRateFromLastStage);
        sync();
    }

    static public boolean wasLastMiniGameAdRevmob() {
        return sharedManager.sharedPreferences.getBoolean(WAS_LAST_MINI_GAME_AD_REVMOB_KEY, false);
    }
    static public void setWasLastMiniGameAdRevmob(boolean wasLastMiniGameAdRevmob) {
        sharedManager.sharedPreferencesEditor.putBoolean(WAS_LAST_MINI_GAME_AD_REVMOB_KEY, wasLastMiniGameAdRevmob);
        sync();
    }

    // All Tasks

    static public List<Task> allTasks() {
        // Gson builds a new list and new Task objects on every call, so changing the result does
        // not change what is stored until the list is passed to setAllTasks.
        Gson g = new Gson();
        String jsonString = sharedManager.sharedPreferences.getString(ALL_TASKS_KEY, "[]");

        Type listType = new TypeToken<List<Task>>(){}.getType();
        // A missing key reads as "[]" and deserializes to an empty list.
        return g.fromJson(jsonString, listType);
    }
    static public void setAllTasks(List<Task> tasks) {
        setAllTasks(tasks, true);
    }
    /**
     * The whole list is serialized and replaces the stored JSON, so saving a subset drops the
     * tasks left out.
     */
    static public void setAllTasks(List<Task> tasks, boolean performSync) {
        Gson g = new Gson();
        String jsonString = g.toJson(tasks);

        sharedManager.sharedPreferencesEditor.putString(ALL_TASKS_KEY, jsonString);

        if (performSync) {
            sync();
        }
    }

    // One Time Special Tasks

    static public List<Task> oneTimeSpecialTasks() {
        // The result is a new deserialized copy, so createTasksForCurrentPlanet can remove items
        // from it without changing the stored list.
        Gson g = new Gson();
        String jsonString = sharedManager.sharedPreferences.getString(ONE_TIME_SPECIAL_TASKS, "[]");

        Type listType = new TypeToken<List<Task>>(){}.getType();
        return g.fromJson(jsonString, listType);
    }
    static public void setOneTimeSpecialTasks(List<Task> tasks) {
        setOneTimeSpecialTasks(tasks, true);
    }
    /**
     * Like the other list setters, the stored JSON is replaced as a whole, and the flag decides
     * whether the write is applied now or with a later sync.
     */
    static public void setOneTimeSpecialTasks(List<Task> tasks, boolean sync) {
        Gson g = new Gson();
        String jsonString = g.toJson(tasks);

        sharedManager.sharedPreferencesEditor.putString(ONE_TIME_SPECIAL_TASKS, jsonString);

        if (sync) {
            sync();
        }
    }

    // Planet Special Tasks

    static public List<Task> planetSpecialTasks() {
        // Like the other list getters, each call returns a fresh copy built from the stored JSON.
        Gson g = new Gson();
        String jsonString = sharedManager.sharedPreferences.getString(PLANET_SPECIAL_TASKS, "[]");

        Type listType = new TypeToken<List<Task>>(){}.getType();
        return g.fromJson(jsonString, listType);
    }
    static public void setPlanetSpecialTasks(List<Task> tasks) {
        setPlanetSpecialTasks(tasks, true);
    }
    static public void setPlanetSpecialTasks(List<Task> tasks, boolean sync) {
        Gson g = new Gson();
        String jsonString = g.toJson(tasks);

        sharedManager.sharedPreferencesEditor.putString(PLANET_SPECIAL_TASKS, jsonString);

        if (sync) {
            sync();
        }
    }

    // Regular Tasks

    static public List<Task> regularTasks() {
        // Like the other list getters, each call returns a fresh copy built from the stored JSON.
        Gson g = new Gson();
        String jsonString = sharedManager.sharedPreferences.getString(REGULAR_TASKS, "[]");

        Type listType = new TypeToken<List<Task>>(){}.getType();
        return g.fromJson(jsonString, listType);
    }
    static public void setRegularTasks(List<Task> tasks) {
        setRegularTasks(tasks, true);
    }
    static public void setRegularTasks(List<Task> tasks, boolean sync) {
        Gson g = new Gson();
        String jsonString = g.toJson(tasks);

        sharedManager.sharedPreferencesEditor.putString(REGULAR_TASKS, jsonString);

        if (sync) {
            sync();
        }
    }

    // Stages

    static public List<Stage> stages() {
        // Stage objects, including their isUnlocked field, come back from the JSON written by
        // setStages; a missing key gives an empty list.
        Gson g = new Gson();
        String jsonString = sharedManager.sharedPreferences.getString(STAGES, "[]");

        Type listType = new TypeToken<List<Stage>>(){}.getType();
        return g.fromJson(jsonString, listType);
    }

    static public void setStages(List<Stage> stages) {
        setStages(stages, true);
    }

    /**
     * The full stage list replaces the stored one. With sync false, stages() keeps returning the
     * previous list until a later sync.
     */
    static public void setStages(List<Stage> stages, boolean sync) {
        Gson g = new Gson();
        String jsonString = g.toJson(stages);

        sharedManager.sharedPreferencesEditor.putString(STAGES, jsonString);

        if (sync) {
            sync();
        }
    }
}
