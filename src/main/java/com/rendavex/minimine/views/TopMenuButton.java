/*
 * Gives a button a rectangular background filled with a themed color, which is white when none is
 * set. It then passes the button and Colors.themeDarkBrown() to
 * Utilities.setToRoundedCornerBackground. setup posts the first updateTheme, and
 * setThemedBackgroundColor applies a new color at once.
 */
package com.rendavex.minimine.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.rendavex.minimine.helpers.Colors;
import com.rendavex.minimine.helpers.Utilities;

public class TopMenuButton extends Button {

    private int themedBackgroundColor;

    public TopMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TopMenuButton(Context context) {
        super(context);
        setup();
    }

    public void setThemedBackgroundColor(int themedBackgroundColor) {
        this.themedBackgroundColor = themedBackgroundColor;
        updateTheme();
    }

    public void updateTheme() {
        // Zero counts as unset, so a fully transparent color cannot be chosen and becomes white.
        if (themedBackgroundColor == 0) {
            themedBackgroundColor = Color.WHITE;
        }

        GradientDrawable buttonShape = new GradientDrawable();
        buttonShape.setShape(GradientDrawable.RECTANGLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A ColorStateList takes the first matching entry, so pressed must come before
            // enabled, which a pressed button also matches. Below API 21 a single color is used
            // with no pressed shade.
            int states[][] = {
                    {android.R.attr.state_pressed},
                    {android.R.attr.state_enabled},
                    {-android.R.attr.state_enabled},
            };
            int colors[] = {
                    Colors.themeDarkBrown(Color.WHITE, 0.5f),
                    themedBackgroundColor,
                    themedBackgroundColor,
            };
            buttonShape.setColor(new ColorStateList(states, colors));

        } else {
            buttonShape.setColor(themedBackgroundColor);
        }

        this.setBackground(buttonShape);
        Utilities.setToRoundedCornerBackground(this, Colors.themeDarkBrown());
        this.requestLayout();
    }


    private void setup() {
        TopMenuButton view = this;
        post(new Runnable() {
            @Override
            public void run() {
                view.updateTheme();
            }
        });
    }
}
