/*
 * Reads one rock's name, colour adjustments and custom graphics key from a JSON object; the
 * constructor swallows every exception, so bad input never throws.
 */
package com.rendavex.minimine.models;

import org.json.JSONObject;

public class Rock {

    // MARK: - Instance Variables

    public String name;
    /**
     * The colour values stay 0 and the strings stay null when their key is absent or unreadable.
     */
    public double rockSaturation = 0d;
    public double rockBrightness = 0d;
    public double rockHue = 0d;
    public String customGraphics;

    // MARK: - Constructor

    public Rock(JSONObject dict) {
        // Keys are read in this order, so a missing "rockHue" keeps the name, saturation and
        // brightness but leaves hue 0 and customGraphics null.
        try {
            name = dict.getString("name");
            rockSaturation = dict.getDouble("rockSaturation");
            rockBrightness = dict.getDouble("rockBrightness");
            rockHue = dict.getDouble("rockHue");
            customGraphics = dict.getString("customGraphics");
        } catch (Exception e) {
            // fields after a missing key keep their defaults
        }
    }

    // MARK: - Accessors

    public String getName() {
        return name;
    }

    public double getRockSaturation() {
        return rockSaturation;
    }

    public double getRockBrightness() {
        return rockBrightness;
    }

    public double getRockHue() {
        return rockHue;
    }

    public String getCustomGraphics() {
        return customGraphics;
    }
}
