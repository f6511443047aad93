/*
 * Splash screen from R.layout.splash whose logo, silhouette, drop images and background strips
 * follow the current planet theme. setup only finds and caches the views, and nothing is themed
 * until the owner calls applyCurrentTheme. That method reads every image and colour from the
 * helpers at call time, so calling it again after the planet changes repaints the screen for the
 * new theme.
 */
package com.rendavex.minimine.layouts;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendavex.minimine.R;
import com.rendavex.minimine.helpers.Colors;
import com.rendavex.minimine.helpers.Utilities;

public class SplashLayout extends LinearLayout {
    private ConstraintLayout layout;
    private ImageView logoImageView;
    private ImageView silhouetteImageView;
    private ImageView topDropImageView;
    private View topDropBackgroundView;
    private ImageView bottomDropImageView;
    private View bottomDropBackgroundView;
    private ImageView bottomDropDarkImageView;
    private View bottomDropDarkBackgroundView;

    public SplashLayout(Context context) {
        super(context);
        setup(context);
    }

    public SplashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        this.setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.splash, this, true);

        // With attachToRoot true, child 0 is the inflated splash root, which later takes the full
        // background colour.
        this.layout = (ConstraintLayout)this.getChildAt(0);

        // Each view is cached once here so that applyCurrentTheme can restyle them without looking
        // them up again.
        this.logoImageView = this.findViewById(R.id.splash_logo_image_view);
        this.silhouetteImageView = this.findViewById(R.id.splash_silhouette_image_view);
        this.topDropImageView = this.findViewById(R.id.splash_top_drop_image_view);
        this.topDropBackgroundView = this.findViewById(R.id.splash_top_drop_background_view);
        this.bottomDropImageView = this.findViewById(R.id.splash_bottom_drop_image_view);
        this.bottomDropBackgroundView = this.findViewById(R.id.splash_bottom_drop_background_view);
        this.bottomDropDarkImageView = this.findViewById(R.id.splash_bottom_drop_dark_image_view);
        this.bottomDropDarkBackgroundView = this.findViewById(R.id.splash_bottom_drop_dark_background_view);
    }

    /**
     * Images are redrawn through the planet-theme helper, and the backgrounds take the three theme
     * shades. Light brown goes behind everything, brown behind the top and bottom drops, and dark
     * brown behind the dark bottom drop.
     */
    public void applyCurrentTheme() {
        Utilities.setToImageResourceIdApplyingCurrentPlanetTheme(this.logoImageView, R.drawable.splash_logo);
        Utilities.setToImageResourceIdApplyingCurrentPlanetTheme(this.silhouetteImageView, R.drawable.splash_silhouette);
        Utilities.setToImageResourceIdApplyingCurrentPlanetTheme(this.topDropImageView, R.drawable.topdrop);
        Utilities.setToImageResourceIdApplyingCurrentPlanetTheme(this.bottomDropImageView, R.drawable.bottomdrop);
        Utilities.setToImageResourceIdApplyingCurrentPlanetTheme(this.bottomDropDarkImageView, R.drawable.bottomdrop_dark);
        this.layout.setBackgroundColor(Colors.themeLightBrown());
        this.topDropBackgroundView.setBackgroundColor(Colors.themeBrown());
        this.bottomDropBackgroundView.setBackgroundColor(Colors.themeBrown());
        this.bottomDropDarkBackgroundView.setBackgroundColor(Colors.themeDarkBrown());
    }
}
