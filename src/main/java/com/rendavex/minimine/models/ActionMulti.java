/*
 * Holds an action entry flagged as button, switch or gap, with two text lines served as the
 * ActionItem title and description, an image name and an integer multi type.
 */
package com.rendavex.minimine.models;

public class ActionMulti implements ActionItem {

    // MARK: - Multi types

    public static final int MultiTypeAppOpen = 1;
    /**
     * The multi type codes continue from MultiTypeAppOpen at 1 up to 5; none of them uses 0, the
     * int default.
     */
    public static final int MultiTypeNotifications = 2;
    public static final int MultiTypeBanner = 3;
    public static final int MultiTypePopup = 4;
    public static final int MultiTypeVideoAd = 5;

    // MARK: - Instance variables

    private boolean isButton, isSwitch, isGap;
    private String text1, text2, image;
    /**
     * A bare int, so nothing limits it to the MultiType codes above.
     */
    private int multiType;

    // MARK: - Accessors

    public boolean isButton() {
        return isButton;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public boolean isGap() {
        return isGap;
    }

    public String getTitle() {
        return text1;
    }

    public String getDescription() {
        return text2;
    }

    public String getImage() {
        return image;
    }

    public int getMultiType() {
        return multiType;
    }
}
