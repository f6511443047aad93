/*
 * Builds ValueAnimators that move guideline percents, a top margin, alpha, rotation or a combined
 * frame of a view, and starts them right away. Each helper reads its start value at call time,
 * steps it linearly on every update, and writes it back to the view. Durations are given in
 * seconds and converted to milliseconds, so 0.25 gives 250 ms. Every method returns the running
 * animator so callers can add listeners or cancel it. The guideline overloads chain a delta into
 * end percents, then into start and end arrays, and finally into one shared animator.
 */
package com.rendavex.minimine.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public final class AnimationUtilities {
    /**
     * Duration in seconds, used by the fade helpers when none is given.
     */
    public static float defaultAnimationDuration() { return 0.25f; }

    public static ValueAnimator animateGuideline(final Guideline guideline, float endingPercent, float duration) {
        return animateGuideline(guideline, endingPercent, duration, new LinearInterpolator());
    }

    public static ValueAnimator animateGuideline(final Guideline guideline, float endingPercent, float duration, TimeInterpolator interpolator) {
        // The same LayoutParams object is changed on every frame and set again on the guideline;
        // setting it again is what asks for a new layout with the changed percent.
        final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)guideline.getLayoutParams();

        ValueAnimator animator = ValueAnimator.ofFloat(lp.guidePercent, endingPercent);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.guidePercent = (Float) animation.getAnimatedValue();
                guideline.setLayoutParams(lp);
            }
        });
        // A plain linear interpolation between the two floats; the easing comes from the
        // interpolator, not from this evaluator.
        animator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                return startValue + ((endValue - startValue) * (fraction));
            }
        });
        animator.setDuration((long)(duration * 1000f));
        animator.start();
        return animator;
    }

    public static ValueAnimator animateGuidelines(final Guideline[] guidelines, float deltaPercent, float duration) {
        return animateGuidelines(guidelines, deltaPercent, duration, new LinearInterpolator());
    }

    /**
     * Converts a shared delta into an end percent for each guideline, for example 0.3 plus 0.2
     * gives 0.5.
     */
    public static ValueAnimator animateGuidelines(final Guideline[] guidelines, float deltaPercent, float duration, TimeInterpolator interpolator) {
        float[] endingPercents = new float[guidelines.length];
        for (int i=0; i<guidelines.length; ++i) {
            Guideline guideline = guidelines[i];
            final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)guideline.getLayoutParams();
            endingPercents[i] = lp.guidePercent + deltaPercent;

        }

        return animateGuidelines(guidelines, endingPercents, duration, interpolator);
    }

    public static ValueAnimator animateGuidelines(final Guideline[] guidelines, float[] endingPercents, float duration, TimeInterpolator interpolator) {
        float[] startingPercents = new float[guidelines.length];
        for (int i=0; i<guidelines.length; ++i) {
            Guideline guideline = guidelines[i];
            final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)guideline.getLayoutParams();
            startingPercents[i] = lp.guidePercent;
        }

        return animateGuidelines(guidelines, startingPercents, endingPercents, duration, interpolator);
    }

    /**
     * A single animator runs from 0 to 1 and drives every guideline, so all of them stay in step.
     * The three arrays must be the same length as guidelines, because the update loop indexes them
     * by the same i.
     */
    public static ValueAnimator animateGuidelines(final Guideline[] guidelines, final float[] startingPercents, final float[] endingPercents, float duration, TimeInterpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (int i=0; i<guidelines.length; ++i) {
                    Guideline guideline = guidelines[i];
                    final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)guideline.getLayoutParams();
                    float interval = (Float) animation.getAnimatedValue();
                    // Halfway through, a guideline moving from 0.3 to 0.5 sits at 0.3 + 0.2 * 0.5
                    // = 0.4.
                    lp.guidePercent = startingPercents[i] + ((endingPercents[i] - startingPercents[i]) * interval);
                    guideline.setLayoutParams(lp);
                }
            }
        });
        animator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                return startValue + ((endValue - startValue) * (fraction));
            }
        });
        animator.setDuration((long)(duration * 1000f));
        animator.start();
        return animator;
    }

    public static ValueAnimator animateTopMargin(final ConstraintLayout layout, int endingMargin, float duration) {
        final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)layout.getLayoutParams();

        // The layout's params must be ConstraintLayout.LayoutParams, otherwise the cast throws.
        ValueAnimator animator = ValueAnimator.ofFloat(lp.topMargin, endingMargin);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // intValue drops the fraction, so the margin moves in whole pixels.
                lp.topMargin = ((Float) animation.getAnimatedValue()).intValue();
                layout.setLayoutParams(lp);
            }
        });
        animator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                return startValue + ((endValue - startValue) * (fraction));
            }
        });
        animator.setDuration((long)(duration * 1000f));
        animator.start();
        return animator;
    }

    public static ValueAnimator animateAlpha(final View view, float endingAlpha, float duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(view.getAlpha(), endingAlpha);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                view.setAlpha(alpha);
            }
        });
        animator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                return startValue + ((endValue - startValue) * (fraction));
            }
        });
        animator.setDuration((long)(duration * 1000f));
        animator.start();
        return animator;
    }

    public static ValueAnimator fadeIn(View view) {
        return fadeIn(view, defaultAnimationDuration());
    }

    public static ValueAnimator fadeIn(View view, float duration) {
        // Calls the private four-argument animateAlpha with duration before the alphas; the public
        // three-argument one takes the end alpha before the duration.
        return animateAlpha(view, duration, view.getAlpha(), 1);
    }

    public static ValueAnimator fadeOut(View view) {
        return fadeOut(view, defaultAnimationDuration());
    }

    public static ValueAnimator fadeOut(View view, float duration) {
        return fadeOut(view, duration, false);
    }

    public static ValueAnimator fadeOutRemoveFromParent(final View view) {
        return fadeOut(view, defaultAnimationDuration(), true);
    }

    /**
     * When removeFromParent is set, the view is taken out of its parent only once the fade ends.
     */
    public static ValueAnimator fadeOut(final View view, float duration, boolean removeFromParent) {
        ValueAnimator animator = animateAlpha(view, duration, view.getAlpha(), 0);

        if (removeFromParent) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Utilities.removeFromParent(view);
                }
            });
        }
        return animator;
    }

    /**
     * clearAnimation only stops view Animation objects; it does not stop ValueAnimators started
     * earlier by this class. Setting fromAlpha first makes the fade begin from a known value.
     */
    private static ValueAnimator animateAlpha(final View view, float duration, float fromAlpha, float toAlpha) {
        view.clearAnimation();
        view.setAlpha(fromAlpha);
        return animateAlpha(view, toAlpha, duration);
    }

    public static ValueAnimator animateToRotation(final ImageView imageView, float endingValue, float duration) {
        // The rotation is interpolated directly in degrees, not along the shortest path: going
        // from 350 to 10 turns back through 340 degrees.
        ValueAnimator animator = ValueAnimator.ofFloat(imageView.getRotation(), endingValue);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotation = (Float) animation.getAnimatedValue();
                imageView.setRotation(rotation);
            }
        });
        animator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                return startValue + ((endValue - startValue) * (fraction));
            }
        });
        animator.setDuration((long)(duration * 1000f));
        animator.start();
        return animator;
    }

    public static ValueAnimator animateAlphaXYWidthHeightRotation(
        final View view,
        final float alpha,
        final int x,
        final int y,
        final int width,
        final int height,
        final float degrees,
        float duration,
        TimeInterpolator interpolator) {

        // A 0-to-1 driver is shared by all six properties, so they finish together.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);

        final float startAlpha = view.getAlpha();
        // The view needs ConstraintLayout.LayoutParams. The margins serve as x and y, and width
        // and height are read as they are, so MATCH_PARENT or WRAP_CONTENT would start from those
        // negative constants.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)view.getLayoutParams();
        final float startX = lp.leftMargin;
        final float startY = lp.topMargin;
        final float startWidth = lp.width;
        final float startHeight = lp.height;
        final float startRotation = view.getRotation();

        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float interval = (Float) animation.getAnimatedValue();
                view.setAlpha(startAlpha + ((alpha - startAlpha) * interval));
                // The interpolated values are cast to int, so they are truncated toward zero
                // before Utilities.setFrame applies them.
                Utilities.setFrame(
                        view,
                        (int)(startX + ((x - startX) * interval)),
                        (int)(startY + ((y - startY) * interval)),
                        (int)(startWidth + ((width - startWidth) * interval)),
                        (int)(startHeight + ((height - startHeight) * interval)));
                view.setRotation(startRotation + ((degrees - startRotation) * interval));
            }
        });
        animator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                return startValue + ((endValue - startValue) * (fraction));
            }
        });
        animator.setDuration((long)(duration * 1000f));
        animator.start();
        return animator;
    }
}
