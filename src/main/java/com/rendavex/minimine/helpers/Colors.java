/*
 * Supplies the app's colours as ARGB ints. The theme* methods read the current planet from
 * StorageManager on every call, map it through GameUtilities.planetBaseToUse, and pick one of six
 * variants, so their results follow planet changes without any caching. The remaining methods
 * return fixed colours that do not depend on the planet.
 */
package com.rendavex.minimine.helpers;

import android.graphics.Color;

import com.rendavex.minimine.singletons.StorageManager;

public class Colors {
    public static int themeDarkerBrown() {
        int planet = StorageManager.planet();
        int base = GameUtilities.planetBaseToUse(planet);
        // Unlike the other themed methods, the default branch here differs from case 1; in the
        // others, an unmatched base falls back to the case 1 colour.
        switch (base) {
            case 1: return Color.rgb(54, 49, 43);
            case 2: return Color.rgb(54, 43, 46);
            case 3: return Color.rgb(53, 43, 54);
            case 4: return Color.rgb(44, 43, 54);
            case 5: return Color.rgb(44, 51, 54);
            case 6: return Color.rgb(43, 54, 48);
            default: return Color.rgb(48, 54, 43);
        }
    }

    /**
     * The planet colour is passed as the second argument to Utilities.mixTwoColors along with
     * mixWith and percent. The no-argument overload supplies Color.TRANSPARENT and 0f.
     */
    public static int themeDarkBrown(int mixWith, float percent) {
        int planet = StorageManager.planet();
        int base = GameUtilities.planetBaseToUse(planet);
        int color;
        switch (base) {
            case 1: color = Color.rgb(88, 81, 71); break;
            case 2: color = Color.rgb(88, 71, 75); break;
            case 3: color = Color.rgb(87, 71, 88); break;
            case 4: color = Color.rgb(73, 71, 88); break;
            case 5: color = Color.rgb(71, 83, 88); break;
            case 6: color = Color.rgb(71, 88, 79); break;
            default: color = Color.rgb(88, 81, 71); break;
        }

        return Utilities.mixTwoColors(mixWith, color, percent);
    }

    public static int themeDarkBrown() {
        return themeDarkBrown(Color.TRANSPARENT, 0f);
    }

    public static int themeBrown() {
        int planet = StorageManager.planet();
        int base = GameUtilities.planetBaseToUse(planet);
        switch (base) {
            case 1: return Color.rgb(168, 152, 128);
            case 2: return Color.rgb(168, 128, 137);
            case 3: return Color.rgb(163, 128, 168);
            case 4: return Color.rgb(133, 130, 168);
            case 5: return Color.rgb(128, 156, 168);
            case 6: return Color.rgb(128, 168, 147);
            default: return Color.rgb(168, 152, 128);
        }
    }

    public static int themeLightBrown() {
        int planet = StorageManager.planet();
        int base = GameUtilities.planetBaseToUse(planet);
        switch (base) {
            case 1: return Color.rgb(230, 207, 174);
            case 2: return Color.rgb(230, 174, 188);
            case 3: return Color.rgb(222, 174, 230);
            case 4: return Color.rgb(178, 176, 230);
            case 5: return Color.rgb(174, 216, 229);
            case 6: return Color.rgb(174, 230, 197);
            default: return Color.rgb(230, 207, 174);
        }
    }

    public static int themeCellBrown() {
        int planet = StorageManager.planet();
        int base = GameUtilities.planetBaseToUse(planet);
        switch (base) {
            case 1: return Color.rgb(124, 112, 94);
            case 2: return Color.rgb(124, 94, 101);
            case 3: return Color.rgb(122, 94, 124);
            case 4: return Color.rgb(97, 94, 124);
            case 5: return Color.rgb(94, 116, 124);
            case 6: return Color.rgb(94, 124, 107);
            default: return Color.rgb(124, 112, 94);
        }
    }

    public static int themeLightBrownTextColorOne() {
        int planet = StorageManager.planet();
        int base = GameUtilities.planetBaseToUse(planet);
        switch (base) {
            case 1: return Color.rgb(223, 201, 169);
            case 2: return Color.rgb(223, 169, 182);
            case 3: return Color.rgb(216, 169, 223);
            case 4: return Color.rgb(174, 171, 223);
            case 5: return Color.rgb(169, 209, 222);
            case 6: return Color.rgb(169, 223, 192);
            default: return Color.rgb(223, 201, 169);
        }
    }

    public static int themeLightBrownTextColorTwo() {
        int planet = StorageManager.planet();
        int base = GameUtilities.planetBaseToUse(planet);
        switch (base) {
            case 1: return Color.rgb(224, 211, 191);
            case 2: return Color.rgb(224, 191, 198);
            case 3: return Color.rgb(219, 191, 224);
            case 4: return Color.rgb(195, 191, 224);
            case 5: return Color.rgb(191, 214, 224);
            case 6: return Color.rgb(191, 224, 206);
            default: return Color.rgb(224, 211, 191);
        }
    }

    public static int themeBlue() {
        return Color.rgb(85, 190, 255);
    }

    public static int themeRed() {
        return Color.rgb(255, 84, 113);
    }

    public static int taskCrystalsColor() {
        return Color.rgb(218, 91, 170);
    }

    public static int taskCoinsColor() {
        return Color.rgb(227, 161, 3);
    }

    public static int taskMultiplierColor() {
        // Same values as themeBlue.
        return Color.rgb(85, 190, 255);
    }

    public static int taskCompletedColor() {
        return Color.rgb(52, 210, 85);
    }

    public static int taskTitleColor() {
        return Color.WHITE;
    }

    public static int taskNextPickColor() {
        // Comes from the planet theme, so unlike the other task colours it changes with the
        // planet.
        return themeLightBrownTextColorOne();
    }

    /**
     * coinsBalanceTextColor, multiplierTextColor and menuButtonTextColor all return rgb(89, 64,
     * 1).
     */
    public static int coinsBalanceTextColor() {
        return Color.rgb(89, 64, 1);
    }

    public static int multiplierTextColor() {
        return Color.rgb(89, 64, 1);
    }

    public static int crystalsBalanceTextColor() {
        return Color.rgb(119, 0, 79);
    }

    public static int stageSelectActiveColor() {
        // An alpha of 31 out of 255 gives a black overlay at about 12% opacity.
        return Color.argb(31, 0, 0, 0);
    }

    public static int stageSelectInactiveColor() {
        return Color.TRANSPARENT;
    }

    public static int stageSelectSelectedColor() {
        // An alpha of 127 out of 255 is about half opacity; the highlighted colour below uses the
        // same alpha with a blue tint.
        return Color.argb(127, 0, 0, 0);
    }

    public static int stageSelectHighlightedColor() {
        return Color.argb(127, 0, 175, 255);
    }

    public static int lightGrayColor() { return Color.rgb(170, 170, 170); }

    public static int darkGrayColor() { return Color.rgb(85, 85, 85); }

    public static int grayColor() { return Color.rgb(128, 128, 128); }

    public static int menuButtonTextColor() { return Color.rgb(89, 64, 1); }

    public static int getMoreButtonBackgroundColor() { return Color.rgb(255, 66, 98); }
}
