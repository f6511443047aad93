/*
 * Full-screen view that only displays R.layout.offline; because it is clickable and has no click
 * handler, it absorbs taps meant for the views behind it.
 */
package com.rendavex.minimine.layouts;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendavex.minimine.R;

public class OfflineLayout extends LinearLayout {

    // ---- properties ----
    private ConstraintLayout layout;
    private ImageView imageView;

    // ---- setup ----

    public OfflineLayout(Context context) {
        super(context);
        this.setup(context);
    }

    public OfflineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setup(context);
    }

    private void setup(Context context) {
        // blocks taps behind this view
        this.setClickable(true);

        this.setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.offline, this, true);
        // Child 0 is the root of R.layout.offline, because inflate attaches it directly to this
        // view.
        this.layout = (ConstraintLayout)this.getChildAt(0);
    }
}
