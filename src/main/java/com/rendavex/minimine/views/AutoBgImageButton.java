package com.rendavex.minimine.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.rendavex.minimine.helpers.Colors;

/**
 * An ImageButton whose background image, whatever it is, darkens by itself while pressed and
 * fades while disabled.
 */
public class AutoBgImageButton extends ImageButton {

    private static final int EnabledAlpha = 255;
    private static final int DisabledAlpha = 128;

    public AutoBgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoBgImageButton(Context context) {
        super(context);
    }

    /**
     * Images from resources share their state with every other use of the same image, so each new
     * background is mutated before the pressed and disabled looks are applied to it.
     */
    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background != null ? background.mutate() : null);
        updateBackgroundForState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateBackgroundForState();
    }

    /**
     * Multiplying by a gray darkens the image and keeps its transparent parts transparent.
     */
    private void updateBackgroundForState() {
        Drawable background = getBackground();
        if (background == null) {
            return;
        }

        if (isPressed()) {
            background.setColorFilter(Colors.lightGrayColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            background.clearColorFilter();
        }

        background.setAlpha(isEnabled() ? EnabledAlpha : DisabledAlpha);
    }
}
