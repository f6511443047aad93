/*
 * Models one pick loaded from a JSON entry, combining its fixed data with unlock state that is
 * read from StorageManager on every query. That state chooses the image name, the powers text and
 * its colour, so all three change as soon as storage reports the pick unlocked.
 */
package com.rendavex.minimine.models;

import com.rendavex.minimine.helpers.Colors;
import com.rendavex.minimine.singletons.StorageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Pick {

    // MARK: - Instance variables

    public int number;
    public int planetNumber;
    String name;
    int tapMultiplier;

    // MARK: - Constructor

    public Pick(JSONObject dict, int number) throws JSONException {
        // number is the caller's index, not read from the JSON; all three keys below must be
        // present, or getString and getInt throw JSONException out of the constructor.
        this.number = number;
        name = dict.getString("name");
        tapMultiplier = dict.getInt("tapMultiplier");
        planetNumber = dict.getInt("planetNumber");
    }

    // MARK: - Accessors

    public String getName() {
        return name;
    }

    public boolean isUnlocked() {
        return StorageManager.pickUnlocked(number);
    }

    public String getImageName() {
        // Image names are one-based: number 0 gives "pick1", or "pick1_locked" while locked.
        String iName = "pick" + (number + 1);
        if (!isUnlocked()) {
            iName += "_locked";
        }
        return iName;
    }

    public String[] getPowersStrings() {
        String[] arr;
        if (!isUnlocked()) {
            arr = new String[]{"Locked"};
        } else {
            String tapText;
            // A multiplier of 1 or less, 0 and negatives included, reads as no power; 3 gives
            // ["Powers:", "Taps x3"].
            if (tapMultiplier <= 1) {
                tapText = "None";
            } else {
                tapText = "Taps x" + tapMultiplier;
            }
            arr = new String[]{"Powers:", tapText};
        }
        return arr;
    }

    public int getPowersTextColor() {
        return isUnlocked() ? Colors.themeLightBrownTextColorTwo() : Colors.themeDarkerBrown();
    }

    public int getTapMultiplier() {
        return tapMultiplier;
    }
}
