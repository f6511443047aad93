package com.rendavex.minimine.singletons;

import android.content.Context;

import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.Pick;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The picks, read once from assets/picks.json. A pick's number is its position in the file: 0 is
 * the standard pick, and each later one is awarded on arrival at its planet.
 */
public class PicksManager {

    private static final String PicksAssetName = "picks.json";

    private static PicksManager sharedManager;

    private List<Pick> picks;

    /**
     * Creates the shared instance only on the first call.
     */
    public static void load(Context c) {
        if (sharedManager == null) {
            sharedManager = new PicksManager(c);
        }
    }

    private PicksManager(Context c) {
        picks = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(Utilities.loadStringFromAsset(c, PicksAssetName));
            for (int i = 0; i < jsonArray.length(); i++) {
                picks.add(new Pick(jsonArray.getJSONObject(i), i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // MARK: - Picks

    public static int numberOfPicks() {
        return sharedManager.picks.size();
    }

    /**
     * The index is clamped to the list: GameUtilities.lastPickUnlocked asks for -1 when pick 0 is
     * locked, and its callers read the tap multiplier of the result.
     */
    public static Pick pickAtIndex(int index) {
        int clampedIndex = Math.max(0, Math.min(index, sharedManager.picks.size() - 1));
        return sharedManager.picks.get(clampedIndex);
    }

    /**
     * The pick awarded on arrival at the planet, or null when the planet awards none.
     */
    public static Pick pickForPlanet(int planet) {
        for (Pick pick : sharedManager.picks) {
            if (pick.planetNumber == planet) {
                return pick;
            }
        }
        return null;
    }

    /**
     * The number of the planet's pick, or 0 when it has none (pick 0 is never awarded by a
     * planet).
     */
    public static int pickNumberForPlanet(int planet) {
        Pick pick = pickForPlanet(planet);
        return pick != null ? pick.number : 0;
    }

    public static List<Pick> getPicks() {
        return sharedManager.picks;
    }
}
