package com.rendavex.minimine.singletons;

import android.content.Context;

/**
 * Stands where the game's backend connection is started. This build has no backend, so loading
 * only creates the shared instance; it loads before StorageManager and reads nothing from it.
 */
public class ParseManager {

    private static ParseManager sharedManager;

    /**
     * Creates the shared instance only on the first call.
     */
    public static void load(Context c) {
        if (sharedManager == null) {
            sharedManager = new ParseManager(c);
        }
    }

    private ParseManager(Context c) {

    }
}
