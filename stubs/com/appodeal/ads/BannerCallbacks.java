// Stand-in for the ad SDK: a plain version of this type written from the project's callers, not
// the SDK itself. See Appodeal.java.
package com.appodeal.ads;

public interface BannerCallbacks {
    void onBannerLoaded(int height, boolean isPrecache);
    void onBannerFailedToLoad();
    void onBannerShown();
    void onBannerClicked();
}
