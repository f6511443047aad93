/*
 * Vertical LinearLayout that inflates the game-over layout resource into itself during
 * construction, whichever constructor is used, and keeps the inflated root.
 */
package com.rendavex.minimine.layouts.MiniGames;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rendavex.minimine.R;

public class MiniGameGameOverLayout extends LinearLayout {
    private ConstraintLayout layout;

    public MiniGameGameOverLayout(Context context) {
        super(context);

        setup(context);
    }

    public MiniGameGameOverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup(context);
    }

    public void setup(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.minigame_gameover, this, true);

        // Inflating with attachToRoot true adds the resource's root as this view's only child, so
        // index 0 is that root; the cast assumes it is a ConstraintLayout.
        layout = (ConstraintLayout) this.getChildAt(0);
    }


}
