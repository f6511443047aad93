// Stand-in for the ad SDK: a plain version of this type written from the project's callers, not
// the SDK itself. See Appodeal.java.
package com.appodeal.ads;

public interface SkippableVideoCallbacks {
    void onSkippableVideoLoaded();
    void onSkippableVideoFailedToLoad();
    void onSkippableVideoShown();
    void onSkippableVideoFinished();
    void onSkippableVideoClosed(boolean finished);
}
