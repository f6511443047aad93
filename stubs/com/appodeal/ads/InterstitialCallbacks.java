// Stand-in for the ad SDK: a plain version of this type written from the project's callers, not
// the SDK itself. See Appodeal.java.
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);
    void onInterstitialFailedToLoad();
    void onInterstitialShown();
    void onInterstitialClicked();
    void onInterstitialClosed();
}
