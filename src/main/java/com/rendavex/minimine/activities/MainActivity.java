/*
 * Runs the game's single screen. It holds the coin balance and drives a 50 ms timer loop that
 * advances every page, the mine frenzy cycle and the popup ad countdown. Events from stage pages,
 * the tutorial, popups, action panels, billing and ads all come back here and update shared state.
 * onCreate loads the singleton managers, builds the views, seeds the balance from storage and
 * starts the timer, which first settles offline time. The balance lives in memory and sync writes
 * it to StorageManager once per second, while stages are saved on pause and after each purchase or
 * unlock. onPause shows the offline overlay and marks the activity paused; onResume removes the
 * overlay and credits earnings for the time away.
 */
package com.rendavex.minimine.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerView;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.SkippableVideoCallbacks;
import com.rendavex.minimine.R;
import com.rendavex.minimine.adaptors.MiniminePagerAdaptor;
import com.rendavex.minimine.helpers.AnimationUtilities;
import com.rendavex.minimine.helpers.Colors;
import com.rendavex.minimine.helpers.GameUtilities;
import com.rendavex.minimine.helpers.NotificationUtilities;
import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.layouts.ActionLayout;
import com.rendavex.minimine.layouts.ActionListItemLayout;
import com.rendavex.minimine.layouts.FrenzyPausedLayout;
import com.rendavex.minimine.layouts.HomeLayout;
import com.rendavex.minimine.layouts.IActionLayout;
import com.rendavex.minimine.layouts.IPopupLayout;
import com.rendavex.minimine.layouts.IStageLayout;
import com.rendavex.minimine.layouts.ITutorialLayout;
import com.rendavex.minimine.layouts.MiniGames.MiniGameHolderLayout;
import com.rendavex.minimine.layouts.OfflineLayout;
import com.rendavex.minimine.layouts.PopupLayout;
import com.rendavex.minimine.layouts.StageLayout;
import com.rendavex.minimine.layouts.SuccessLayout;
import com.rendavex.minimine.layouts.TutorialLayout;
import com.rendavex.minimine.models.ActionCoin;
import com.rendavex.minimine.models.ActionCrystal;
import com.rendavex.minimine.models.ActionMulti;
import com.rendavex.minimine.models.Pick;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.ABManager;
import com.rendavex.minimine.singletons.AdManager;
import com.rendavex.minimine.singletons.IInAppBillingManager;
import com.rendavex.minimine.singletons.InAppBillingManager;
import com.rendavex.minimine.singletons.ParseManager;
import com.rendavex.minimine.singletons.PicksManager;
import com.rendavex.minimine.singletons.PlanetsManager;
import com.rendavex.minimine.singletons.RocksManager;
import com.rendavex.minimine.singletons.StorageManager;
import com.rendavex.minimine.singletons.TasksManager;
import com.rendavex.minimine.views.MinimineViewPager;
import com.rendavex.minimine.views.TopMenuButton;

import java.math.BigDecimal;
import java.util.List;

/**
 * Serves as the listener for its stage pages, tutorial, popup, action panels and billing manager,
 * so those views report back to this activity rather than to each other.
 */
public class MainActivity extends AppCompatActivity
        implements IInAppBillingManager, IStageLayout, ITutorialLayout, IPopupLayout, IActionLayout {
    /**
     * Both values are passed as the duration argument to AnimationUtilities, one for the
     * frenzy-paused overlay fade and one for the tutorial slide and backdrop fade.
     */
    private static final float FrenzyPausedAnimationDuration = 0.25f;
    private static final float TutorialAnimationDuration = 0.45f;
    /**
     * Used only to decide whether the offline earnings popup says Coin or Coins.
     */
    private static final BigDecimal bigDecimalOne = new BigDecimal(1);
    /**
     * Set by onPause and cleared by onResume. While it is true the timer keeps rescheduling itself
     * but skips all game updates. Its value on resume decides whether offline earnings are
     * processed.
     */
    boolean activityPaused;
    /**
     * Last elapsedRealtime reading taken by update or handleBeingOffline. Each tick's delta is
     * measured from it, and sync persists it.
     */
    long gameTime;
    /**
     * Guard that stops showInterstitial from starting a second interstitial before
     * appodealInterstitialClosed clears it.
     */
    boolean interstitialIsBeingViewed;
    boolean videoIsBeingViewed;
    /**
     * Last whole second of frenzy time handled, so the multi button colors change at most once per
     * second.
     */
    int lastMineFrenzyTimeLeftSeconds;
    /**
     * Grows by each tick's delta while the frenzy is paused for an interstitial.
     * shouldPayoutWithFrenzy stops frenzy payouts once it reaches the frenzy duration.
     */
    long mineFrenzyPauseDurationMillis;
    /**
     * Created in createTimer and stopped in onDestroy; the runnable reposts itself on this handler
     * every 50 ms.
     */
    Handler timerHandler;
    Runnable timerRunnable;
    /**
     * Kept so the next insufficient-funds toast can cancel the one still showing.
     */
    private Toast activeToast;
    private InAppBillingManager inAppBillingManager;
    /**
     * In-memory coin balance. It is changed only through setBalance, so the coins label and the
     * current stage page stay in step.
     */
    private BigDecimal balance;
    /**
     * Object last written to storage. sync compares references, which works because setBalance
     * assigns a new object only when the value differs.
     */
    private BigDecimal lastSyncedBalance;
    boolean isMineFrenzyPaused;
    private MinimineViewPager viewPager;
    private MiniminePagerAdaptor viewPagerAdaptor;
    private ConstraintLayout actionLayoutHolder;
    private ConstraintLayout activityView;
    private View tutorialWhiteBackgroundView;
    private TextView coinsTextView;
    private TextView multiTextView;
    private TextView nextPopupTextView;
    private TextView crystalsTextView;
    private TutorialLayout tutorialLayout;
    private SuccessLayout successLayout;
    private OfflineLayout offlineMessageLayout;
    private PopupLayout popupLayout;
    private MiniGameHolderLayout miniGameHolderLayout;
    private FrenzyPausedLayout frenzyPausedLayout;
    private ActionLayout coinsActionLayout;
    private ActionLayout crystalsActionLayout;
    private ActionLayout multiActionLayout;
    /**
     * The action panel currently open in actionLayoutHolder, or null. Only showActionLayout sets
     * it.
     */
    private ActionLayout visibleActionLayout;
    private BannerView bannerView;
    private Guideline tutorialLeftGuideline;
    private Guideline tutorialRightGuideline;
    /**
     * Left and right guidelines, animated together to slide the tutorial across the screen.
     */
    private Guideline[] tutorialGuidelines;
    private ConstraintLayout bannerConstraintLayout;
    private ConstraintLayout topMenuConstraintLayout;
    private ConstraintLayout topMenuCoinsConstraintLayout;
    private ConstraintLayout topMenuCrystalsConstraintLayout;
    private ConstraintLayout topMenuMultiConstraintLayout;
    private ConstraintLayout selectStageHolderConstraintLayout;
    private TopMenuButton coinsMenuButton;
    private TopMenuButton multiMenuButton;
    private ImageView topMenuBGImageView;
    private ImageView crystalsImageView;
    private ImageView chiselImageView;
    /**
     * Whole seconds last written to nextPopupTextView, used to skip setText calls that would
     * change nothing.
     */
    private int nextPopupSeconds;
    /**
     * True while a tutorial show or hide animation runs. animateTutorial ignores calls until its
     * end listener clears it.
     */
    private boolean animatingTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activityView = findViewById(R.id.activity_main);

        frenzyPausedLayout = new FrenzyPausedLayout(this);

        setupAdManager();

        ParseManager.load(this);
        PicksManager.load(this);
        PlanetsManager.load(this);
        RocksManager.load(this);
        TasksManager.load(this);
        StorageManager.load(this);
        // Reset on each launch so showVideoPromptIfNeeded may prompt once in this session.
        StorageManager.setAlreadyPromptedVideoThisSession(false);

        inAppBillingManager = new InAppBillingManager(this, this);

        createPopups();
        setupTopMenu();
        setupSelectStageHolder();
        setupViewPager();
        setupActionLayouts();
        setupTutorial();
        setupMiniGames();

        BigDecimal balance = new BigDecimal(StorageManager.balance());
        setBalance(balance);
        // Both fields start on the same object, so sync skips the balance write until the balance
        // actually changes.
        lastSyncedBalance = balance;

        handleBanner();
        setTheme();
        updateMultiTextView();
        updateNextPopupTextView();
        updateCrystals();

        // createTimer also settles offline time from the adapter's stages, so it has to run after
        // the pager is set up.
        createTimer();

        successLayout = new SuccessLayout(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the result first; only results it does not handle go on to
        // the default handling.
        if (!inAppBillingManager.getBillingProcessor().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        inAppBillingManager.destroy();

        // Saves the page so the next launch reopens it, and removes the runnable so the timer
        // stops reposting itself.
        StorageManager.setCurrentItem(viewPager.getCurrentItem());
        timerHandler.removeCallbacks(timerRunnable);

        HomeLayout homeLayout = viewPager.getHomeLayout();
        if (homeLayout != null) {
            homeLayout.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clears scheduled notifications while the game is visible. onStop schedules them again
        // when push notifications are on.
        killNotifications();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (StorageManager.pushNotificationsOn()) {
            createNotifications();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();

        AdManager.onResume(this);

        // activityPaused is false on the first resume after onCreate, so offline time is settled
        // here only after a real pause. The first settlement happens in createTimer.
        if (activityPaused) {
            activityPaused = false;

            handleBeingOffline();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        activityPaused = true;

        // The offline overlay covers the screen until handleBeingOffline removes it on resume.
        Utilities.addChildMatchParent(activityView, offlineMessageLayout);

        // Stages are saved on every pause, so their state is kept even if the process ends while
        // in the background.
        syncStages();
    }

    @Override
    public void onBackPressed() {
        // Back exits only from the first page. From any other page it returns to the first page.
        if (viewPager.isOnFirstPage()) {
            super.onBackPressed();
        } else {
            viewPager.goToFirstPage();
        }
    }

    private void setupAdManager() {
        // Of the interstitial callbacks only the close callback acts. It ends the frenzy pause and
        // restarts the popup countdown.
        InterstitialCallbacks interstitialCallbacks = new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {

            }

            @Override
            public void onInterstitialFailedToLoad() {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialClosed() {
                appodealInterstitialClosed();
            }
        };

        // Rewarded and skippable videos share handleVideoFinished. Finishing a video grants the
        // boost; closing one only restores the music and the banner.
        RewardedVideoCallbacks rewardedVideoCallbacks = new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded() {

            }

            @Override
            public void onRewardedVideoFailedToLoad() {

            }

            @Override
            public void onRewardedVideoShown() {

            }

            @Override
            public void onRewardedVideoFinished(int amount, String name) {
                handleVideoFinished(true);
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {
                handleVideoFinished(false);
            }
        };

        SkippableVideoCallbacks skippableVideoCallbacks = new SkippableVideoCallbacks() {
            @Override
            public void onSkippableVideoLoaded() {

            }

            @Override
            public void onSkippableVideoFailedToLoad() {

            }

            @Override
            public void onSkippableVideoShown() {

            }

            @Override
            public void onSkippableVideoFinished() {
                handleVideoFinished(true);
            }

            @Override
            public void onSkippableVideoClosed(boolean finished) {
                handleVideoFinished(false);
            }
        };

        BannerCallbacks bannerCallbacks = new BannerCallbacks() {
            @Override
            public void onBannerLoaded(int height, boolean isPrecache) {
                appodealBannerAdLoaded(height);
            }

            @Override
            public void onBannerFailedToLoad() {
                appodealBannerAdFailedToLoad();
            }

            @Override
            public void onBannerShown() {

            }

            @Override
            public void onBannerClicked() {

            }
        };

        // AdManager gets the banner view id and all four callback sets in a single call.
        AdManager.load(this, R.id.banner_view, interstitialCallbacks, rewardedVideoCallbacks, skippableVideoCallbacks, bannerCallbacks);
    }

    /**
     * Runs when a video is watched to the end (rewarded) and again when it closes. Music and
     * banner come back either way; only the reward extends the boost.
     */
    private void handleVideoFinished(boolean rewarded) {
        HomeLayout homeLayout = viewPager.getHomeLayout();
        if (homeLayout != null) {
            homeLayout.updateMusicVolume(false);
        }

        bannerConstraintLayout.setVisibility(View.VISIBLE);

        if (!rewarded) {
            return;
        }

        long videoBoostEndTimeMillis = StorageManager.videoBoostEndTimeMillis();
        long gameTime = StorageManager.gameTimeMillis();

        // A boost that has already lapsed restarts from the current game time. Example: an end of
        // 1,000 with game time 5,000 becomes 5,000 + 14,400,000 (4 hours). An active boost ending
        // at 9,000 stacks to 14,409,000.
        if (videoBoostEndTimeMillis - gameTime < 0) {
            videoBoostEndTimeMillis = gameTime;
        }

        StorageManager.setVideoBoostEndTimeMillis(videoBoostEndTimeMillis + 4 * 60 * 60 * 1000);

        // Refreshes the boost display only when the multi panel is the one open.
        if (visibleActionLayout == multiActionLayout) {
            multiActionLayout.updateVideoBoost();
        }
    }

    private void createSplashLayout() {

    }

    /**
     * Both popups are created once, then added to or removed from activityView as needed.
     */
    private void createPopups() {
        offlineMessageLayout = new OfflineLayout(this);

        popupLayout = new PopupLayout(this);
        popupLayout.listener = this;
    }

    private void setupTopMenu() {
        topMenuBGImageView = findViewById(R.id.topmenu_bg_image_view);
        nextPopupTextView = findViewById(R.id.nextpopup_textview);
        bannerConstraintLayout = findViewById(R.id.banner_constraint_layout);
        bannerView = findViewById(R.id.banner_view);
        topMenuConstraintLayout = findViewById(R.id.topmenu_constraintlayout);
        topMenuCoinsConstraintLayout = findViewById(R.id.topmenu_coins_constraint_layout);
        topMenuCrystalsConstraintLayout = findViewById(R.id.topmenu_crystals_constraint_layout);
        topMenuMultiConstraintLayout = findViewById(R.id.topmenu_multi_constraint_layout);
        coinsMenuButton = findViewById(R.id.topmenu_coins_button);
        multiMenuButton = findViewById(R.id.topmenu_multi_button);
        coinsTextView = findViewById(R.id.coins_text_view);
        multiTextView = findViewById(R.id.multi_text_view);

        updateTopMenuConstraintLayoutHeight();

        chiselImageView = findViewById(R.id.chisel_image_view);
        crystalsImageView = findViewById(R.id.crystal_image_view);
        crystalsTextView = findViewById(R.id.crystal_text_view);

        // When billing is unsupported the crystals area does nothing, but it still consumes each
        // touch by returning true.
        topMenuCrystalsConstraintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (!inAppBillingManager.inAppBillingNotSupported()) {
                            setTopMenuPressed(true);
                        }
                        break;
                    // There is no break here. ACTION_UP falls through to ACTION_CANCEL, so a
                    // release both opens the crystals panel and restores the normal background.
                    case MotionEvent.ACTION_UP:
                        if (!inAppBillingManager.inAppBillingNotSupported()) {
                            showActionLayout(ActionLayout.ActionLayoutType.CRYSTALS);
                        }
                    case MotionEvent.ACTION_CANCEL:
                        if (!inAppBillingManager.inAppBillingNotSupported()) {
                            setTopMenuPressed(false);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void updateTopMenuConstraintLayoutHeight() {
        // Posted so it runs after layout; while the width is still 0 it posts itself again.
        // Example: a width of 1080 gives a height of 180.
        topMenuConstraintLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = topMenuConstraintLayout.getWidth();
                if (width > 0) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) topMenuConstraintLayout.getLayoutParams();
                    lp.height = (int) (topMenuConstraintLayout.getWidth() / 6f);
                    topMenuConstraintLayout.setLayoutParams(lp);
                } else {
                    updateTopMenuConstraintLayoutHeight();
                }
            }
        });
    }

    private void setupSelectStageHolder() {
        selectStageHolderConstraintLayout = findViewById(R.id.select_stage_holder_constraint_layout);
        // Once the holder has been laid out, applies the same width/6 height to the top menu
        // again.
        selectStageHolderConstraintLayout.post(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) topMenuConstraintLayout.getLayoutParams();
                lp.height = (int) (topMenuConstraintLayout.getWidth() / 6f);
                topMenuConstraintLayout.setLayoutParams(lp);
            }
        });
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.main_view_pager);
        // ViewPager keeps this many pages on each side of the current one alive instead of
        // recreating them.
        viewPager.setOffscreenPageLimit(12);

        viewPagerAdaptor = new MiniminePagerAdaptor(this);
        viewPagerAdaptor.setStages(StorageManager.stages());
        viewPager.setAdapter(viewPagerAdaptor);
        viewPager.setStageSelectLayoutHolder(selectStageHolderConstraintLayout);

        // Page 0 is already the default, and an index outside the adapter is ignored. The jump is
        // posted so it happens after the pager has been laid out.
        final int currentItem = StorageManager.currentItem();
        if (currentItem > 0 && currentItem < viewPagerAdaptor.getCount()) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.goToPage(currentItem, false);
                }
            });
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                MiniminePagerAdaptor adaptor = (MiniminePagerAdaptor) viewPager.getAdapter();
                int currentItem = viewPager.getCurrentItem();

                // While the pager settles, the target page is refreshed against the balance. Once
                // it is idle, both neighbours collapse their upgrades. currentItem > 1 keeps the
                // left neighbour at index 1 or higher, because index 0 holds the HomeLayout and
                // the cast to StageLayout would not hold there.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    StageLayout stageLayout = viewPager.getCurrentStageLayout();
                    if (stageLayout != null) {
                        stageLayout.updateFromBalance(balance);
                    }
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (currentItem > 1) {
                        StageLayout stageLayout = (StageLayout)adaptor.getViewGroupAt(currentItem - 1);
                        if (stageLayout != null) {
                            stageLayout.showUpgrades(false, false);
                        }
                    }

                    // The last page has no right neighbour.
                    if (currentItem < viewPager.getAdapter().getCount() - 1) {
                        StageLayout stageLayout = (StageLayout)adaptor.getViewGroupAt(currentItem + 1);
                        if (stageLayout != null) {
                            stageLayout.showUpgrades(false, false);
                        }
                    }
                }
            }
        });
    }

    private void setupActionLayouts() {
        actionLayoutHolder = findViewById(R.id.main_action_layout_holder);
        // Stays hidden until showActionLayout opens a panel.
        actionLayoutHolder.setVisibility(ConstraintLayout.INVISIBLE);

        // The three panels are built once and reused; showActionLayout picks one of them by type.
        coinsActionLayout = new ActionLayout(this);
        crystalsActionLayout = new ActionLayout(this);
        multiActionLayout = new ActionLayout(this);

        coinsActionLayout.listener = this;
        crystalsActionLayout.listener = this;
        multiActionLayout.listener = this;

        coinsActionLayout.setType(ActionLayout.ActionLayoutType.COINS);
        crystalsActionLayout.setType(ActionLayout.ActionLayoutType.CRYSTALS);
        multiActionLayout.setType(ActionLayout.ActionLayoutType.MULTI);
    }

    private void setupTutorial() {
        tutorialLayout = findViewById(R.id.tutorial_layout);
        tutorialLayout.listener = this;
        tutorialLeftGuideline = findViewById(R.id.tutorial_left_guideline);
        tutorialRightGuideline = findViewById(R.id.tutorial_right_guideline);
        tutorialGuidelines = new Guideline[] {
            tutorialLeftGuideline, tutorialRightGuideline
        };

        tutorialWhiteBackgroundView = new View(this);
        // Half-transparent white backdrop, faded in behind the tutorial while it is shown.
        tutorialWhiteBackgroundView.setBackgroundColor(Color.argb(128, 255, 255, 255));
    }

    private void setupMiniGames() {
        miniGameHolderLayout = new MiniGameHolderLayout(this);
    }

    private void setTheme() {
        // Runs again after setPlanet in stageLayoutSpaceshipDidLaunch, so the banner and panels
        // are re-themed for the new planet.
        bannerConstraintLayout.setBackgroundColor(Colors.themeDarkerBrown());

        coinsActionLayout.setTheme();
        crystalsActionLayout.setTheme();
        multiActionLayout.setTheme();
    }

    private void setTopMenuPressed(boolean pressed) {
        Utilities.setToImageResourceId(topMenuBGImageView, pressed ? R.drawable.topmenu_bg_down : R.drawable.topmenu_bg);
    }

    private void showPopup(PopupType type, String text) {
        int image = 0;

        switch (type) {
            case NOT_ENOUGH_COINS:
                image = R.drawable.popup_not_enough_coins;
                break;
            case OFFLINE_EARNINGS:
                image = R.drawable.popup_offline_earnings;
                break;
            case REVIEW:
                image = R.drawable.popup_review;
                break;
            case SPEND:
                image = R.drawable.popup_spend;
                break;
            case TASK_COMPLETE:
                image = R.drawable.popup_task_complete;
                break;
            default:
                break;
        }

        popupLayout.setImage(image);
        popupLayout.setText(text);

        // The popup covers the whole activity until popupLayoutShouldDismiss fades it out.
        Utilities.addChildMatchParent(activityView, popupLayout);
    }

    private void showActionLayout(ActionLayout.ActionLayoutType type) {
        // Type NONE leaves this null.
        ActionLayout newActionLayout = null;

        switch (type) {
            case COINS:
                newActionLayout = coinsActionLayout;
                break;
            case CRYSTALS:
                newActionLayout = crystalsActionLayout;
                break;
            case MULTI:
                newActionLayout = multiActionLayout;
                break;
            default:
                break;
        }

        // Asking for the layout already shown toggles it closed. Type NONE only hides whatever is
        // open, holder included.
        boolean returnAfterHiding = newActionLayout == visibleActionLayout;

        if (visibleActionLayout != null) {
            ValueAnimator animator = AnimationUtilities.fadeOutRemoveFromParent(visibleActionLayout);
            // Cleared before the fade ends, so a new panel can be assigned at once while the old
            // one is still fading out.
            visibleActionLayout = null;

            // When switching panels the holder stays visible for the incoming one. Example: NONE
            // with no panel open makes both sides null, so returnAfterHiding is true and nothing
            // happens at all.
            final boolean shouldHideHolder = returnAfterHiding || type == ActionLayout.ActionLayoutType.NONE;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (shouldHideHolder) {
                        actionLayoutHolder.setVisibility(ConstraintLayout.INVISIBLE);
                    }
                }
            });
        }

        if (!returnAfterHiding && type != ActionLayout.ActionLayoutType.NONE) {
            visibleActionLayout = newActionLayout;
            // The next-popup label's current height is passed as the panel's top inset.
            visibleActionLayout.setTopInset(nextPopupTextView.getHeight());

            actionLayoutHolder.setVisibility(ConstraintLayout.VISIBLE);

            if (visibleActionLayout == multiActionLayout) {
                multiActionLayout.updateVideoBoost();
            }

            visibleActionLayout.showInView(actionLayoutHolder, inAppBillingManager);
        }
    }

    private void handleBanner() {
        boolean showBannerAd = StorageManager.bannerAdsOn();
        if (showBannerAd) {
            // The slot is 50 dp when banners are on and 0 dp when they are off. perSecondUpdate
            // later matches the slot to the loaded banner's real height.
            Utilities.setHeightDP(bannerConstraintLayout, 50);
            Appodeal.show(this, Appodeal.BANNER_VIEW);
        } else {
            Utilities.setHeightDP(bannerConstraintLayout, 0);
            Appodeal.hide(this, Appodeal.BANNER_VIEW);
        }
    }

    public void appodealBannerAdLoaded(int height) {
    }

    public void appodealBannerAdFailedToLoad() {

    }

    public void appodealInterstitialClosed() {
        // Ends any frenzy pause started in showInterstitial and restarts the popup countdown at
        // its full delay.
        unpauseMineFrenzy();
        interstitialIsBeingViewed = false;
        StorageManager.setTimeUntilNextPopupMillis(ABManager.popupAdDelayMillis());
    }

    public void showCurrentTutorial() {
        int tutorialNumber = StorageManager.tutorialStep();
        // Steps below 1 mean there is no tutorial to show.
        if (tutorialNumber >= 1) {
            tutorialLayout.setVisibility(View.VISIBLE);
            tutorialLayout.setTutorialNumber(tutorialNumber);
            animateTutorial(true);
        }
    }

    public void hideTutorial() {
        animateTutorial(false);
    }

    private void animateTutorial(final boolean show) {
        if (!animatingTutorial) {
            // The values are guideline percents for left and right. Showing slides them to 0 and
            // 1, the full width; hiding moves them to 1 and 2, past the right edge.
            float[] ShowEndingPercents = new float[]{0.0f, 1.0f};
            float[] HideEndingPercents = new float[]{1.0f, 2.0f};
            float[] endingPercents = show ? ShowEndingPercents : HideEndingPercents;

            if (show) {
                tutorialWhiteBackgroundView.setAlpha(0);
                // The backdrop is added below the tutorial, so it dims the game but not the
                // tutorial itself.
                Utilities.addChildBelowViewMatchParent(activityView, tutorialWhiteBackgroundView, tutorialLayout);
            }

            AnimationUtilities.animateAlpha(tutorialWhiteBackgroundView, show ? 1f : 0f, TutorialAnimationDuration);
            ValueAnimator animator = AnimationUtilities.animateGuidelines(tutorialGuidelines, endingPercents, TutorialAnimationDuration, new DecelerateInterpolator());
            // Set after the animators start. Any animateTutorial call made before the end listener
            // runs is dropped, not queued, so a show requested during a hide is lost.
            animatingTutorial = true;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (show) {
                        tutorialLayout.didShow();
                    } else {
                        tutorialLayout.didHide();

                        Utilities.removeFromParent(tutorialWhiteBackgroundView);

                        // After the last step the tutorial is marked complete. After step 6 the
                        // next step is shown automatically one second later.
                        int tutorialStep = StorageManager.tutorialStep();
                        if (tutorialStep == GameUtilities.numberOfTutorialSteps()) {
                            StorageManager.setHasCompletedTutorial();
                        } else if (tutorialStep == 6) {
                            tutorialLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GameUtilities.incrementTutorialStep();
                                    showCurrentTutorial();
                                }
                            }, 1000); // animate after 1 sec
                        }
                    }

                    animatingTutorial = false;
                }
            });
        }
    }

    public void showTutorialUpgradePrompt() {
        tutorialLayout.setVisibility(View.VISIBLE);
        tutorialLayout.displayForUpgradesPrompt();
        animateTutorial(true);
    }

    private void showTutorialVideoPrompt() {
        tutorialLayout.setVisibility(View.VISIBLE);
        tutorialLayout.displayForVideoPrompt();
        animateTutorial(true);
    }

    /**
     * Click handlers that take a View. Each one opens or toggles its panel through
     * showActionLayout.
     */
    public void coinsClick(View v) {
        showActionLayout(ActionLayout.ActionLayoutType.COINS);
    }

    public void multiClick(View v) {
        showActionLayout(ActionLayout.ActionLayoutType.MULTI);
    }

    // IInAppBillingManager

    @Override
    public void inAppBillingManagerDidPurchase(String productID) {
        // Credits the crystals that InAppBillingManager maps to the purchased product.
        int crystals = InAppBillingManager.crystalsForProductId(productID);
        increaseCrystals(crystals);
    }

    @Override
    public void inAppBillingManagerDidFailToPurchase() {

    }

    // IStageLayout

    @Override
    public BigDecimal stageLayoutGetBalance() {
        return balance;
    }

    @Override
    public boolean shouldPayoutWithFrenzy() {
        // A paused frenzy keeps paying until the pause itself has lasted one full frenzy duration.
        // Example: with a duration of 30,000, a pause of 29,950 still pays and a pause of 30,000
        // does not.
        return StorageManager.currentlyInMineFrenzy() &&
                (!isMineFrenzyPaused || mineFrenzyPauseDurationMillis < ABManager.frenzyDurationMillis());
    }

    @Override
    public void stageLayoutDidClickUpgradeAutominers(StageLayout layout, BigDecimal price) {
        // Every upgrade follows the same order: check, deduct, let the stage buy using the new
        // balance, then save stages so the purchase persists.
        if (hasBalance(price)) {
            decreaseBalance(price);
            layout.purchaseAutominers(balance);
            syncStages();
        } else {
            showInsufficientFundsToast();
        }
    }

    @Override
    public void stageLayoutDidClickUpgradeOresMined(StageLayout layout, BigDecimal price) {
        if (hasBalance(price)) {
            decreaseBalance(price);
            layout.purchaseOresMined(balance);
            syncStages();
        } else {
            showInsufficientFundsToast();
        }
    }

    @Override
    public void stageLayoutDidClickUpgradeMineTime(StageLayout layout, BigDecimal price) {
        if (hasBalance(price)) {
            decreaseBalance(price);
            layout.purchaseMineTime(balance);
            syncStages();
        } else {
            showInsufficientFundsToast();
        }
    }

    @Override
    public void stageLayoutWillShowUpgrades(StageLayout layout) {
        // Prices are refreshed against the balance before the upgrades appear.
        layout.updateFromBalance(balance);

        viewPager.ensureStageSelectLayoutIsChildOfStageLayout();
    }

    @Override
    public void stageLayoutDidAttemptUnlock(StageLayout layout) {
        Stage stage = layout.getStage();
        BigDecimal price = new BigDecimal(stage.unlockPrice);

        // Affordability is checked before the sacrifice dialog, so the dialog appears only when
        // the price can be paid.
        if (hasBalance(price)) {
            Stage sacrificeStage = layout.getSacrificeStage();
            if (sacrificeStage != null) {
                showMustSacrificeMineDialog(layout);
            } else {
                unlockStage(layout);
            }
        } else {
            showInsufficientFundsToast();
        }
    }

    @Override
    public void stageLayoutSpaceshipDidLaunch(StageLayout layout) {
        // The rocket fields are reset before setPlanet, which clears the finished launch.
        int planet = StorageManager.planet() + 1;

        StorageManager.setRocketLaunchBegun(false);
        StorageManager.setRocketLaunchStartTimeMillis(0);
        StorageManager.setRocketLaunchOffsetTimeMillis(0);
        StorageManager.setRocketLaunchEndTimeMillis(0);
        StorageManager.setPlanet(planet);
        setTheme();

        boolean needToLoadPicks = false;
        // A pick tied to the new planet is unlocked, and the home page reloads its picks further
        // down.
        Pick pick = PicksManager.pickForPlanet(planet);
        if (pick != null) {
            needToLoadPicks = true;
            StorageManager.setPickUnlocked(pick.number, true);
            GameUtilities.resetLastPickUnlocked();
        }

        StorageManager.setStagesForCurrentPlanet(this);

        // Jumps to page 0 without animation, loads the new planet's stages into the adapter and
        // rebuilds the stage selector and its holder.
        viewPager.setCurrentItem(0, false);
        viewPagerAdaptor.setStages(StorageManager.stages());
        viewPager.setupStageSelectLayout();
        viewPager.setStageSelectLayoutHolder(selectStageHolderConstraintLayout);

        List<Stage> stages = viewPagerAdaptor.getStages();
        // Page 0 is the home layout and page i shows stage i-1. Example: page 3 gets
        // stages.get(2).
        for (int i = 0; i < viewPagerAdaptor.getCount();i++) {
            if (i == 0) {
                HomeLayout homeLayout = viewPager.getHomeLayout();

                if (needToLoadPicks) {
                    homeLayout.loadPicks();
                }

                homeLayout.updateForNewPlanet();
            } else {
                StageLayout stageLayout = viewPager.getStageLayoutAtIndex(i);
                stageLayout.setTheme();
                stageLayout.setStage(stages.get(i - 1));

                if (stageLayout.getStage().mustSacrificeEarlierMineToUnlock()) {
                    // The stage to sacrifice is looked up in the new list by the index the stage
                    // reports.
                    stageLayout.setSacrificeStage(stages.get(stageLayout.getStage().stageIndexOfStageToSacrifice()));
                }
            }
        }
    }

    @Override
    public void stageLayoutSpaceshipSpeedupDidClickBuyWithCoins(StageLayout layout, BigDecimal cost) {
        // Raising the launch offset by 3,600,000 ms takes an hour off the countdown; the coins are
        // deducted after the offset is stored.
        if (hasBalance(cost)) {
            StorageManager.setRocketLaunchOffsetTimeMillis(StorageManager.rocketLaunchOffsetTimeMillis() + 60 * 60 * 1000); // add 1 hour
            decreaseBalance(cost);

            successLayout.flashInView(activityView);
        } else {
            showInsufficientFundsToast();
        }
    }

    @Override
    public void stageLayoutSpaceshipInstantCountdownDidClickBuyWithCrystals(StageLayout layout, int cost) {
        if (hasCrystals(cost)) {
            long rocketLaunchOffsetTimeMillis = StorageManager.rocketLaunchOffsetTimeMillis();
            // Adding the whole remaining time to the offset brings the countdown to zero.
            StorageManager.setRocketLaunchOffsetTimeMillis(rocketLaunchOffsetTimeMillis + StorageManager.rocketLaunchTimeLeftMillis());
            decreaseCrystals(cost);

            successLayout.flashInView(activityView);
        } else {
            showNotEnoughCrystalsDialog();
        }
    }

    @Override
    public void stageLayoutDidMineCoins(BigDecimal coins) {
        // Coins mined by any stage page flow into the shared balance here.
        increaseBalance(coins);
    }

    @Override
    public void stageLayoutShouldShowCurrentTutorial() {
        showCurrentTutorial();
    }

    @Override
    public void stageLayoutShouldShowTutorialUpgradePrompt() {
        showTutorialUpgradePrompt();
    }

    // IActionLayout

    @Override
    public void actionLayoutMultiDidChange(ActionLayout layout) {
        updateMultiTextView();
    }

    // ITutorialLayout

    @Override
    public void tutorialLayoutShouldDismiss(TutorialLayout layout) {
        // The tutorial asks to close itself, and the hide animation runs through the same guard as
        // showing.
        hideTutorial();
    }

    // IPopupLayout

    @Override
    public void popupLayoutShouldDismiss(PopupLayout layout) {
        AnimationUtilities.fadeOut(popupLayout, AnimationUtilities.defaultAnimationDuration(), true);
    }

    // Click handlers

    public void likeFacebookOnClick(View view) {
        // Opens the page in the installed app through its URI scheme, otherwise in the browser.
        if (TasksManager.isFacebookInstalled(this)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExampleStudio")));
        }
    }

    public void followInstagramOnClick(View view) {
        if (TasksManager.isInstagramInstalled(this)) {
            Uri uri = Uri.parse("http://instagram.com/_u/ExampleStudio");
            Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

            // Pinning the package makes the intent open in the app and not in a browser.
            instagramIntent.setPackage("com.instagram.android");

            startActivity(instagramIntent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/ExampleStudio")));
        }
    }

    public void followTwitterOnClick(View view) {
        if (TasksManager.isTwitterInstalled(this)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleStudio"));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleStudio")));
        }
    }

    public void actionLayoutDoneOnClick(View view) {
        // NONE closes whatever panel is open and hides the holder.
        showActionLayout(ActionLayout.ActionLayoutType.NONE);
    }

    public void actionListOnClick(View view) {
        // Each list row carries its index as an Integer tag. The first non-null action, checked in
        // the order coin, crystal, multi, decides the handler.
        int index = (Integer)view.getTag();
        ActionListItemLayout listItemLayout = visibleActionLayout.getLayoutAtIndex(index);

        ActionCoin actionCoin = listItemLayout.getActionCoin();
        if (actionCoin != null) {
            handleActionCoin(actionCoin);
        } else {
            ActionCrystal actionCrystal = listItemLayout.getActionCrystal();
            if (actionCrystal != null) {
                handleActionCrystal(actionCrystal);
            } else {
                ActionMulti actionMulti = listItemLayout.getActionMulti();
                if (actionMulti != null) {
                    handleActionMulti(actionMulti);
                }
            }
        }
    }

    public void miniGameCloseOnClick(View view) {
        // Uses the same duration as playMiniGame's fade-in.
        AnimationUtilities.fadeOut(miniGameHolderLayout, 0.66666666667f, true);
    }

    private void updateMultiTextView() {
        multiTextView.setText(String.valueOf(GameUtilities.currentMultiplier()));
    }

    private void updateMultiMenuButton() {
        if (StorageManager.currentlyInMineFrenzy()) {
            // Seconds are truncated: 9,999 ms gives 9.
            int timeLeftSeconds = (int)(StorageManager.millisUntilMineFrenzy() / 1000);

            if (timeLeftSeconds != lastMineFrenzyTimeLeftSeconds) {
                lastMineFrenzyTimeLeftSeconds = timeLeftSeconds;

                // update buttons

                int themeRed = Colors.themeRed();

                // During a frenzy the button flashes. It is red with white text, and white with
                // red text on every third second. Example: 9 and 6 are white, 8 and 7 are red.
                if (timeLeftSeconds % 3 != 0) {
                    multiMenuButton.setThemedBackgroundColor(themeRed);
                    multiTextView.setTextColor(Color.WHITE);
                } else {
                    multiMenuButton.setThemedBackgroundColor(Color.WHITE);
                    multiTextView.setTextColor(themeRed);
                }

                multiMenuButton.updateTheme();
            }
        } else {
            // Outside a frenzy the default colors are applied on every call.
            multiMenuButton.setThemedBackgroundColor(Color.WHITE);
            multiTextView.setTextColor(Colors.menuButtonTextColor());
            multiMenuButton.updateTheme();
        }
    }

    private void updateNextPopupTextView() {
        // Example: 5,999 ms truncates to 5, so the label changes once per whole second.
        int timeSeconds = (int)(StorageManager.timeUntilNextPopupMillis() / 1000);

        if (timeSeconds != nextPopupSeconds) {
            nextPopupSeconds = timeSeconds;
            nextPopupTextView.setText("Next popup ad in: " + nextPopupSeconds + "  ");
        }
    }

    private void updateCrystals() {
        // Without billing the crystals are hidden, the chisel image takes their place and the
        // coins button stops responding to clicks.
        if (inAppBillingManager.inAppBillingNotSupported()) {
            crystalsImageView.setVisibility(View.INVISIBLE);
            crystalsTextView.setVisibility(View.INVISIBLE);
            chiselImageView.setVisibility(View.VISIBLE);
            coinsMenuButton.setClickable(false);
        } else {
            crystalsImageView.setVisibility(View.VISIBLE);
            crystalsTextView.setVisibility(View.VISIBLE);
            chiselImageView.setVisibility(View.INVISIBLE);
            coinsMenuButton.setClickable(true);

            updateCrystalsTextView();
        }
    }

    private void updateCrystalsTextView() {
        // Reads the count straight from StorageManager, so it shows whatever setCrystals last
        // stored.
        crystalsTextView.setText(Utilities.toSuffixFormat(StorageManager.crystals()));
    }

    private boolean hasBalance(BigDecimal amount) {
        // compareTo ignores scale, so 10 and 10.00 count as equal here.
        return balance.compareTo(amount) >= 0;
    }

    private boolean hasCrystals(int crystals) {
        // Crystals are kept only in StorageManager and have no in-memory copy like the balance.
        return StorageManager.crystals() >= crystals;
    }

    private StageLayout getViewPagerCurrentStageLayout() {
        return viewPager.getCurrentStageLayout();
    }

    private void setBalance(BigDecimal balance) {
        // equals also compares scale, so 1 and 1.0 differ and trigger a refresh. Only the current
        // stage page is updated; the pager's settling listener refreshes other pages as they come
        // into view.
        if (this.balance == null || !this.balance.equals(balance)) {
            this.balance = balance;
            coinsTextView.setText(Utilities.toSuffixFormat(this.balance));

            StageLayout currentLayout = getViewPagerCurrentStageLayout();
            if (currentLayout != null) {
                currentLayout.updateFromBalance(this.balance);
            }
        }
    }

    private void increaseCrystals(long amount) {
        setCrystals(StorageManager.crystals() + amount);
    }

    private void decreaseCrystals(long amount) {
        setCrystals(StorageManager.crystals() - amount);
    }

    private void setCrystals(long crystals) {
        // Clamps at zero: 3 crystals minus a cost of 5 stores 0.
        StorageManager.setCrystals(Math.max(crystals, 0));
        updateCrystalsTextView();
    }

    private void increaseBalance(BigDecimal amount) {
        // BigDecimal is immutable, so add returns a new object. That new reference is what tells
        // sync that the balance changed.
        setBalance(balance.add(amount));
    }

    private void decreaseBalance(BigDecimal amount) {
        setBalance(balance.subtract(amount));
    }

    private void cancelActiveToast() {
        // Cancelling the previous toast stops quick repeated failures from stacking messages.
        if (activeToast != null) {
            activeToast.cancel();
            activeToast = null;
        }
    }

    private void showInsufficientFundsToast() {
        cancelActiveToast();

        Context context = getApplicationContext();
        CharSequence text = "Not enough coins";
        int duration = Toast.LENGTH_SHORT;

        activeToast = Toast.makeText(context, text, duration);
        activeToast.show();
    }

    private void syncStages() {
        // Saves the adapter's stages, leaving out the spaceship entry.
        StorageManager.setStages(viewPagerAdaptor.getStagesWithoutSpaceship());
    }

    private void showMustSacrificeMineDialog(final StageLayout layout) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    // Only the positive button unlocks; Cancel does nothing.
                    case DialogInterface.BUTTON_POSITIVE:
                        unlockStage(layout);
                        break;
                }
            }
        };

        new AlertDialog.Builder(this)
                .setMessage("To unlock this mine, you must sacrifice an earlier mine. Are you sure you want to do this?")
                .setPositiveButton("Unlock", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener)
                .show();
    }

    private void unlockStage(StageLayout layout) {
        // The first unlock starts the frenzy cycle in its waiting phase with the first wait time.
        // The next unlock enables instant frenzy. Later unlocks change neither.
        if (!StorageManager.mineFrenzyIsUnlocked()) {
            StorageManager.setMineFrenzyIsUnlocked(true);
            StorageManager.setMillisUntilMineFrenzy(ABManager.firstFrenzyWaitTimeMillis());
            StorageManager.setCurrentlyInMineFrenzy(false);
        } else if (!StorageManager.instantMineFrenzyIsUnlocked()) {
            StorageManager.setInstantMineFrenzyIsUnlocked(true);
        }

        Stage stage = layout.getStage();
        Stage sacrificeStage = layout.getSacrificeStage();
        // The price is deducted here; stageLayoutDidAttemptUnlock has already checked the balance.
        BigDecimal price = new BigDecimal(stage.unlockPrice);
        decreaseBalance(price);
        stage.isUnlocked = true;

        if (sacrificeStage != null) {
            sacrificeStage.isSacrificed = true;
        }

        layout.setStage(stage);
        viewPager.updateMaxAvailablePage();
        syncStages();

        // On planet 1, unlocking stage index 1 turns off the upgrade pointer text on page 1.
        if (StorageManager.planet() == 1 && stage.stageIndex() == 1) {
            viewPager.getStageLayoutAtIndex(1).setShowUpgradePointerText(false);
        }

        viewPager.addStageSelectLayoutToCurrentPage();
        viewPager.getStageSelectLayout().handleStageUnlocked(stage, sacrificeStage);

        int tutorialStep = StorageManager.tutorialStep();
        // Unlocking during tutorial steps 1 to 5 jumps straight to step 6 and grants enough coins
        // to buy each upgrade twice.
        if (tutorialStep > 0 && tutorialStep <= 5) {
            StorageManager.setTutorialStep(6);
            showCurrentTutorial();
            layout.awardEnoughCoinsToPurchaseEachUpgradeTwice();
        }
    }

    private void pauseMineFrenzy() {
        // Resets the pause counter so shouldPayoutWithFrenzy measures only this pause.
        isMineFrenzyPaused = true;
        mineFrenzyPauseDurationMillis = 0;
        frenzyPausedLayout.updateTextView();
        frenzyPausedLayout.setAlpha(0);

        Utilities.addChildMatchParent(activityView, frenzyPausedLayout);

        AnimationUtilities.animateAlpha(frenzyPausedLayout, 1f, FrenzyPausedAnimationDuration);
    }

    private void unpauseMineFrenzy() {
        isMineFrenzyPaused = false;
        // The overlay is removed from its parent only after it has faded out.
        ValueAnimator animator = AnimationUtilities.animateAlpha(frenzyPausedLayout, 0f, FrenzyPausedAnimationDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Utilities.removeFromParent(frenzyPausedLayout);
            }
        });
    }

    private void showInterstitial() {
        if (!this.interstitialIsBeingViewed) {
            // A video is on screen, so the interstitial is put off by setting the next popup 6,000
            // ms away.
            if (videoIsBeingViewed) {
                StorageManager.setTimeUntilNextPopupMillis(6000);
            } else {
                interstitialIsBeingViewed = true;

                // Frenzy time is frozen during the ad; appodealInterstitialClosed unpauses it.
                if (StorageManager.currentlyInMineFrenzy()) {
                    pauseMineFrenzy();
                }

                AdManager.showInterstitial(this);
            }
        }
    }

    private void handleBeingOffline() {
        Utilities.removeFromParent(offlineMessageLayout);

        // elapsedRealtime counts from device boot, so it keeps advancing while the app is in the
        // background.
        long now = SystemClock.elapsedRealtime();
        long gameTime = StorageManager.gameTimeMillis();

        if (gameTime == 0) {
            // user just launched app for first time
            StorageManager.setGameTimeMillis(now);
        } else if (now > gameTime) {
            // The usual case: earnings are credited for the gap since the last stored game time.
            processOfflineEarnings(now - gameTime);
        } else {
            // Reached when the stored game time is not earlier than now, which happens when
            // elapsedRealtime has restarted from zero.
            long timeLeftMillis = StorageManager.rocketLaunchTimeLeftMillis();

            // set the launch endtime based on how much time was left on the rocket
            StorageManager.setRocketLaunchEndTimeMillis(timeLeftMillis - now + now + StorageManager.rocketLaunchOffsetTimeMillis());
            processOfflineEarnings(now);
        }

        // Either way game time becomes now, so the next tick's delta starts fresh.
        StorageManager.setGameTimeMillis(now);
        this.gameTime = now;
    }

    private void processOfflineEarnings(long deltaMillis) {
        final long offlineMaxMillis = 10 * 24 * 60 * 60 * 1000L; // 10 days
        final long offlineAutominingMaxMillis = 18 * 60 * 60 * 1000L; // 18 hours
        final long offlineMegaBoostThresholdMillis = 6 * 60 * 60 * 1000L; // 6 hours
        final long popupMillisThreshold = 4000L;

        // the user has to be offline for 4 seconds before we give off line earnings
        if (deltaMillis < popupMillisThreshold) {
            return;
        }

        // After an absence longer than the normal popup delay, the next interstitial comes 5,000
        // ms after the player returns.
        if (deltaMillis > ABManager.popupAdDelayMillis()) {
            StorageManager.setTimeUntilNextPopupMillis(5000);
        }

        // Two caps apply: 10 days (864,000,000 ms) for offline time and 18 hours (64,800,000 ms)
        // for automining. The mega boost needs more than 6 hours (21,600,000 ms) of capped offline
        // time. Each mining stage is run for the capped time plus its autominer taps' share.
        long offlineMillis = Math.min(deltaMillis, offlineMaxMillis);
        long offlineAutominingMillis = Math.min(deltaMillis, offlineAutominingMaxMillis);
        boolean shouldMegaBoost = offlineMillis > offlineMegaBoostThresholdMillis;

        // Raised while the stages are run forward and cleared once the calculation and popup are
        // done.
        StorageManager.setIsProcessingOfflineAutominers(true);

        // calculate earnings
        BigDecimal totalReward = new BigDecimal(0);

        List<Stage> stages = viewPagerAdaptor.getStages();
        for (int i = 0; i < stages.size(); ++i) {
            Stage stage = stages.get(i);

            // Stops at the first locked stage, so no stage after it is counted.
            if (stage.isUnlocked == false) {
                break;
            }

            if (stage.isMining()) {
                // Example: 30 hours away gives offlineMillis 108,000,000 and automining
                // 64,800,000. A stage with 2 autominer taps then runs 108,000,000 + 129,600,000 =
                // 237,600,000 ms.
                long millisToUse = offlineMillis + (stage.getAutominersTapCount() * offlineAutominingMillis);

                // should (can) this stage pay out?
                int rewardCount = stage.decrementMineTimeLeft(millisToUse);

                if (stage.justStartedMining()) {
                }

                // decrementMineTimeLeft returns how many payouts finished within that time; zero
                // means the stage earns nothing.
                if (rewardCount > 0) {
                    BigDecimal payoutReward = stage.payoutAmountForRewardCount(rewardCount);

                    // give mega boost if they were offline long enough
                    if (shouldMegaBoost) {
                        payoutReward = payoutReward.multiply(ABManager.offlineMegaBoostMultiplier());
                    }

                    totalReward = totalReward.add(payoutReward);
                }
            }
        }

        increaseBalance(totalReward);

        // show offline earnings popup
        if (totalReward.signum() > 0 && deltaMillis > 60000) {
            String earningsString = Utilities.toSuffixFormat(totalReward);
            // Coin is singular only when the total equals exactly 1, and compareTo ignores scale
            // in that test. Gaps of 60,000 ms or less credit the coins silently.
            earningsString = "+" + earningsString + " Coin" + (totalReward.compareTo(bigDecimalOne) != 0 ? "s" : "");
            showPopup(PopupType.OFFLINE_EARNINGS, earningsString);
        }

        StorageManager.setIsProcessingOfflineAutominers(false);
    }

    private void handleActionCoin(final ActionCoin actionCoin) {
        if (actionCoin.isGetMoreCrystals()) {
            showActionLayout(ActionLayout.ActionLayoutType.CRYSTALS);
        } else {
            // Profit is computed once when the dialog opens, and the message shows that same
            // value. Crystals are checked again when the button is clicked.
            final BigDecimal profits = profitsFromInstantMineWithDuration(actionCoin.getMiningDurationMillis());

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    long crystals = StorageManager.crystals();
                    int cost = actionCoin.getCost();

                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            if (crystals >= cost) {
                                decreaseCrystals(cost);
                                increaseBalance(profits);
                            } else {
                                showNotEnoughCrystalsDialog();
                            }
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to spend " + actionCoin.getCost() + " Crystals to earn " + Utilities.toSuffixFormat(profits) + " coins instantly?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        }
    }

    private void showNotEnoughCrystalsDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        showActionLayout(ActionLayout.ActionLayoutType.CRYSTALS);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        new AlertDialog.Builder(this)
                .setMessage("Not Enough Crystals\n\nWould you like to get some crystals now?")
                .setPositiveButton("Get crystals", dialogClickListener)
                .setNegativeButton("No thanks", dialogClickListener)
                .show();
    }

    private BigDecimal profitsFromInstantMineWithDuration(long durationMillis) {
        BigDecimal profits = new BigDecimal(0);

        List<Stage> stages = viewPagerAdaptor.getStages();
        for (int i = 0; i < stages.size(); ++i) {
            Stage stage = stages.get(i);

            if (!stage.isUnlocked) {
                break;
            }

            // Integer division counts only complete mining cycles. Example: 3,600,000 ms over a
            // 60,000 ms cycle gives 60 payouts, while 90,000 ms gives 1.
            long timesToMine = durationMillis / stage.mineTimeMillis();
            BigDecimal profit = stage.currentPayoutAmount().multiply(new BigDecimal(timesToMine));
            profits = profits.add(profit);
        }

        // The sum is multiplied by 10, and by a further 100 before the tutorial is complete.
        // Example: a raw 500 becomes 5,000, or 500,000 during the tutorial.
        profits = profits.multiply(new BigDecimal(10));

        if (!StorageManager.hasCompletedTutorial()) {
            profits = profits.multiply(new BigDecimal(100));
        }

        return profits;
    }

    private void handleActionCrystal(ActionCrystal actionCrystal) {
        // A successful purchase comes back through inAppBillingManagerDidPurchase.
        inAppBillingManager.purchase(this, actionCrystal.getProductId());
    }

    private void handleActionMulti(ActionMulti actionMulti) {
        // The video ad is the booster. Other multi types do nothing here.
        if (actionMulti.getMultiType() == ActionMulti.MultiTypeVideoAd) {
            // Refused when the remaining boost has already reached maximumBoostTimeMillis.
            if (StorageManager.videoBoostTimeLeftMillis() >= ActionListItemLayout.maximumBoostTimeMillis() ) {
                new AlertDialog.Builder(this)
                        .setMessage("You have already reached the video booster limit for now. Please try again when your booster has less than 20 hours left.")
                        .setPositiveButton("Okay!", null)
                        .show();
            } else if (AdManager.isVideoLoaded()) {
                HomeLayout homeLayout = viewPager.getHomeLayout();
                if (homeLayout != null) {
                    // Calls updateMusicVolume with true before the video; handleVideoFinished
                    // calls it with false and also shows the banner hidden here.
                    homeLayout.updateMusicVolume(true);
                }

                AdManager.showVideo(this);

                bannerConstraintLayout.setVisibility(ConstraintLayout.INVISIBLE);
            } else {
                new AlertDialog.Builder(this)
                        .setMessage("No video ads are currently loaded.\n\nPlease try again in a few minutes.")
                        .setPositiveButton("Okay!", null)
                        .show();
            }
        }
    }

    private void playMiniGame(int gameNumber) {
        // Alpha is set to 0 after the layout is added, so fadeIn starts from invisible.
        Utilities.addChildMatchParent(activityView, miniGameHolderLayout);
        miniGameHolderLayout.setAlpha(0f);
        AnimationUtilities.fadeIn(miniGameHolderLayout, 0.66666666667f);
    }

    private void createNotifications() {
        // Alarms are scheduled from the same stage list that syncStages saves.
        NotificationUtilities.setAlarms(this, viewPagerAdaptor.getStagesWithoutSpaceship());
    }

    private void killNotifications() {
        NotificationUtilities.killNotifications(this);
    }

    private void createTimer() {
        // Offline time is settled first, so gameTime holds a fresh reading and the first tick's
        // delta is small.
        handleBeingOffline();
        timerHandler = new Handler();

        timerRunnable = new Runnable() {
            private long currentSecond;

            @Override
            public void run() {
                // Runs every 50 ms. perSecondUpdate fires only when the whole elapsedRealtime
                // second advances, while update runs on every tick. The runnable reposts even
                // while paused, until onDestroy removes it.
                if (!activityPaused) {
                    long second = SystemClock.elapsedRealtime() / 1000;

                    if (second > currentSecond) {
                        currentSecond = second;
                        perSecondUpdate();
                    }

                    update();
                }

                timerHandler.postDelayed(this, 50); // check every 50
            }
        };

        timerHandler.postDelayed(timerRunnable, 50);
    }

    private void update() {
        long now = SystemClock.elapsedRealtime();
        // Each tick measures from the previous reading, so the frenzy, the popup countdown and
        // every page advance by the same delta.
        long deltaMillis = now - gameTime;
        gameTime = now;

        updateMiningFrenzy(deltaMillis);
        updateNextPopup(deltaMillis);

        // Every page in the adapter is updated, not only the visible one.
        for (int i = 0; i < viewPagerAdaptor.getCount(); ++i) {
            View layout = viewPagerAdaptor.getViewGroupAt(i);
            if (layout instanceof HomeLayout) {
                ((HomeLayout)layout).update();
            } else if (layout instanceof StageLayout) {
                ((StageLayout)layout).update(deltaMillis);
            }
        }
    }

    private void updateMiningFrenzy(long deltaMillis) {
        if (StorageManager.mineFrenzyIsUnlocked()) {
            if (isMineFrenzyPaused) {
                mineFrenzyPauseDurationMillis += deltaMillis;
            } else {
                long timeLeft = StorageManager.millisUntilMineFrenzy() - deltaMillis;

                // The cycle flips between waiting and frenzy. Example: 30 ms left with a 50 ms
                // tick gives -20, so the next phase starts at its full length and the extra 20 ms
                // is dropped.
                if (timeLeft <= 0) {
                    if (StorageManager.currentlyInMineFrenzy()) {
                        timeLeft = ABManager.frenzyWaitTimeMillis();
                        StorageManager.setCurrentlyInMineFrenzy(false);
                    } else {
                        timeLeft = ABManager.frenzyDurationMillis();
                        StorageManager.setCurrentlyInMineFrenzy(true);
                    }

                    StorageManager.setMillisUntilMineFrenzy(timeLeft, false);

                    final StageLayout stageLayout = viewPager.getCurrentStageLayout();
                    if (stageLayout != null) {
                        stageLayout.updateIncomeTextView();
                    }
                } else {
                    StorageManager.setMillisUntilMineFrenzy(timeLeft, false);
                }

                // Button colors are updated only while the frenzy is not paused.
                updateMultiMenuButton();
            }
        }
    }

    private void updateNextPopup(long deltaMillis) {
        long timeLeft = StorageManager.timeUntilNextPopupMillis() - deltaMillis;

        // At zero the countdown restarts at the full delay whether or not an ad is ready. If none
        // is loaded, that popup is simply skipped.
        if (timeLeft <= 0) {
            StorageManager.setTimeUntilNextPopupMillis(ABManager.popupAdDelayMillis());
            updateNextPopupTextView();

            if (AdManager.isInterstitialLoaded()) {
                showInterstitial();
            }
        } else {
            StorageManager.setTimeUntilNextPopupMillis(timeLeft);
            updateNextPopupTextView();
        }
    }

    private void perSecondUpdate() {
        sync();
        updateMultiTextView();

        // Matches the banner slot and the banner view to the height of the banner's first child,
        // resizing only when the heights differ.
        if (bannerView.getChildCount() > 0) {
            View view = bannerView.getChildAt(0);

            int height = Utilities.getHeight(view);

            if (height != Utilities.getHeight(bannerConstraintLayout)) {
                Utilities.setHeight(bannerConstraintLayout, height);
                Utilities.setHeight(bannerView, height);
            }
        }

        if (visibleActionLayout == multiActionLayout) {
            multiActionLayout.updateVideoBoost();
        }

        showVideoPromptIfNeeded();
    }

    private void showVideoPromptIfNeeded() {
        // Prompts at most once per session, and only when the tutorial is done, no boost is active
        // and a rewarded or skippable video is loaded. The flag is set first so later ticks do not
        // schedule a second prompt during the 2-second wait.
        if ((AdManager.isRewardedVideoLoaded() || AdManager.isSkippableVideoLoaded())  &&
            !StorageManager.alreadyPromptedVideoThisSession() &&
             StorageManager.videoBoostTimeLeftMillis() <= 0 &&
             StorageManager.hasCompletedTutorial())
        {
            StorageManager.setAlreadyPromptedVideoThisSession(true);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                  showTutorialVideoPrompt();
              }
            }, 2000);
        }
    }

    private void sync() {
        // Reference check: the balance string is written only after setBalance has replaced the
        // object. Game time is saved and StorageManager synced on every call, which is once per
        // second.
        if (balance != lastSyncedBalance) {
            StorageManager.setBalance(balance.toString());
            lastSyncedBalance = balance;
        }

        StorageManager.setGameTimeMillis(gameTime);
        StorageManager.sync();
    }

    /**
     * showPopup maps each type to its popup image.
     */
    public enum PopupType {
        NOT_ENOUGH_COINS,
        OFFLINE_EARNINGS,
        REVIEW,
        SPEND,
        TASK_COMPLETE,
    }
}
