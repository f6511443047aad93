/*
 * Swings the image between -30 and +30 degrees of rotation while it is shown. start() makes it
 * visible, cancels any running swing, picks one random duration and begins at -30. Each animator's
 * end listener starts the swing in the other direction, so the two private animate methods call
 * each other in a loop. stop() hides the view and cancels the loop. The shared animator field also
 * acts as the loop's run flag.
 */
package com.rendavex.minimine.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rendavex.minimine.helpers.AnimationUtilities;

import java.util.Random;

public class AutominerImageView extends ImageView {

    private static final float NegativeSwingDegrees = -30;
    private float duration;
    private ValueAnimator animator;

    public AutominerImageView(Context context) {
        super(context);
        setup(context, null);
    }
    public AutominerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
    }

    public void start() {
        setVisibility(VISIBLE);
        killAnimator();
        duration = getRandomDuration();
        animatePositive();
    }

    private static float getRandomDuration() {
        // nextInt(334) yields 0 to 333, so the result runs from 0.33333334 (for 0) up to about
        // 0.6663 (for 333).
        return 0.33333334f + ((new Random().nextInt(334))/1000f);
    }

    private void animatePositive() {
        setRotation(NegativeSwingDegrees);
        // The swing always restarts from -30 because of the setRotation call above, whatever angle
        // the previous swing reached.
        animator = AnimationUtilities.animateToRotation(this, -NegativeSwingDegrees, duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != null) {
                    animateNegative();
                }
            }
        });
    }

    private void animateNegative() {
        getRandomDuration();

        animator = AnimationUtilities.animateToRotation(this, NegativeSwingDegrees, duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != null) {
                    animatePositive();
                }
            }
        });
    }

    public void stop() {
        setVisibility(INVISIBLE);
        killAnimator();
    }

    private void killAnimator() {
        if (animator != null) {
            // The field is cleared before cancel() because cancelling a ValueAnimator also fires
            // onAnimationEnd. The end listeners then see null and do not start another swing.
            ValueAnimator animator = this.animator;
            this.animator = null;
            animator.cancel();
        }
    }

}
