package com.rendavex.minimine.helpers;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import com.rendavex.minimine.models.Stage;

/**
 * Color filters that tint the rock images.
 */
public final class ColorFilterUtilities {

    // Luminance weights of the hue rotation, so a rotation keeps each color's brightness.
    private static final float LumR = 0.213f;
    private static final float LumG = 0.715f;
    private static final float LumB = 0.072f;

    /**
     * Applies, in this order: rockSaturation as a saturation factor (1 keeps the image's colors,
     * 0 makes it gray, above 1 makes them stronger), rockBrightness as an offset on a 0 to 1 scale
     * added to red, green and blue (0.25 adds 64 of 255), and rockHue as a hue rotation in
     * radians (a full turn is 2 pi, so only the angle modulo 2 pi matters).
     */
    public static ColorFilter colorFilterForStage(Stage stage) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation((float) stage.rockSaturation);
        matrix.postConcat(brightnessMatrix((float) stage.rockBrightness));
        matrix.postConcat(hueRotationMatrix((float) stage.rockHue));
        return new ColorMatrixColorFilter(matrix);
    }

    private static ColorMatrix brightnessMatrix(float brightness) {
        float offset = brightness * 255;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0,
        });
    }

    /**
     * The hue rotation of SVG's feColorMatrix filter. A gray stays gray at any angle.
     */
    private static ColorMatrix hueRotationMatrix(float radians) {
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        return new ColorMatrix(new float[]{
                LumR + cos * (1 - LumR) - sin * LumR,
                LumG - cos * LumG - sin * LumG,
                LumB - cos * LumB + sin * (1 - LumB),
                0, 0,

                LumR - cos * LumR + sin * 0.143f,
                LumG + cos * (1 - LumG) + sin * 0.140f,
                LumB - cos * LumB - sin * 0.283f,
                0, 0,

                LumR - cos * LumR - sin * (1 - LumR),
                LumG - cos * LumG + sin * LumG,
                LumB + cos * (1 - LumB) + sin * LumB,
                0, 0,

                0, 0, 0, 1, 0,
        });
    }
}
