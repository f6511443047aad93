/*
 * Inflates the mini-game holder layout and, after the first layout pass has measured it, sizes and
 * centres the outer panel to a fixed aspect ratio inside the space left by the top and bottom
 * banners. The root stays invisible until that pass, so the panel never appears at its unadjusted
 * size. A one-shot global-layout listener reads the measured sizes of the root and both banners,
 * positions the panel, then unregisters itself.
 */
package com.rendavex.minimine.layouts.MiniGames;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.Utilities;

public class MiniGameHolderLayout extends LinearLayout {
    private ConstraintLayout layout;
    private ConstraintLayout outerConstraintLayout;
    private ConstraintLayout innerConstraintLayout;
    private ConstraintLayout topBannerConstraintLayout;
    private ConstraintLayout bottomBannerConstraintLayout;

    public MiniGameHolderLayout(Context context) {
        super(context);

        setup(context);
    }

    public MiniGameHolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup(context);
    }

    public void setup(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater         = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.minigame_holder, this, true);

        layout                          = (ConstraintLayout) this.getChildAt(0);
        outerConstraintLayout           = layout.findViewById(R.id.minigame_holder_outer_constraint_layout);
        innerConstraintLayout           = layout.findViewById(R.id.minigame_holder_inner_constraint_layout);
        topBannerConstraintLayout       = layout.findViewById(R.id.minigame_holder_top_banner_constraint_layout);
        bottomBannerConstraintLayout    = layout.findViewById(R.id.minigame_holder_bottom_banner_constraint_layout);

        final View view = layout;

        view.setVisibility(View.INVISIBLE);

        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.setVisibility(View.VISIBLE);

                float aspectRatio       = Utilities.getAspectRatio(outerConstraintLayout);

                // Start from 80% of the root width and derive the height; e.g. a 1000x2000 root
                // with ratio 0.4 gives 800 wide and 2000 tall.
                int adjustedWidth   = (int) (view.getWidth() * 0.8);
                int adjustedHeight  = (int) (adjustedWidth / aspectRatio);

                int verticalSpace   = view.getHeight() - topBannerConstraintLayout.getHeight() - bottomBannerConstraintLayout.getHeight();

                int maxHeight = (int) (view.getHeight() * 0.8);

                int availableHeight = Math.min(maxHeight, verticalSpace);

                // If the panel is too tall, clamp it to the smaller of 80% of the root height and
                // the space between the banners, then recompute the width. With 200-pixel banners
                // that is min(1600, 1600), giving 1600 tall and 640 wide.
                if (adjustedHeight > availableHeight) {
                    adjustedHeight = availableHeight;
                    adjustedWidth  = (int) (adjustedHeight * aspectRatio);
                }

                // Centre the panel: in the example, (1000-640)/2 = 180 from the left and
                // (2000-1600)/2 = 200 from the top.
                int leftOffset        = (int) ((view.getWidth() - adjustedWidth) * 0.5);
                int topOffset         = (int) ((view.getHeight() - adjustedHeight) * 0.5);

                Utilities.setFrame(outerConstraintLayout, leftOffset, topOffset, adjustedWidth, 0);

                // Removing the listener makes the sizing run once; otherwise each later layout
                // pass would recompute and reset the frame.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
