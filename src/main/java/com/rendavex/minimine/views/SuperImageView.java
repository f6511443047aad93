/*
 * Sets an image view's margins as fractions of its own height and width. setup reads the four
 * fractions and posts a single updateMargins call, and nothing in this class runs it again after a
 * resize.
 */
package com.rendavex.minimine.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rendavex.minimine.R;

public class SuperImageView  extends ImageView {
    private float bottomMarginPercent;
    private float leftMarginPercent;
    private float rightMarginPercent;
    private float topMarginPercent;

    public SuperImageView(Context context) {
        super(context);
        setup(context, null);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        // Reuses the SuperConstraintLayout attributes.
        TypedArray ta =  context.obtainStyledAttributes(attrs, R.styleable.SuperConstraintLayout, 0, 0);
        try {
            topMarginPercent = ta.getFloat(R.styleable.SuperConstraintLayout_topMarginPercent, 0f);
            bottomMarginPercent = ta.getFloat(R.styleable.SuperConstraintLayout_bottomMarginPercent, 0f);
            leftMarginPercent = ta.getFloat(R.styleable.SuperConstraintLayout_leftMarginPercent, 0f);
            rightMarginPercent = ta.getFloat(R.styleable.SuperConstraintLayout_rightMarginPercent, 0f);

        } finally {
            ta.recycle();
        }

        // Posted so the view may have a size by then; at zero width or height the computed margins
        // are zero.
        SuperImageView view = this;
        post(new Runnable() {
            @Override
            public void run() {
                if (view.canUpdateMargins()) {
                    view.updateMargins();
                }
            }
        });
    }

    private boolean canUpdateMargins() {
        return topMarginPercent != 0 || bottomMarginPercent != 0 || leftMarginPercent != 0 || rightMarginPercent != 0;
    }

    /**
     * Top and bottom come from the view's height, left and right from its width: width 400 with
     * leftMarginPercent 0.05 gives 20. Any margin already nonzero in the layout params wins over
     * the computed one.
     */
    private void updateMargins() {
        int width = getWidth();
        int height = getHeight();

        int topMargin = Math.round(topMarginPercent * height);
        int bottomMargin = Math.round(bottomMarginPercent * height);
        int leftMargin = Math.round(leftMarginPercent * width);
        int rightMargin = Math.round(rightMarginPercent * width);

        // The cast needs the parent to supply MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (params.topMargin != 0) topMargin = params.topMargin;
        if (params.bottomMargin != 0) bottomMargin = params.bottomMargin;
        if (params.leftMargin != 0) leftMargin = params.leftMargin;
        if (params.rightMargin != 0) rightMargin = params.rightMargin;

        params.setMargins(leftMargin,
                topMargin,
                rightMargin,
                bottomMargin);
        requestLayout();
    }
}
