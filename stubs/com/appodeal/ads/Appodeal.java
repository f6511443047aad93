// Stand-in for the ad SDK: a plain version of this type written from the project's callers, not
// the SDK itself. It holds only what the game and its AdManager call. No ad network is contacted:
// once set up, every ad type is ready, and showing an ad only reports the callbacks an SDK would.
package com.appodeal.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Appodeal {

    // MARK: - Ad types (bit flags, so they can be combined for initialize)

    public static final int INTERSTITIAL = 1;
    public static final int SKIPPABLE_VIDEO = 2;
    public static final int REWARDED_VIDEO = 4;
    public static final int BANNER_VIEW = 8;

    private static final int BannerHeightDP = 50;

    private static int initializedAdTypes;
    private static int bannerViewId;
    private static InterstitialCallbacks interstitialCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static SkippableVideoCallbacks skippableVideoCallbacks;
    private static BannerCallbacks bannerCallbacks;

    // MARK: - Setup

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static void setSkippableVideoCallbacks(SkippableVideoCallbacks callbacks) {
        skippableVideoCallbacks = callbacks;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    /**
     * Every type passed here counts as loaded from now on.
     */
    public static void initialize(Activity activity, int adTypes) {
        initializedAdTypes = adTypes;
    }

    /**
     * The placeholder banner stays in its BannerView while the activity is paused, so there is
     * nothing to restore.
     */
    public static void onResume(Activity activity, int adTypes) {
    }

    // MARK: - Showing

    public static boolean isLoaded(int adType) {
        return (initializedAdTypes & adType) != 0;
    }

    /**
     * Returns false, and reports nothing, for a type that was not set up.
     */
    public static boolean show(Activity activity, int adType) {
        if (!isLoaded(adType)) {
            return false;
        }

        switch (adType) {
            case BANNER_VIEW:
                showBanner(activity);
                break;
            case INTERSTITIAL:
                post(new Runnable() {
                    @Override
                    public void run() {
                        interstitialCallbacks.onInterstitialShown();
                    }
                });
                post(new Runnable() {
                    @Override
                    public void run() {
                        interstitialCallbacks.onInterstitialClosed();
                    }
                });
                break;
            case REWARDED_VIDEO:
                // Watched to the end: shown, finished, then closed with finished true.
                post(new Runnable() {
                    @Override
                    public void run() {
                        rewardedVideoCallbacks.onRewardedVideoShown();
                    }
                });
                post(new Runnable() {
                    @Override
                    public void run() {
                        rewardedVideoCallbacks.onRewardedVideoFinished(1, "reward");
                    }
                });
                post(new Runnable() {
                    @Override
                    public void run() {
                        rewardedVideoCallbacks.onRewardedVideoClosed(true);
                    }
                });
                break;
            case SKIPPABLE_VIDEO:
                post(new Runnable() {
                    @Override
                    public void run() {
                        skippableVideoCallbacks.onSkippableVideoShown();
                    }
                });
                post(new Runnable() {
                    @Override
                    public void run() {
                        skippableVideoCallbacks.onSkippableVideoFinished();
                    }
                });
                post(new Runnable() {
                    @Override
                    public void run() {
                        skippableVideoCallbacks.onSkippableVideoClosed(true);
                    }
                });
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Only the banner stays on screen, so only the banner can be hidden.
     */
    public static void hide(Activity activity, int adType) {
        if (adType == BANNER_VIEW) {
            BannerView bannerView = activity.findViewById(bannerViewId);
            bannerView.removeAllViews();
        }
    }

    /**
     * The placeholder is a plain view with a fixed pixel height in its layout params, which is the
     * height reported as loaded. Showing again replaces it rather than adding a second one.
     */
    private static void showBanner(Activity activity) {
        BannerView bannerView = activity.findViewById(bannerViewId);

        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BannerHeightDP,
                activity.getResources().getDisplayMetrics());

        View placeholder = new View(activity);
        placeholder.setBackgroundColor(Color.LTGRAY);

        bannerView.removeAllViews();
        bannerView.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        post(new Runnable() {
            @Override
            public void run() {
                bannerCallbacks.onBannerLoaded(height, false);
            }
        });
    }

    /**
     * Callbacks arrive on the main thread after the call that caused them, in the order posted.
     */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
