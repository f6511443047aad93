/*
 * Drives one page of a mining game: a tappable rock that pays coins, a locked stage that shows its
 * unlock price, or a spaceship that counts down to a launch. setup inflates the layout and caches
 * its views. setStage then picks one of those three layouts, and the owner calls update with
 * elapsed milliseconds, handleOnTapUp with taps, and the purchase methods to apply bought
 * upgrades. Mining progress, autominer runs, payouts and frenzy state are read from Stage,
 * StorageManager and ABManager and pushed into the views. Coin awards, upgrade clicks and tutorial
 * prompts go out through the IStageLayout listener. The active flag, set by the current-item
 * lifecycle methods, gates frenzy updates, animated bar updates, coin tosses and the rock shake.
 */
package com.rendavex.minimine.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.AnimationUtilities;
import com.rendavex.minimine.helpers.ColorFilterUtilities;
import com.rendavex.minimine.helpers.Colors;
import com.rendavex.minimine.helpers.GameUtilities;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.PlanetData;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.ABManager;
import com.rendavex.minimine.singletons.PlanetsManager;
import com.rendavex.minimine.singletons.StorageManager;
import com.rendavex.minimine.views.AutominerImageView;
import com.rendavex.minimine.views.CoinImageView;
import com.rendavex.minimine.views.ISuperConstraintLayout;
import com.rendavex.minimine.views.SuperConstraintLayout;

import java.math.BigDecimal;
import java.util.Random;

/**
 * Receives callbacks from its two spaceship SuperConstraintLayouts and from the three
 * UpgradeLayouts' upgrade buttons, and forwards the upgrade clicks to the IStageLayout listener.
 */
public class StageLayout extends LinearLayout implements ISuperConstraintLayout, IUpgradeLayout {
    /**
     * Guide percents for the top guideline with upgrades shown (-0.5) and hidden (0). The bottom
     * guideline always sits GuidelineDifference below it, so showing gives top -0.5 and bottom
     * 1.0, and hiding gives top 0 and bottom 1.5. The content moves up by half its height without
     * changing size.
     */
    static final float MinimumTopGuidelineValue = -0.5f;
    static final float MaximumTopGuidelineValue = 0f;
    static final float GuidelineDifference = 1.5f;
    /**
     * Height of the spaceship's bob, as a guide-percent offset applied to both spaceship
     * guidelines together.
     */
    static final float SpaceshipGuidelinePercentDelta = 0.05f;
    /**
     * In seconds. showUpgrades multiplies it by 1000 for its delayed callback, and the mine time
     * bar uses it for its fill animation.
     */
    private static final float UpgradesAnimationDuration = 0.3f;
    private static final Random random = new Random();
    /**
     * The second tutorial step advances only when the balance is strictly greater than this, so a
     * balance of exactly 6 does not advance it.
     */
    private static final BigDecimal TutorialStep2CoinThreshold = new BigDecimal("6");

    private ConstraintLayout layout;

    private ConstraintLayout containerLayout;

    private ConstraintLayout mainLayout;
    private ConstraintLayout mainLayoutTopLayout;

    private View topDropView;
    private ImageView topDropImageView;

    private ConstraintLayout stageSelectConstraintLayout;

    private TextView upgradesPointerTextView;

    private ImageView bottomDropImageView;
    private View bottomDropFillerView;
    private TextView stageNameTextView;
    private TextView incomeTextView;

    private Guideline topGuideline;
    private Guideline bottomGuideline;

    private ImageView rockImageView;
    private ImageView rockBaseImageView;

    private ConstraintLayout unlockTextConstraintLayout;

    private TextView tapToUnlockTextView;
    private TextView unlockCostTextView;
    private TextView sacrificeTextView;

    private LinearLayout belowRockLayout;

    private TextView timeUntilMiningFrenzyTextView;
    private TextView miningFrenzyTimeLeftTextView;
    private ConstraintLayout miningFrenzyConstraintLayout;
    private Guideline miningFrenzyBarGuideline;
    private ConstraintLayout miningFrenzyBarConstraintLayout;
    private View miningFrenzyBar;
    /**
     * Last frenzy state painted onto the views; setDisplayingForMineFrenzy compares against it so
     * it only repaints on a change.
     */
    private boolean displayingForMineFrenzy;

    private ConstraintLayout mineTimeConstraintLayout;
    private Guideline mineTimeBarGuideline;
    private View mineTimeBar;
    private TextView mineTimeTextView;
    private View mineTimeBarOverlay;

    private AutominerImageView autominer1ImageView;
    private AutominerImageView autominer2ImageView;
    private AutominerImageView autominer3ImageView;
    private AutominerImageView autominer4ImageView;
    /**
     * Filled in positionAutominerImageViews in left, right, upper-left, upper-right order; index i
     * runs once the stage has more than i autominers.
     */
    private AutominerImageView[] autominerImageViews;

    private ImageView spaceshipImageView;
    private Guideline spaceshipTopGuideline;
    /**
     * Saved from the XML at setup so each bob cycle restarts from the same place instead of
     * drifting.
     */
    private float spaceshipTopGuidelineInitialGuidePercent;

    private Guideline spaceshipBottomGuideline;
    private float spaceshipBottomGuidelineInitialGuidePercent;

    private LinearLayout spaceshipBottomLayout;
    private LinearLayout spaceshipSpeedUpLayout;

    private TextView spaceshipTimeLeftTextView;
    private TextView spaceshipDisclaimerTextView;

    private SuperConstraintLayout spaceshipSpeedUpConstraintLayout;
    private TextView spaceshipSpeedUpTitleTextView;
    private TextView spaceshipSpeedUpCostTextView;
    private SuperConstraintLayout spaceshipInstantCountdownConstraintLayout;
    private TextView spaceshipInstantCountdownTitleTextView;
    private TextView spaceshipInstantCountdownCostTextView;

    // Buy With buttons
    private ImageButton spaceshipBuyWithCoinsButton;
    private ImageButton spaceshipBuyWithCrystalsButton;

    private ConstraintLayout availableUpgradesConstraintLayout;
    /**
     * Number of the three upgrades that can be bought right now, 0 to 3. handleRockTapped compares
     * it with 3 during tutorial steps 5 and 6.
     */
    private int availableUpgradesCount;
    private ConstraintLayout availableUpgradesCountConstraintLayout;
    private ConstraintLayout availableUpgradesCountSubConstraintLayout;
    private TextView availableUpgradesCountTextView;

    private TextView currentAutominerCountTextView;
    private int currentAutominerCount;

    private TextView currentOresMinedCountTextView;
    private int currentOresMinedCount;

    private TextView currentMineTimeTextView;

    private ConstraintLayout upgradesLayout;

    private UpgradeLayout autominersUpgradeLayout;
    private UpgradeLayout oresMinedUpgradeLayout;
    private UpgradeLayout mineTimeUpgradeLayout;

    private View upgradesLine1;
    private View upgradesLine2;

    /**
     * While true, canShowStageSelect returns false, so the pointer text and the stage select are
     * not offered together.
     */
    private boolean showUpgradePointerText;

    private Stage stage;
    private Stage sacrificeStage;

    /**
     * Autominer periods already applied since the stage last started mining.
     * handleJustStartedMining resets it, and runAutominersIfNeeded compares it with the elapsed
     * periods.
     */
    private long timesRunAutominers;

    /**
     * Each animator field is null whenever no animation of that kind is running. Code clears the
     * field before calling cancel, so the end listeners, which check for null, do not chain a
     * follow-up animation.
     */
    private ValueAnimator rockImageViewAnimator;
    private ValueAnimator mineTimeBarGuidelineAnimator;
    private ValueAnimator spaceshipAnimator;

    private boolean currentlyShowingPayoutPerSecond;

    /**
     * Used without a null check in the tap, upgrade, tutorial and spaceship button paths, so it
     * must be assigned before the page can take input.
     */
    public IStageLayout listener;

    /**
     * True only between onWillBecomeCurrentItem and onDidStopBeingCurrentItem.
     */
    private boolean active;

    /**
     * Set by layoutForSpaceship while a launch is under way, and handed to the listener by the two
     * buy buttons.
     */
    private BigDecimal spaceshipSpeedUpCoinsCost;
    private int spaceshipInstantCountdownCrystalsCost;

    private LoadingOverlayLayout loadingOverlayLayout;

    private DecelerateInterpolator decelerateInterpolator;

    /**
     * Hit area around the rock in the coordinates of layout. It is built on the first tap and then
     * reused.
     */
    private Rect rockTapRect;

    private Rect rockTapUpgradesShowingRect;

    public StageLayout(Context context) {
        super(context);
        // Shared by the upgrade panel's guideline animations.
        decelerateInterpolator = new DecelerateInterpolator();
        setup(context);
    }

    public StageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        decelerateInterpolator = new DecelerateInterpolator();
        setup(context);
    }

    /**
     * Runs from both constructors. It inflates stage_layout into this view, caches every child the
     * class uses, wires the click listeners and schedules autominer placement. Later methods
     * assume all these fields are non-null.
     */
    private void setup(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.stage_layout, this, true);

        // The inflated root is the first child because inflate attached it to this LinearLayout;
        // the loading overlay is later added on top of it.
        layout = (ConstraintLayout) getChildAt(0);

        containerLayout = findViewById(R.id.stage_container_layout);

        mainLayout = findViewById(R.id.stage_main_layout);

        mainLayoutTopLayout = findViewById(R.id.stage_main_layout_top_layout);

        topDropView = findViewById(R.id.stage_layout_topdrop_view);
        topDropImageView = findViewById(R.id.stage_layout_topdrop_image_view);

        stageSelectConstraintLayout = findViewById(R.id.stage_layout_stage_select_constraint_layout);

        upgradesPointerTextView = findViewById(R.id.stage_layout_upgrades_pointer_text_view);

        bottomDropImageView = findViewById(R.id.stage_layout_bottomdrop_image_view);
        bottomDropFillerView = findViewById(R.id.stage_layout_bottomdrop_filler_view);

        stageNameTextView = findViewById(R.id.stage_layout_stage_name_text_view);

        incomeTextView = findViewById(R.id.stage_layout_income_text_view);

        topGuideline = findViewById(R.id.stage_layout_top_guideline);
        bottomGuideline = findViewById(R.id.stage_layout_bottom_guideline);

        rockImageView = findViewById(R.id.stage_layout_rock_image_view);
        rockBaseImageView = findViewById(R.id.stage_layout_rock_base_image_view);

        unlockTextConstraintLayout = findViewById(R.id.stage_unlock_text_layout);

        tapToUnlockTextView = findViewById(R.id.stage_layout_tap_to_unlock_text_view);
        unlockCostTextView = findViewById(R.id.stage_layout_unlock_cost_text_view);
        sacrificeTextView = findViewById(R.id.stage_layout_sacrifice_text_view);

        belowRockLayout = findViewById(R.id.stage_layout_below_rock_layout);

        timeUntilMiningFrenzyTextView = findViewById(R.id.stage_layout_time_until_mining_frenzy_text_view);
        miningFrenzyTimeLeftTextView = findViewById(R.id.stage_layout_mining_frenzy_time_left_text_view);

        miningFrenzyConstraintLayout = findViewById(R.id.stage_layout_mining_frenzy_constraint_layout);
        miningFrenzyBarGuideline = findViewById(R.id.stage_layout_mining_frenzy_bar_guideline);
        miningFrenzyBarConstraintLayout = findViewById(R.id.stage_layout_mining_frenzy_bar_constraint_layout);
        miningFrenzyBar = findViewById(R.id.stage_layout_mining_frenzy_bar);

        mineTimeConstraintLayout = findViewById(R.id.stage_layout_mine_time_constraint_layout);
        mineTimeBarGuideline = findViewById(R.id.stage_layout_mine_time_bar_guideline);
        mineTimeBar = findViewById(R.id.stage_layout_mine_time_bar);
        mineTimeTextView = findViewById(R.id.stage_layout_mine_time_text_view);
        mineTimeBarOverlay = findViewById(R.id.stage_layout_mine_time_bar_overlay);

        autominer1ImageView = findViewById(R.id.stage_layout_autominer1_image_view);
        autominer2ImageView = findViewById(R.id.stage_layout_autominer2_image_view);
        autominer3ImageView = findViewById(R.id.stage_layout_autominer3_image_view);
        autominer4ImageView = findViewById(R.id.stage_layout_autominer4_image_view);

        spaceshipImageView = findViewById(R.id.stage_layout_spaceship_image_view);

        spaceshipTopGuideline = findViewById(R.id.stage_layout_spaceship_top_guideline);
        spaceshipBottomGuideline = findViewById(R.id.stage_layout_spaceship_bottom_guideline);

        spaceshipTopGuidelineInitialGuidePercent = ((ConstraintLayout.LayoutParams) spaceshipTopGuideline.getLayoutParams()).guidePercent;
        spaceshipBottomGuidelineInitialGuidePercent = ((ConstraintLayout.LayoutParams) spaceshipBottomGuideline.getLayoutParams()).guidePercent;

        spaceshipBottomLayout = findViewById(R.id.stage_layout_spaceship_bottom_layout);

        spaceshipTimeLeftTextView = findViewById(R.id.stage_layout_spaceship_time_left_text_view);

        spaceshipDisclaimerTextView = findViewById(R.id.stage_layout_spaceship_disclaimer_text_view);

        spaceshipSpeedUpLayout = findViewById(R.id.stage_layout_spaceship_speed_up_layout);

        spaceshipSpeedUpConstraintLayout = findViewById(R.id.stage_layout_spaceship_speed_up_constraint_layout);
        spaceshipSpeedUpTitleTextView = findViewById(R.id.stage_layout_spaceship_speed_up_title_text_view);
        spaceshipSpeedUpCostTextView = findViewById(R.id.stage_layout_spaceship_speed_up_cost_text_view);
        spaceshipInstantCountdownConstraintLayout = findViewById(R.id.stage_layout_spaceship_instant_countdown_constraint_layout);
        spaceshipInstantCountdownTitleTextView = findViewById(R.id.stage_layout_spaceship_instant_countdown_title_text_view);
        spaceshipInstantCountdownCostTextView = findViewById(R.id.stage_layout_spaceship_instant_countdown_cost_text_view);

        // The two spaceship offer panels report back through the ISuperConstraintLayout methods
        // below.
        spaceshipSpeedUpConstraintLayout.listener = this;
        spaceshipInstantCountdownConstraintLayout.listener = this;

        spaceshipBuyWithCoinsButton = findViewById(R.id.stage_layout_spaceship_buy_with_coins_button);
        spaceshipBuyWithCrystalsButton = findViewById(R.id.stage_layout_spaceship_buy_with_crystals_button);

        spaceshipBuyWithCoinsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the coin cost that layoutForSpaceship last computed, not a value read at
                // click time.
                listener.stageLayoutSpaceshipSpeedupDidClickBuyWithCoins(StageLayout.this, spaceshipSpeedUpCoinsCost);
            }
        });

        spaceshipBuyWithCrystalsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the crystal count that layoutForSpaceship last stored.
                listener.stageLayoutSpaceshipInstantCountdownDidClickBuyWithCrystals(StageLayout.this, spaceshipInstantCountdownCrystalsCost);
            }
        });

        availableUpgradesConstraintLayout = findViewById(R.id.stage_layout_available_upgrades_constraint_layout);

        Utilities.hideChildrenMomentarily(availableUpgradesConstraintLayout);

        availableUpgradesCountConstraintLayout = findViewById(R.id.stage_layout_available_upgrades_count_constraint_layout);
        availableUpgradesCountSubConstraintLayout = findViewById(R.id.stage_layout_available_upgrades_count_sub_constraint_layout);
        availableUpgradesCountTextView = findViewById(R.id.stage_layout_available_upgrades_count_text_view);

        currentAutominerCountTextView = findViewById(R.id.stage_layout_current_autominer_count_text_view);
        currentOresMinedCountTextView = findViewById(R.id.stage_layout_current_ores_mined_count_text_view);
        currentMineTimeTextView = findViewById(R.id.stage_layout_current_mine_time_text_view);

        upgradesLayout = findViewById(R.id.stage_upgrades_layout);

        autominersUpgradeLayout = findViewById(R.id.stage_upgrades_autominers_upgrade_layout);
        oresMinedUpgradeLayout = findViewById(R.id.stage_upgrades_ores_mined_upgrade_layout);
        mineTimeUpgradeLayout = findViewById(R.id.stage_upgrades_mine_time_upgrade_layout);

        // The upgrade buttons report through IUpgradeLayout; the handlers below pass each button's
        // next cost to the listener.
        autominersUpgradeLayout.setUpgradeButtonClickListener(this);
        oresMinedUpgradeLayout.setUpgradeButtonClickListener(this);
        mineTimeUpgradeLayout.setUpgradeButtonClickListener(this);

        upgradesLine1 = findViewById(R.id.stage_upgrades_line_1);
        upgradesLine2 = findViewById(R.id.stage_upgrades_line_2);

        positionAutominerImageViews();

        setDisplayingForMineFrenzy(false);
    }

    /**
     * Builds the autominer array and hides the four icons at quarter opacity. Their frames are set
     * in a posted runnable because the rock's width and position are only valid once layout has
     * run.
     */
    private void positionAutominerImageViews() {
        autominerImageViews = new AutominerImageView[] {
                autominer1ImageView,
                autominer2ImageView,
                autominer3ImageView,
                autominer4ImageView
        };

        for (ImageView autominerImageView : autominerImageViews) {
            autominerImageView.setVisibility(INVISIBLE);
            autominerImageView.setAlpha(0.25f);
        }

        post(new Runnable() {
            @Override
            public void run() {
                // Each autominer is half the rock's width. For a 200 px rock that is 100 px, and
                // with unit = 2/3 the first icon's left edge is rockX - 66 - 50, about 116 px left
                // of the rock, 50 px below its top.
                int autominerSize = (int) (0.5f * rockImageView.getWidth());

                final float unit = 1.0f / 1.5f;

                Utilities.setFrame(autominer1ImageView,
                        (int) (rockImageView.getX() - autominerSize * unit - autominerSize * 0.5f),
                        (int) (rockImageView.getY() + autominerSize * 0.5f),
                        autominerSize, autominerSize);

                // The mirror of the first icon: centred two thirds of an icon to the right of the
                // rock's right edge.
                Utilities.setFrame(autominer2ImageView,
                        (int) (rockImageView.getRight() + autominerSize * unit - autominerSize * 0.5f),
                        (int) (rockImageView.getY() + autominerSize * 0.5f),
                        autominerSize, autominerSize);

                // The third and fourth icons sit one icon higher, centred a third of an icon
                // inside the rock's left and right edges. With the same 200 px rock the third's
                // left edge is near rockX - 17 and its top at rockY - 50.
                Utilities.setFrame(autominer3ImageView,
                        (int) (rockImageView.getX() + autominerSize * (unit * 0.5f) - autominerSize * 0.5f),
                        (int) (rockImageView.getY() - autominerSize * 0.5f),
                        autominerSize, autominerSize);

                Utilities.setFrame(autominer4ImageView,
                        (int) (rockImageView.getRight() - autominerSize * (unit * 0.5f) - autominerSize * 0.5f),
                        (int) (rockImageView.getY() - autominerSize * 0.5f),
                        autominerSize, autominerSize);
            }
        });
    }

    /**
     * Classifies by whichever end value the top guideline is nearer, so it still answers
     * mid-animation. At -0.3 the distance to -0.5 is 0.2 and to 0 is 0.3, so upgrades count as
     * showing.
     */
    public boolean isShowingUpgrades() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) topGuideline.getLayoutParams();

        return Math.abs(lp.guidePercent - MinimumTopGuidelineValue) < Math.abs(lp.guidePercent - MaximumTopGuidelineValue);
    }

    private boolean canShowUpgrades() {
        return stage.isUnlocked && !stage.isSpaceship;
    }

    /**
     * Does nothing for locked or spaceship stages. Both guidelines move together, so the panel
     * slides while keeping its 1.5 gap, and the listener is told before the slide starts. With
     * animated false the duration is 0, so the delayed work runs on a later pass of the message
     * loop.
     */
    public void showUpgrades(final boolean show, boolean animated) {
        if (!canShowUpgrades())
        {
            return;
        }

        float duration = animated ? UpgradesAnimationDuration : 0;

        if (show) {
            listener.stageLayoutWillShowUpgrades(this);

            AnimationUtilities.animateGuideline(topGuideline, MinimumTopGuidelineValue, duration, decelerateInterpolator);
            AnimationUtilities.animateGuideline(bottomGuideline, MinimumTopGuidelineValue + GuidelineDifference, duration, decelerateInterpolator);
        } else {
            AnimationUtilities.animateGuideline(topGuideline, MaximumTopGuidelineValue, duration, decelerateInterpolator);
            AnimationUtilities.animateGuideline(bottomGuideline, MaximumTopGuidelineValue + GuidelineDifference, duration, decelerateInterpolator);
        }

        // Runs after the slide's duration, so the pointer text reflects the final guideline
        // position. The tutorial only advances once the panel has moved: step 3 on showing, step 4
        // on hiding.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUpgradesPointerText();

                if (show) {
                    if (StorageManager.tutorialStep() == 3) {
                        GameUtilities.incrementTutorialStep();
                        listener.stageLayoutShouldShowCurrentTutorial();
                    }
                } else {
                    if (StorageManager.tutorialStep() == 4) {
                        GameUtilities.incrementTutorialStep();
                        listener.stageLayoutShouldShowCurrentTutorial();
                    }
                }
            }
        }, (long)(duration * 1000.0f));
    }

    /**
     * Reads the guideline's position, not the requested state, which is why showUpgrades calls it
     * only after the animation time has passed.
     */
    private void updateUpgradesPointerText() {
        if (isShowingUpgrades()) {
            upgradesPointerTextView.setText("\u2191Back\u2191");
        } else {
            upgradesPointerTextView.setText("\u2193Upgrades\u2193");
        }
    }

    /**
     * Recolours every themed view from the Colors palette and re-renders the mine time bar and the
     * upgrade count. It reads stage, so it must run only after a stage is assigned; setStage calls
     * it before its per-kind layout.
     */
    public void setTheme() {
        int themeRed = Colors.themeRed();
        int themeBrown = Colors.themeBrown();
        int themeDarkBrown = Colors.themeDarkBrown();
        int themeLightBrown = Colors.themeLightBrown();

        mainLayout.setBackgroundColor(themeLightBrown);

        Utilities.setToImageResourceIdApplyingCurrentPlanetTheme(rockBaseImageView, R.drawable.rock_base);

        tapToUnlockTextView.setTextColor(themeDarkBrown);
        sacrificeTextView.setTextColor(themeRed);

        topDropView.setBackgroundColor(themeBrown);
        Utilities.setToImageResourceIdApplyingCurrentPlanetTheme(topDropImageView, R.drawable.topdrop);

        stageSelectConstraintLayout.setBackgroundColor(themeBrown);

        Utilities.setToImageResourceIdApplyingCurrentPlanetTheme(bottomDropImageView, R.drawable.bottomdrop);
        bottomDropFillerView.setBackgroundColor(themeBrown);

        timeUntilMiningFrenzyTextView.setTextColor(themeDarkBrown);
        miningFrenzyTimeLeftTextView.setTextColor(themeDarkBrown);
        miningFrenzyBar.setBackgroundColor(themeDarkBrown);

        Utilities.setToRoundedCornerBackground(mineTimeConstraintLayout.getChildAt(0), themeDarkBrown);
        Utilities.setToRoundedCornerBackground(mineTimeBarOverlay, themeDarkBrown);
        mineTimeBar.setBackgroundColor(themeDarkBrown);
        mineTimeTextView.setTextColor(themeBrown);

        // Not animated, so a theme change snaps the bar to the stage's current progress.
        updateMineTimeBar(true, false);

        availableUpgradesConstraintLayout.setBackgroundColor(themeDarkBrown);
        availableUpgradesCountConstraintLayout.setBackgroundColor(themeBrown);

        updateAvailableUpgradesViews();

        currentAutominerCountTextView.setTextColor(themeLightBrown);
        currentOresMinedCountTextView.setTextColor(themeLightBrown);
        currentMineTimeTextView.setTextColor(themeLightBrown);

        containerLayout.setBackgroundColor(themeBrown);

        upgradesLayout.setBackgroundColor(themeBrown);

        upgradesLine1.setBackgroundColor(themeDarkBrown);
        upgradesLine2.setBackgroundColor(themeDarkBrown);

        autominersUpgradeLayout.setTheme();
        oresMinedUpgradeLayout.setTheme();
        mineTimeUpgradeLayout.setTheme();
    }

    /**
     * A locked stage never offers stage select.
     */
    public boolean canShowStageSelect() {
        return stage.isUnlocked && !showUpgradePointerText;
    }

    public void setShowUpgradePointerText(boolean showUpgradePointerText) {
        this.showUpgradePointerText = showUpgradePointerText;

        if (showUpgradePointerText) {
            upgradesPointerTextView.setVisibility(VISIBLE);
        } else {
            upgradesPointerTextView.setVisibility(INVISIBLE);
        }
    }

    /**
     * First hides every view that depends on the stage kind, then re-themes, then shows only what
     * the kind needs: a rock with upgrades (unlocked or locked) or the spaceship. Calling it again
     * with the same stage, as startRocketLaunch does, re-runs this layout.
     */
    public void setStage(Stage stage) {

        this.stage = stage;

        stageNameTextView.setText(this.stage.name);

        unlockTextConstraintLayout.setVisibility(INVISIBLE);

        incomeTextView.setVisibility(GONE);

        belowRockLayout.setVisibility(INVISIBLE);

        spaceshipImageView.setVisibility(INVISIBLE);
        spaceshipBottomLayout.setVisibility(INVISIBLE);

        rockBaseImageView.setVisibility(INVISIBLE);
        rockImageView.setVisibility(INVISIBLE);

        belowRockLayout.setVisibility(INVISIBLE);

        miningFrenzyConstraintLayout.setVisibility(INVISIBLE);

        setTheme();

        if (!this.stage.isSpaceship) {
            Utilities.setToImageNamed(rockImageView, stage.getRockImageName());

            // Upgrade layouts are initialised only for rock stages; updateAvailableUpgradesViews
            // also skips spaceship stages.
            autominersUpgradeLayout.initialize(UpgradeLayout.UpgradeType.AUTOMINER, this.stage);
            oresMinedUpgradeLayout.initialize(UpgradeLayout.UpgradeType.ORE, this.stage);
            mineTimeUpgradeLayout.initialize(UpgradeLayout.UpgradeType.MINE_TIME, this.stage);

            setCurrentAutominersCount(this.stage.autominers);
            setCurrentOresMinedCount(this.stage.oresMined);
            setCurrentMineTime(this.stage.mineTime);

            if (this.stage.isUnlocked) {
                layoutForUnlockedStage();
            } else {
                layoutForLockedStage();
            }
        } else {
            layoutForSpaceship();
        }
    }

    /**
     * Starts icon i when the stage has more than i autominers. With 2 autominers, icons 0 and 1
     * run and icons 2 and 3 stop; any count above 4 still shows four.
     */
    private void updateAutominerImages() {
        for (int i = 0; i < autominerImageViews.length; i++) {
            AutominerImageView iv = autominerImageViews[i];

            if (stage.autominers > i) {
                iv.start();
            } else {
                iv.stop();
            }
        }
    }

    private void stopAutominerImages() {
        for (int i = 0; i < autominerImageViews.length; i++) {
            AutominerImageView iv = autominerImageViews[i];
            iv.stop();
        }
    }

    public Stage getStage() {
        return stage;
    }

    /**
     * The stage must be non-null, because its name is read at once for the label.
     */
    public void setSacrificeStage(Stage sacrificeStage) {
        this.sacrificeStage = sacrificeStage;
        sacrificeTextView.setText("Sacrifice: " + this.sacrificeStage.name + " Mine");
    }

    public Stage getSacrificeStage() {
        return sacrificeStage;
    }

    private void setCurrentAutominersCount(int currentAutominerCount) {
        this.currentAutominerCount = currentAutominerCount;

        currentAutominerCountTextView.setText(String.valueOf(this.currentAutominerCount));
    }

    private void setCurrentOresMinedCount(int currentOresMinedCount) {
        this.currentOresMinedCount = currentOresMinedCount;

        currentOresMinedCountTextView.setText(String.valueOf(this.currentOresMinedCount));
    }

    /**
     * Unlike the two counters, the mine time is not kept in a field; the label is just formatted
     * from the seconds given.
     */
    private void setCurrentMineTime(int currentMineTime) {
        currentMineTimeTextView.setText(Utilities.secondsAsString(currentMineTime));
    }

    /**
     * Changes only the displayed count and its field; the stage's own value is untouched.
     */
    private void incrementCurrentAutominersCount(int amount) {
        this.setCurrentAutominersCount(currentAutominerCount + amount);
    }

    private void incrementCurrentOresMinedCount(int amount) {
        this.setCurrentOresMinedCount(currentOresMinedCount + amount);
    }

    private void layoutForNonSpaceship() {
        rockBaseImageView.setVisibility(VISIBLE);
        rockImageView.setVisibility(VISIBLE);
    }

    /**
     * Applies the stage's colour filter to the rock, shows the income label and the row below the
     * rock, then refreshes the income, the bar (without animation) and the frenzy row from the
     * current stage state.
     */
    private void layoutForUnlockedStage() {
        layoutForNonSpaceship();

        rockImageView.setColorFilter(ColorFilterUtilities.colorFilterForStage(stage));

        incomeTextView.setVisibility(VISIBLE);

        belowRockLayout.setVisibility(VISIBLE);

        updateIncomeTextView();
        updateMineTimeBar(true, false);
        updateMiningFrenzy();
    }

    private void layoutForLockedStage() {
        layoutForNonSpaceship();

        unlockTextConstraintLayout.setVisibility(VISIBLE);

        // The sacrifice line is GONE rather than INVISIBLE, so it takes no space when no earlier
        // mine has to be given up.
        if (stage.mustSacrificeEarlierMineToUnlock()) {
            sacrificeTextView.setVisibility(VISIBLE);
        } else {
            sacrificeTextView.setVisibility(GONE);
        }

        unlockCostTextView.setText(Utilities.toSuffixFormat(stage.unlockPrice));
    }

    /**
     * Removes any overlay left from an earlier launch and restarts the bob loop. It then shows
     * either the countdown with both purchase offers or the prompt to begin a launch.
     */
    private void layoutForSpaceship() {
        if (loadingOverlayLayout != null) {
            Utilities.removeFromParent(loadingOverlayLayout);
        }

        animateSpaceship();

        spaceshipImageView.setVisibility(VISIBLE);

        spaceshipBottomLayout.setVisibility(VISIBLE);

        // On the spaceship page the title shows the next planet's name, not the stage name.
        stageNameTextView.setText(PlanetsManager.nextPlanetName());

        boolean rocketLaunchBegun = StorageManager.rocketLaunchBegun();

        if (rocketLaunchBegun) {

            updateSpaceshipTimeLeft();

            // The hourly coin cost arrives as a string. It is kept as a BigDecimal for the buy
            // button and reformatted with suffixes only for display.
            String costString = PlanetData.getPlanetData(getContext(), StorageManager.planet()).costToSpeedUpSpaceshipOneHour();
            spaceshipSpeedUpCoinsCost = new BigDecimal(costString);
            costString = Utilities.toSuffixFormat(costString, true);
            spaceshipSpeedUpCostTextView.setText("(Cost: " + costString + " coins)");

            // Rounds the remaining time up to whole hours, with a floor of one. 90 minutes left is
            // 1.5 h, so 2 hours of crystals; 10 seconds or 0 left gives 1 hour.
            int hoursLeft = (int)Math.max(1.0, Math.ceil(StorageManager.rocketLaunchTimeLeftMillis() / 1000f / 60f / 60f));
            spaceshipInstantCountdownCrystalsCost = ABManager.oneHourWorthOfCrystals() * hoursLeft;
            spaceshipInstantCountdownCostTextView.setText("(Cost: " + spaceshipInstantCountdownCrystalsCost + " crystals)");
        } else {
            spaceshipSpeedUpLayout.setVisibility(INVISIBLE);

            spaceshipDisclaimerTextView.setVisibility(INVISIBLE);

            spaceshipTimeLeftTextView.setText("Tap to initiate launch");
        }
    }

    /**
     * While time remains it shows the countdown and the offers. At zero or below the offers hide
     * and the prompt changes, matching handleOnTapUp, which only launches once no time is left.
     */
    private void updateSpaceshipTimeLeft() {
        long timeLeft = StorageManager.rocketLaunchTimeLeftMillis();

        if (timeLeft > 0) {
            spaceshipSpeedUpLayout.setVisibility(VISIBLE);
            spaceshipDisclaimerTextView.setVisibility(INVISIBLE);

            // Milliseconds are cut down to whole seconds, so 4,999 ms shows as 4 seconds.
            spaceshipTimeLeftTextView.setText("T-minus: " + Utilities.secondsAsString((int) (timeLeft / 1000)));
        } else {
            spaceshipSpeedUpLayout.setVisibility(INVISIBLE);
            spaceshipDisclaimerTextView.setVisibility(VISIBLE);

            spaceshipTimeLeftTextView.setText("Tap to BLAST OFF!");
        }
    }

    /**
     * True only when the container's last (topmost) child is a StageSelectLayout; an empty
     * container gives false.
     */
    public boolean stageSelectLayoutIsChild() {
        int childCount = stageSelectConstraintLayout.getChildCount();

        if (childCount > 0) {
            View lastChild = stageSelectConstraintLayout.getChildAt(childCount-1);

            return lastChild instanceof StageSelectLayout;
        }

        return false;
    }

    public void addStageSelectLayout(StageSelectLayout layout) {
        Utilities.addChildMatchParent(stageSelectConstraintLayout, layout);
    }

    public Rect getStageSelectConstraintLayoutRectInViewGroup(ViewGroup parent) {
        return Utilities.getRectInView(parent, stageSelectConstraintLayout);
    }

    @Override
    public void superConstraintLayoutDidAdjustMargins(SuperConstraintLayout superConstraintLayout) {
        if (superConstraintLayout == spaceshipSpeedUpConstraintLayout) {

        } else if (superConstraintLayout == spaceshipInstantCountdownConstraintLayout) {

        }
    }

    @Override
    public void superConstraintLayoutDidClick(SuperConstraintLayout superConstraintLayout) {

    }

    @Override
    public void upgradeLayoutDidClickUpgradeAutominers(UpgradeLayout upgradeLayout) {
        // The listener gets the cost first. If the stage was idle, buying an autominer also starts
        // mining and resets the autominer period counter.
        listener.stageLayoutDidClickUpgradeAutominers(this, upgradeLayout.getNextCost());

        if (!stage.isMining()) {
            stage.startMining();

            handleJustStartedMining();
        }
    }

    @Override
    public void upgradeLayoutDidClickUpgradeOresMined(UpgradeLayout upgradeLayout) {
        listener.stageLayoutDidClickUpgradeOresMined(this, upgradeLayout.getNextCost());

        // The ore count changes the payout, so the income label is refreshed.
        updateIncomeTextView();
    }

    @Override
    public void upgradeLayoutDidClickUpgradeMineTime(UpgradeLayout upgradeLayout) {
        listener.stageLayoutDidClickUpgradeMineTime(this, upgradeLayout.getNextCost());
    }

    /**
     * Each upgrade layout updates its own affordability from the balance, then the badge count is
     * recomputed from those three answers.
     */
    public void updateFromBalance(BigDecimal balance) {
        autominersUpgradeLayout.updateFromBalance(balance);
        oresMinedUpgradeLayout.updateFromBalance(balance);
        mineTimeUpgradeLayout.updateFromBalance(balance);

        updateAvailableUpgradesViews();
    }

    private void setAvailableUpgradesCount(int availableUpgradesCount) {
        this.availableUpgradesCount = availableUpgradesCount;

        availableUpgradesCountTextView.setText(String.valueOf(availableUpgradesCount));

        // The badge turns red whenever at least one upgrade is affordable, and theme dark brown at
        // zero.
        if (availableUpgradesCount > 0) {
            availableUpgradesCountSubConstraintLayout.setBackgroundColor(Colors.themeRed());
        } else {
            availableUpgradesCountSubConstraintLayout.setBackgroundColor(Colors.themeDarkBrown());
        }
    }

    /**
     * Counts affordable upgrades, 0 to 3. Spaceship stages leave the previous count unchanged.
     */
    private void updateAvailableUpgradesViews() {
        if (!stage.isSpaceship) {
            int count = 0;

            if (autominersUpgradeLayout.canUpgrade()) {
                ++count;
            }

            if (oresMinedUpgradeLayout.canUpgrade()) {
                ++count;
            }

            if (mineTimeUpgradeLayout.canUpgrade()) {
                ++count;
            }

            setAvailableUpgradesCount(count);
        }
    }

    /**
     * Order matters: the upgrade layout advances first, then the stage's index. The stage's
     * autominer count is then copied from the layout's new current value so the two agree, and the
     * icons are refreshed last.
     */
    public void purchaseAutominers(BigDecimal currentBalance) {
        autominersUpgradeLayout.purchaseUpgrade(currentBalance);

        getStage().incrementAutominersIndex();

        int currentAutominerCount = autominersUpgradeLayout.getCurrentValue();
        getStage().autominers = currentAutominerCount;

        setCurrentAutominersCount(currentAutominerCount);

        updateAvailableUpgradesViews();

        updateAutominerImages();
    }

    public void purchaseOresMined(BigDecimal currentBalance) {
        oresMinedUpgradeLayout.purchaseUpgrade(currentBalance);

        getStage().incrementOresMinedIndex();

        int currentOresMinedCount = oresMinedUpgradeLayout.getCurrentValue();
        // Uses the stage's setter here, whereas the autominer and mine time purchases assign the
        // fields directly.
        getStage().setOresMined(currentOresMinedCount);

        setCurrentOresMinedCount(currentOresMinedCount);

        updateAvailableUpgradesViews();
    }

    public void purchaseMineTime(BigDecimal currentBalance) {
        mineTimeUpgradeLayout.purchaseUpgrade(currentBalance);

        getStage().incrementMineTimeIndex();

        int currentMineTime = mineTimeUpgradeLayout.getCurrentValue();
        getStage().mineTime = currentMineTime;

        setCurrentMineTime(currentMineTime);

        updateAvailableUpgradesViews();
    }

    /**
     * Routes a tap by stage kind. A spaceship with no launch starts one; a spaceship with no time
     * left flies on; a spaceship still counting down ignores the tap. A locked stage asks the
     * listener to unlock it, and an unlocked stage hit-tests the rock.
     */
    public void handleOnTapUp(int x, int y) {
        if (stage.isSpaceship) {
            boolean rocketLaunchBegun = StorageManager.rocketLaunchBegun();

            if (!rocketLaunchBegun) {
                startRocketLaunch();
            } else if (StorageManager.rocketLaunchTimeLeftMillis() <= 0) {
                launchToNextPlanet();
            }
        } else if (!stage.isUnlocked) {
            listener.stageLayoutDidAttemptUnlock(this);
        } else {
            handleTapDownAt(x, y);
        }
    }

    /**
     * Marks the launch as begun, with start time now and end time now plus the launch time for the
     * next planet, and resets the offset to zero. It then lays out the page again so the countdown
     * appears, and dims the ship before animating it back to alpha 1.0.
     */
    private void startRocketLaunch() {
        StorageManager.setRocketLaunchBegun(true);

        long currentTime = StorageManager.gameTimeMillis();

        StorageManager.setRocketLaunchStartTimeMillis(currentTime);

        // Uses the next planet's index, so the countdown length depends on the destination.
        long timeUntilLaunchMillis = GameUtilities.launchTimeToPlanetMillis(StorageManager.planet() + 1);

        StorageManager.setRocketLaunchOffsetTimeMillis(0);
        StorageManager.setRocketLaunchEndTimeMillis(currentTime + timeUntilLaunchMillis);
        setStage(getStage());

        ValueAnimator animator = AnimationUtilities.animateAlpha(spaceshipImageView, 0.25f, 0.75f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AnimationUtilities.animateAlpha(spaceshipImageView, 1.0f, 0.75f);
            }
        });
    }

    private void launchToNextPlanet() {
        // The overlay is created on the first launch and reused after that. It starts fully
        // transparent and is attached over the whole page.
        if (loadingOverlayLayout == null) {
            loadingOverlayLayout = new LoadingOverlayLayout(getContext());
        }

        loadingOverlayLayout.getBackgroundView().setAlpha(0);
        loadingOverlayLayout.showProgressBar(false);

        Utilities.addChildMatchParent(layout, loadingOverlayLayout);

        // Stops the bob loop before the fly-off. Clearing the field first keeps the bob's end
        // listener from restarting it.
        if (spaceshipAnimator != null) {
            ValueAnimator tempSpaceshipAnimator = spaceshipAnimator;
            spaceshipAnimator = null;
            tempSpaceshipAnimator.cancel();
        }

        // Moves both spaceship guidelines by minus the bottom guideline's current percent, which
        // brings the bottom one to 0 so the ship leaves at the top. A bottom at 0.6 moves both by
        // -0.6 over one second.
        spaceshipAnimator = AnimationUtilities.animateGuidelines(new Guideline[] { spaceshipTopGuideline, spaceshipBottomGuideline }, -((ConstraintLayout.LayoutParams)spaceshipBottomGuideline.getLayoutParams()).guidePercent, 1.0f);

        ValueAnimator animator = AnimationUtilities.animateAlpha(loadingOverlayLayout.getBackgroundView(), 0.7f, 1.5f);

        // Only when the overlay fade ends does it settle at 0.8 alpha, show progress and tell the
        // listener the ship launched.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                StageLayout.this.loadingOverlayLayout.getBackgroundView().setAlpha(0.8f);

                StageLayout.this.loadingOverlayLayout.showProgressBar(true);

                StageLayout.this.listener.stageLayoutSpaceshipDidLaunch(StageLayout.this);
            }
        });
    }

    /**
     * Clears the field and then cancels the running bob, so its end listener sees null and does
     * not chain. Then it starts a fresh cycle.
     */
    private void animateSpaceship() {
        if (spaceshipAnimator != null) {
            ValueAnimator tempSpaceshipAnimator = spaceshipAnimator;
            spaceshipAnimator = null;
            tempSpaceshipAnimator.cancel();
        }

        animateSpaceshipUp();
    }

    /**
     * Snaps both guidelines back to their saved start percents, then raises them by
     * SpaceshipGuidelinePercentDelta. The end listener runs the down half only while
     * spaceshipAnimator is non-null, so cancelling with the null-first pattern ends the loop.
     */
    private void animateSpaceshipUp() {
        ((ConstraintLayout.LayoutParams) spaceshipTopGuideline.getLayoutParams()).guidePercent = spaceshipTopGuidelineInitialGuidePercent;
        ((ConstraintLayout.LayoutParams) spaceshipBottomGuideline.getLayoutParams()).guidePercent = spaceshipBottomGuidelineInitialGuidePercent;

        spaceshipAnimator = AnimationUtilities.animateGuidelines(new Guideline[] { spaceshipTopGuideline, spaceshipBottomGuideline }, -SpaceshipGuidelinePercentDelta, 1f);

        spaceshipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (spaceshipAnimator != null) {
                    animateSpaceshipDown();
                }
            }
        });
    }

    /**
     * Works out the return offset from where the top guideline actually is, so the ship lands back
     * at its start even if the rise was cut short. A start of 0.30 with the guideline now at 0.25
     * gives +0.05.
     */
    private void animateSpaceshipDown() {
        float current = ((ConstraintLayout.LayoutParams)spaceshipTopGuideline.getLayoutParams()).guidePercent;
        float delta = spaceshipTopGuidelineInitialGuidePercent - current;

        spaceshipAnimator = AnimationUtilities.animateGuidelines(new Guideline[] { spaceshipTopGuideline, spaceshipBottomGuideline }, delta, 1f);

        spaceshipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (spaceshipAnimator != null) {
                    animateSpaceshipUp();
                }
            }
        });
    }

    /**
     * A tap outside the rock's area does nothing.
     */
    private void handleTapDownAt(int x, int y) {
        if (stage.isUnlocked) {
            if (isRockTapped(x, y)) {
                handleRockTapped();
            }
        }
    }

    /**
     * Builds a square centred on the rock that reaches 1.333 times the rock's height from the
     * centre in each direction. A 200 by 200 rock at (100, 50) gives left -66, top -116, right 466
     * and bottom 416.
     */
    private Rect createRockTapRect(int left, int top) {
        int w = rockImageView.getWidth();
        int h = rockImageView.getHeight();

        int rectLeft = (int)(left + (w * 0.5f) - (h * 1.333f));
        int rectRight = (int)(left + (w * 0.5f) + (h * 1.333f));
        int rectTop = (int)(top + (h * 0.5f) - (h * 1.333f));
        int rectBottom = (int)(top + (h * 0.5f) + (h * 1.333f));

        return new Rect(rectLeft, rectTop, rectRight, rectBottom);
    }

    /**
     * Built on the first call and then reused; later layout changes do not rebuild it.
     */
    private Rect getRockTapRect() {
        if (rockTapRect == null) {
            Rect rectInContainer = Utilities.getRectInView(layout, rockImageView);

            rockTapRect = createRockTapRect(rectInContainer.left, rectInContainer.top);
        }

        return rockTapRect;
    }

    private Rect getRockTapUpgradesShowingRect() {
        if (rockTapUpgradesShowingRect == null) {
            Rect rectInContainer = Utilities.getRectInView(layout, rockImageView);

            rockTapUpgradesShowingRect = createRockTapRect(rectInContainer.left, rectInContainer.top);
        }

        return rockTapUpgradesShowingRect;
    }

    /**
     * Picks the cached area that matches whether upgrades are showing.
     */
    private boolean isRockTapped(int x, int y) {
        if (!isShowingUpgrades()) {
            return getRockTapRect().contains(x, y);
        } else {
            return getRockTapUpgradesShowingRect().contains(x, y);
        }
    }

    /**
     * Advances the tutorial first, then applies the hit. The hit count is the unlocked pick's tap
     * multiplier, times the frenzy multiplier during a frenzy: a pick multiplier of 3 with a
     * frenzy multiplier of 2 gives 6.
     */
    private void handleRockTapped() {
        int tutorialStep = StorageManager.tutorialStep();

        if (tutorialStep == 1) {
            GameUtilities.incrementTutorialStep();
            listener.stageLayoutShouldShowCurrentTutorial();
        } else if (tutorialStep == 2) {
            BigDecimal balance = listener.stageLayoutGetBalance();

            if (balance.compareTo(TutorialStep2CoinThreshold) > 0) {
                GameUtilities.incrementTutorialStep();
                listener.stageLayoutShouldShowCurrentTutorial();
            }
        } else if (tutorialStep == 5 || tutorialStep == 6) {
            // The upgrade prompt is requested only when all three upgrades are affordable.
            if (availableUpgradesCount == 3) {
                listener.stageLayoutShouldShowTutorialUpgradePrompt();
            }
        }

        int timesHit = 1;

        timesHit *= GameUtilities.lastPickUnlocked().getTapMultiplier();

        if (StorageManager.currentlyInMineFrenzy()) {
            timesHit *= ABManager.frenzyTapMultiplier();
        }

        decrementMineTimeOnStageViaTap(timesHit);
    }

    // Also called by the autominers.
    private void decrementMineTimeOnStageViaTap(int times) {
        // The stage returns how many payouts the taps completed. If mining has just started, the
        // autominer counter is reset before any reward is handled.
        int rewardCount = stage.decrementMineTimeLeftViaTap(times);

        if (stage.justStartedMining()) {
            handleJustStartedMining();
        }

        // The one-argument overload animates only while this page is active.
        updateMineTimeBar(true);

        if (rewardCount > 0) {
            handleRewardCount(rewardCount);
        }
    }

    /**
     * Applies the frenzy multiplier when the listener asks for it. The listener always gets the
     * full payout, but at most 25 coins are animated: a payout of 1000 tosses 25, a payout of 3
     * tosses 3, and fractional payouts are cut down to whole coins.
     */
    private void handleRewardCount(int rewardCount) {
        BigDecimal payout = stage.payoutAmountForRewardCount(rewardCount);

        if (listener.shouldPayoutWithFrenzy()) {
            payout = payout.multiply(new BigDecimal(ABManager.frenzyRewardMultiplier()));
        }

        listener.stageLayoutDidMineCoins(payout);

        BigDecimal maxCoins = new BigDecimal(25);

        tossCoinsInView(maxCoins.min(payout).intValue());
    }

    /**
     * Skipped when the page is not active. Each coin bursts from the rock's centre to a random
     * spot, then flies to a point 15% across the top of the parent and is removed. A null from
     * addCoin stops the loop early.
     */
    private void tossCoinsInView(int count) {
        if (!active) {
            return;
        }

        boolean currentlyInMiningFrenzy = StorageManager.currentlyInMineFrenzy();

        // The centre is in the rock's parent's coordinates, which match the coins because they are
        // added to that same parent.
        int rockCenterX = (int)(rockImageView.getX() + rockImageView.getWidth() * 0.5f);
        int rockCenterY = (int)(rockImageView.getY() + rockImageView.getHeight() * 0.5f);

        final ConstraintLayout parent = (ConstraintLayout)rockImageView.getParent();

        for (int i = 0; i < count; ++i) {
            final CoinImageView coinImageView = CoinImageView.addCoin(parent, currentlyInMiningFrenzy, rockCenterX, rockCenterY);

            if (coinImageView== null) {
                return;
            }

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)coinImageView.getLayoutParams();

            // The random offsets start between -1.5 and 1.49 and are then pushed one unit away
            // from zero. So on each axis a coin lands 1 to 2.5 coin sizes from the centre: 0.2
            // becomes 1.2 and -0.4 becomes -1.4.
            float xMultiplier = random.nextInt(300) / 100.0f - 1.5f;
            float yMultiplier = random.nextInt(300) / 100.0f - 1.5f;

            if (xMultiplier < 0) {
                xMultiplier -= 1;
            } else {
                xMultiplier += 1;
            }

            if (yMultiplier < 0) {
                yMultiplier -= 1;
            } else {
                yMultiplier += 1;
            }

            // mineTime minus autominers, clamped to at least 1.
            float secondsToMineValueToUse = stage.mineTime;

            secondsToMineValueToUse -= stage.autominers;

            if (secondsToMineValueToUse < 1) {
                secondsToMineValueToUse = 1;
            }

            // A slower mine or fewer coins give a wider spread and larger coins. With mineTime 5
            // and 2 autominers the value is 3 seconds. For 25 coins smallValue is min(1.5, 0.4) =
            // 0.4, so offsets scale by 0.75 + 0.4/3 ≈ 0.88 and size by 1.05; for a single coin
            // smallValue is 1.5.
            float smallValue = Math.min(secondsToMineValueToUse / 2.0f, 10.0f / count);

            xMultiplier *= (0.75f + Math.min(smallValue, 10.0f) / 3.0f);
            yMultiplier *= (0.75f + Math.min(smallValue, 10.0f) / 3.0f);

            float sizeMultiplier = 0.65f + Math.min(smallValue, 10.0f);

            float newX = rockCenterX + lp.width * xMultiplier;
            float newY = rockCenterY + lp.height * yMultiplier;

            final float finalX = parent.getWidth() * 0.15f;

            float coinWidth = lp.width * sizeMultiplier;
            float coinHeight = lp.height * sizeMultiplier;

            // Starts invisible at 1 by 1, so the first animation grows it into place.
            coinImageView.setAlpha(0);

            Utilities.setWidthHeight(coinImageView, 1, 1);

            // The burst takes 0.33 to 0.65 seconds and slows down as it goes. The flight to the
            // top takes 0.75 to 1.24 seconds, speeds up, and fades the coin to 0.1 alpha.
            float duration = (1.0f / 3.0f + random.nextInt(33) / 100f);

            ValueAnimator animator = AnimationUtilities.animateAlphaXYWidthHeightRotation(coinImageView, 1.0f, (int)(newX - coinWidth * 0.5f), (int)(newY - coinHeight * 0.5f), (int) coinWidth, (int) coinHeight, random.nextInt(360), duration, new DecelerateInterpolator());

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    float duration = 0.75f + random.nextInt(50) / 100f;

                    ValueAnimator animator = AnimationUtilities.animateAlphaXYWidthHeightRotation(coinImageView, 0.1f, (int)finalX, 0, 1, 1, random.nextInt(360), duration, new AccelerateInterpolator());

                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            CoinImageView.removeCoin(coinImageView);
                        }
                    });
                }
            });
        }
    }

    /**
     * Animates the bar only while this page is active; the two-argument form runs either way.
     */
    private void updateMineTimeBar(boolean updateGuideline) {
        if (active) {
            updateMineTimeBar(updateGuideline, true);
        }
    }

    /**
     * A change in the remaining-time text forces a guideline update even when the caller did not
     * ask for one. A running fill animation is cancelled null-first, so its end listener does not
     * start a second leg. Every call also shakes the rock.
     */
    private void updateMineTimeBar(boolean updateGuideline, boolean animated) {
        String text = stage.mineTimeLeftString();

        if (!mineTimeTextView.getText().equals(text)) {
            updateGuideline = true;
            mineTimeTextView.setText(stage.mineTimeLeftString());
        }

        shakeTheRock();

        if (updateGuideline) {
            if (mineTimeBarGuidelineAnimator != null) {
                ValueAnimator temp = mineTimeBarGuidelineAnimator;
                mineTimeBarGuidelineAnimator = null;
                temp.cancel();
            }

            if (animated) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mineTimeBarGuideline.getLayoutParams();
                final float newGuidePercent = stage.mineTimeIntervalComplete();

                // Progress that did not go backwards animates straight to the new value.
                if (lp.guidePercent <= newGuidePercent) {
                    mineTimeBarGuidelineAnimator = AnimationUtilities.animateGuideline(mineTimeBarGuideline, stage.mineTimeIntervalComplete(), UpgradesAnimationDuration, new DecelerateInterpolator());

                } else {
                    // Animate to full, then restart from empty.
                    final float totalDistance = 1.0f - lp.guidePercent + newGuidePercent;
                    // Each leg's time is its share of the total distance. Going from 0.8 to 0.2,
                    // the path is 0.2 up to full plus 0.2 from empty, 0.4 in all, so each leg
                    // takes 0.15 seconds.
                    final float firstDuration = (1.0f - lp.guidePercent) / totalDistance * UpgradesAnimationDuration;
                    final float secondDuration = newGuidePercent / totalDistance * UpgradesAnimationDuration;

                    mineTimeBarGuidelineAnimator = AnimationUtilities.animateGuideline(mineTimeBarGuideline, 1.0f,  firstDuration);

                    mineTimeBarGuidelineAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Cancelling goes through the null-first pattern, so a cancelled first
                            // leg sees null here and does not start the second.
                            if (mineTimeBarGuidelineAnimator != null) {

                                Utilities.setGuidelineGuidePercent(mineTimeBarGuideline, 0);

                                mineTimeBarGuidelineAnimator = AnimationUtilities.animateGuideline(mineTimeBarGuideline, newGuidePercent, secondDuration);
                            }
                        }
                    });
                }
            } else {
                Utilities.setGuidelineGuidePercent(mineTimeBarGuideline, stage.mineTimeIntervalComplete());
            }
        }
    }

    /**
     * Acts only on an actual change, so it can be called on every update without resetting text
     * and colours each time. Frenzy paints both bars, the frenzy labels and the income label red;
     * otherwise they go back to theme dark brown, with a white income label.
     */
    private void setDisplayingForMineFrenzy(boolean displayingForMineFrenzy) {
        if (displayingForMineFrenzy != this.displayingForMineFrenzy) {
            this.displayingForMineFrenzy = displayingForMineFrenzy;

            if (displayingForMineFrenzy) {
                int themeRed = Colors.themeRed();

                timeUntilMiningFrenzyTextView.setText("TAP! TAP! TAP!");
                timeUntilMiningFrenzyTextView.setTextColor(themeRed);
                miningFrenzyTimeLeftTextView.setTextColor(themeRed);
                miningFrenzyBar.setBackgroundColor(themeRed);
                mineTimeBar.setBackgroundColor(themeRed);

                incomeTextView.setTextColor(themeRed);
            } else {
                int themeDarkBrown = Colors.themeDarkBrown();

                timeUntilMiningFrenzyTextView.setText("Time Until Mining Frenzy");
                timeUntilMiningFrenzyTextView.setTextColor(themeDarkBrown);
                miningFrenzyTimeLeftTextView.setTextColor(themeDarkBrown);
                miningFrenzyBar.setBackgroundColor(themeDarkBrown);
                mineTimeBar.setBackgroundColor(themeDarkBrown);

                incomeTextView.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Does nothing while inactive. The frenzy row shows for unlocked stages once frenzy is
     * unlocked; the seconds label is rewritten only when it changes, and the bar follows
     * getCurrentFrenzyGuidelinePercent.
     */
    public void updateMiningFrenzy() {
        if (active) {
            if (stage.isUnlocked && StorageManager.mineFrenzyIsUnlocked()) {
                miningFrenzyConstraintLayout.setVisibility(VISIBLE);

                // Cut down to whole seconds, so 2,900 ms left shows 2.
                int secondsLeft = (int) (StorageManager.millisUntilMineFrenzy() / 1000);

                String miningFrenzyTimeLeftString = String.valueOf(secondsLeft);

                if (!miningFrenzyTimeLeftTextView.getText().equals(miningFrenzyTimeLeftString)) {
                    miningFrenzyTimeLeftTextView.setText(miningFrenzyTimeLeftString);
                }

                setDisplayingForMineFrenzy(StorageManager.currentlyInMineFrenzy());

                Utilities.setGuidelineGuidePercent(miningFrenzyBarGuideline, getCurrentFrenzyGuidelinePercent());
            } else {
                miningFrenzyConstraintLayout.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * During a frenzy it gives the share of the frenzy still left; otherwise it gives how much of
     * the wait has passed. With 15,000 ms left of a 60,000 ms wait that is 1 - 0.25 = 0.75.
     */
    public float getCurrentFrenzyGuidelinePercent() {
        float value;

        if (StorageManager.currentlyInMineFrenzy()) {
            value = (float) StorageManager.millisUntilMineFrenzy() / ABManager.frenzyDurationMillis();
        } else {
            value = 1.0f - (float) StorageManager.millisUntilMineFrenzy() / ABManager.frenzyWaitTimeMillis();
        }

        return value;
    }

    /**
     * Refreshes the launch countdown whenever a launch has begun, whatever the stage kind. On
     * unlocked stages it then advances mining by deltaMillis and pays out any completed intervals,
     * refreshes the frenzy row, and finally runs the autominers.
     */
    public void update(long deltaMillis) {
        boolean rocketLaunchBegun = StorageManager.rocketLaunchBegun();

        if (rocketLaunchBegun) {
            updateSpaceshipTimeLeft();
        }

        if (stage.isUnlocked) {
            if (stage.isMining()) {
                int rewardCount = stage.decrementMineTimeLeft(deltaMillis);

                if (stage.justStartedMining()) {
                    handleJustStartedMining();
                }

                if (rewardCount > 0) {
                    handleRewardCount(rewardCount);
                }

                // The stage decides whether this tick needs a guideline update; the text check in
                // updateMineTimeBar still forces one when the shown time changes.
                updateMineTimeBar(stage.mineTimeFastUpdateThreshold());
            }

            updateMiningFrenzy();
        }

        runAutominersIfNeeded();
    }

    /**
     * Works from real time elapsed since mining started, not from deltaMillis. With a 1,000 ms
     * period and 3,500 ms elapsed, 3 periods should have run; if only 1 has, the counter jumps to
     * 3 and one batch of autominer taps is applied, so missed periods are not replayed one by one.
     */
    private void runAutominersIfNeeded() {
        if (stage.isUnlocked) {
            long currentTimeMillis = SystemClock.elapsedRealtime();

            if (stage.isMining()) {
                long realTimeMiningMillis = currentTimeMillis - stage.getMineTimeStartMillis();

                float periodsElapsed = (float) realTimeMiningMillis / Stage.autominerPeriodMillis();

                int timesShouldHaveRunAutominers = (int)periodsElapsed;

                if (timesShouldHaveRunAutominers > timesRunAutominers) {
                    timesRunAutominers = timesShouldHaveRunAutominers;

                    int count = stage.getAutominersTapCount();

                    decrementMineTimeOnStageViaTap(count);
                }

            } else if (stage.autominers == 0) {
            }
        }
    }

    /**
     * Locked stages keep their current text; the flag picks which income form to show.
     */
    public void updateIncomeTextView() {
        if (stage.isUnlocked) {
            if (!currentlyShowingPayoutPerSecond) {
                updateIncomeTextViewToCurrentPayoutAmount();
            } else {
                updateIncomeTextViewToCoinsPerSecond();
            }
        }
    }

    /**
     * Without a listener it shows the payout with no frenzy multiplier. The label drops the plural
     * only when the formatted value is exactly "1".
     */
    private void updateIncomeTextViewToCurrentPayoutAmount() {
        BigDecimal payout = stage.currentPayoutAmount();

        if (listener != null) {
            if (listener.shouldPayoutWithFrenzy()) {
                payout = payout.multiply(new BigDecimal(ABManager.frenzyRewardMultiplier()));
            }
        }

        String payoutString = Utilities.toSuffixFormat(payout);

        incomeTextView.setText("+" + payoutString + " Coin" + (payoutString.equals("1") ? "" : "s"));
    }

    private void updateIncomeTextViewToCoinsPerSecond() {
    }

    /**
     * Resets the autominer counter so periods are counted from the new mining start.
     */
    public void handleJustStartedMining() {
        timesRunAutominers = 0;
    }

    /**
     * With 1 second or less left in the interval, the rock returns to 0 degrees. Otherwise it
     * swings to plus and then minus an angle that grows with the fourth power of progress.
     */
    private void shakeTheRock() {
        if (active) {
            if (stage.mineTimeLeftMillis() <= 1000) {
                if (rockImageView.getRotation() != 0) {
                    AnimationUtilities.animateToRotation(rockImageView, 0, 0.1f);
                }
            } else {
                // At half progress, 0.5^4 = 0.0625 times 0.09π rad is about 0.0177 rad, roughly 1
                // degree. At full progress it is 0.09π rad, about 16.2 degrees.
                final float minShakeAngle = (float) Math.PI * 0.01f;
                final float maxShakeAngle = (float) Math.PI * 0.1f;

                // Radians converted to degrees.
                final float shakeAngle = (float) Math.pow(stage.mineTimeIntervalComplete(), 4) * (maxShakeAngle - minShakeAngle) * (180f / (float) Math.PI);

                // A new swing pair starts only when none is running, so frequent calls do not
                // stack rotations; the last listener clears the field so the next pair can start.
                if (rockImageViewAnimator == null) {
                    rockImageViewAnimator = AnimationUtilities.animateToRotation(rockImageView, shakeAngle, 0.1f);

                    rockImageViewAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (rockImageViewAnimator != null) {
                                rockImageViewAnimator.removeAllListeners();

                                rockImageViewAnimator = AnimationUtilities.animateToRotation(rockImageView, -shakeAngle, 0.1f);

                                rockImageViewAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        rockImageViewAnimator.removeAllListeners();
                                        rockImageViewAnimator = null;
                                    }
                                });

                            }
                        }
                    });
                }
            }
        }
    }

    // Lifecycle events for becoming or leaving the current item.

    public void onWillBecomeCurrentItem(int currentItem) {
        // Set first, because updateMiningFrenzy does nothing while the page is inactive.
        active = true;

        // The first tutorial step is shown only when this is the first page, its stage number is 1
        // and the tutorial is at step 1.
        if (currentItem == 0) {
            if (stage.stageNumber == 1) {
                if (StorageManager.tutorialStep() == 1) {
                    listener.stageLayoutShouldShowCurrentTutorial();
                }
            }
        }

        updateIncomeTextView();
        updateAutominerImages();
        // Not animated, so the bar snaps to the stage's progress as the page comes into view.
        updateMineTimeBar(true, false);
        updateMiningFrenzy();
    }

    public void onDidBecomeCurrentItem() {

    }

    public void onWillStopBeingCurrentItem() {
    }

    public void onDidStopBeingCurrentItem() {
        // Clearing the flag stops frenzy updates, animated bar updates, coin tosses and the rock
        // shake for this page; the autominer icons are stopped as well.
        active = false;

        stopAutominerImages();
    }

    /**
     * Adds the three next costs and doubles the sum. Costs of 10, 20 and 30 give 120 coins, handed
     * to the listener as mined coins.
     */
    public void awardEnoughCoinsToPurchaseEachUpgradeTwice() {
        BigDecimal award = autominersUpgradeLayout.getNextCost().add(oresMinedUpgradeLayout.getNextCost()).add(mineTimeUpgradeLayout.getNextCost()).multiply(new BigDecimal("2"));

        listener.stageLayoutDidMineCoins(award);
    }
}
