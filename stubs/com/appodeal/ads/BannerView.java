// Stand-in for the ad SDK: a plain version of this type written from the project's callers, not
// the SDK itself. See Appodeal.java.
package com.appodeal.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout's banner slot. Appodeal.show puts the placeholder banner in it and Appodeal.hide
 * removes it.
 */
public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
