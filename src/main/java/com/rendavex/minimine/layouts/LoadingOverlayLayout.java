/*
 * Full-screen overlay inflated from R.layout.loading_overlay. While shown, it keeps taps from
 * reaching the views underneath. Callers can show or hide its spinner and can get its background
 * view for their own use.
 */
package com.rendavex.minimine.layouts;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rendavex.minimine.R;

public class LoadingOverlayLayout extends LinearLayout {
    private ConstraintLayout layout;
    private View backgroundView;
    private ProgressBar progressBar;

    public LoadingOverlayLayout(Context context) {
        super(context);
        setup(context);
    }

    public LoadingOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        // blocks taps behind this view
        this.setClickable(true);

        this.setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.loading_overlay, this, true);
        this.layout = (ConstraintLayout)this.getChildAt(0);

        // Found inside the inflated root, which is child 0 once inflate has attached it to this
        // view.
        this.backgroundView = this.layout.findViewById(R.id.loading_overlay_background_view);
        this.progressBar = this.layout.findViewById(R.id.loading_overlay_progress_bar);
    }

    public void showProgressBar(boolean show) {
        // INVISIBLE rather than GONE keeps the spinner's space, so the layout does not shift when
        // it is toggled.
        this.progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public View getBackgroundView() {
        return this.backgroundView;
    }
}
