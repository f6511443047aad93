package com.rendavex.minimine.singletons;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.SkippableVideoCallbacks;

/**
 * Static wrapper over the ad SDK. Results come back only through the callbacks given to load.
 * load runs before StorageManager is loaded, so nothing here reads stored settings: whether the
 * banner and popups are wanted is decided by the callers.
 */
public class AdManager {

    private static final int AdTypes = Appodeal.INTERSTITIAL | Appodeal.SKIPPABLE_VIDEO | Appodeal.REWARDED_VIDEO | Appodeal.BANNER_VIEW;

    /**
     * The banner view must already be in the activity's layout, so this runs after setContentView.
     */
    public static void load(Activity activity, int bannerViewId,
                            InterstitialCallbacks interstitialCallbacks,
                            RewardedVideoCallbacks rewardedVideoCallbacks,
                            SkippableVideoCallbacks skippableVideoCallbacks,
                            BannerCallbacks bannerCallbacks) {
        Appodeal.setBannerViewId(bannerViewId);
        Appodeal.setInterstitialCallbacks(interstitialCallbacks);
        Appodeal.setRewardedVideoCallbacks(rewardedVideoCallbacks);
        Appodeal.setSkippableVideoCallbacks(skippableVideoCallbacks);
        Appodeal.setBannerCallbacks(bannerCallbacks);
        Appodeal.initialize(activity, AdTypes);
    }

    public static void onResume(Activity activity) {
        Appodeal.onResume(activity, Appodeal.BANNER_VIEW);
    }

    public static boolean isInterstitialLoaded() {
        return Appodeal.isLoaded(Appodeal.INTERSTITIAL);
    }

    public static boolean isRewardedVideoLoaded() {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
    }

    public static boolean isSkippableVideoLoaded() {
        return Appodeal.isLoaded(Appodeal.SKIPPABLE_VIDEO);
    }

    public static boolean isVideoLoaded() {
        return isRewardedVideoLoaded() || isSkippableVideoLoaded();
    }

    /**
     * The caller has set its interstitialIsBeingViewed flag, which only the closed callback
     * clears.
     */
    public static void showInterstitial(Activity activity) {
        Appodeal.show(activity, Appodeal.INTERSTITIAL);
    }

    /**
     * A rewarded video is preferred. A skippable one plays only when no rewarded video is ready.
     */
    public static void showVideo(Activity activity) {
        if (isRewardedVideoLoaded()) {
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
        } else {
            Appodeal.show(activity, Appodeal.SKIPPABLE_VIDEO);
        }
    }
}
