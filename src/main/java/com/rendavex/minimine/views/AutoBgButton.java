package com.rendavex.minimine.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.rendavex.minimine.helpers.Utilities;

/**
 * A Button whose background color darkens by itself while pressed and fades while disabled.
 */
public class AutoBgButton extends Button {

    public AutoBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoBgButton(Context context) {
        super(context);
    }

    /**
     * The color goes into a shape instead of a plain color background. A shape already in place,
     * such as the one Utilities.setToRoundedCornerBackground leaves, is kept, so its corners and
     * stroke survive a new color. It is mutated first so that a shape shared with other views
     * keeps its own color.
     */
    @Override
    public void setBackgroundColor(int color) {
        Drawable background = getBackground();

        GradientDrawable buttonShape;
        if (background instanceof GradientDrawable) {
            buttonShape = (GradientDrawable) background.mutate();
        } else {
            buttonShape = new GradientDrawable();
            buttonShape.setShape(GradientDrawable.RECTANGLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A ColorStateList uses the first matching entry: disabled, then pressed, then any
            // other state.
            int states[][] = {
                    {-android.R.attr.state_enabled},
                    {android.R.attr.state_pressed},
                    {},
            };
            int colors[] = {
                    Utilities.mixTwoColors(Color.WHITE, color, 0.5f),
                    Utilities.mixTwoColors(Color.BLACK, color, 0.3f),
                    color,
            };
            buttonShape.setColor(new ColorStateList(states, colors));
        } else {
            buttonShape.setColor(color);
        }

        setBackground(buttonShape);
    }
}
