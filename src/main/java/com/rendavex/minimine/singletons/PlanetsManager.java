package com.rendavex.minimine.singletons;

import android.content.Context;

import com.rendavex.minimine.models.Planet;

/**
 * Planet names for the stored planet. The planet is read on each call, because a launch changes
 * it, and load runs before StorageManager, when no planet is stored yet.
 */
public class PlanetsManager {

    private static PlanetsManager sharedManager;

    /**
     * Creates the shared instance only on the first call.
     */
    public static void load(Context c) {
        if (sharedManager == null) {
            sharedManager = new PlanetsManager(c);
        }
    }

    private PlanetsManager(Context c) {

    }

    // MARK: - Names

    public static String currentPlanetName() {
        return Planet.planetNameForPlanetNumber(StorageManager.planet());
    }

    /**
     * The destination of the spaceship.
     */
    public static String nextPlanetName() {
        return Planet.planetNameForPlanetNumber(StorageManager.planet() + 1);
    }
}
