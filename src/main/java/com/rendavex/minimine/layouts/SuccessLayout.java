/*
 * Shows a full-size overlay that fades in, holds, fades out and then removes itself from its
 * parent. flashInView starts the chain: it attaches the view at alpha 0, animates the alpha to 1,
 * waits 666 ms after that ends, animates it back to 0 and then detaches. Both fades pass the same
 * 0.33333334f value to AnimationUtilities.animateAlpha, so they match.
 */
package com.rendavex.minimine.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.AnimationUtilities;
import com.rendavex.minimine.helpers.Utilities;

public class SuccessLayout extends LinearLayout {
    private ConstraintLayout layout;

    public SuccessLayout(Context context) {
        super(context);
        setup(context);
    }

    public SuccessLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setup(context);
    }

    private void setup(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.success, this, true);

        layout = (ConstraintLayout) getChildAt(0);
    }

    public void flashInView(ViewGroup parentViewGroup) {
        // Alpha is set to zero before attaching so that the view never shows at full opacity for a
        // frame.
        setAlpha(0);
        Utilities.addChildMatchParent(parentViewGroup, this);
        ValueAnimator animator = AnimationUtilities.animateAlpha(this, 1, 0.33333334f);
        // fade in, hold, fade out, then remove itself from the parent
        final SuccessLayout layout = this;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fade out is queued on this view's handler after a 666 ms hold at full
                // opacity.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ValueAnimator animator = AnimationUtilities.animateAlpha(layout, 0, 0.33333334f);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Detaching only after the fade out has ended keeps the view on
                                // screen for the whole fade.
                                Utilities.removeFromParent(layout);
                            }
                        });
                    }
                }, 666);
            }
        });
    }
}
