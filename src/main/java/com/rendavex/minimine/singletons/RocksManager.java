package com.rendavex.minimine.singletons;

import android.content.Context;

import com.rendavex.minimine.helpers.Utilities;
import com.rendavex.minimine.models.Rock;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The named rocks, read once from assets/rocks.json. Rock i styles global stage number i + 1;
 * stages past the list get generated names and colours (Stage).
 */
public class RocksManager {

    private static final String RocksAssetName = "rocks.json";

    private static RocksManager sharedManager;

    private List<Rock> rocks;

    /**
     * Creates the shared instance only on the first call. TasksManager.get calls this as well.
     */
    public static void load(Context c) {
        if (sharedManager == null) {
            sharedManager = new RocksManager(c);
        }
    }

    private RocksManager(Context c) {
        rocks = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(Utilities.loadStringFromAsset(c, RocksAssetName));
            for (int i = 0; i < jsonArray.length(); i++) {
                rocks.add(new Rock(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // MARK: - Rocks

    public static int getNumberOfRocks() {
        return sharedManager.rocks.size();
    }

    /**
     * Zero-based: index 0 is stage 1.
     */
    public static Rock getRock(int index) {
        return sharedManager.rocks.get(index);
    }

    /**
     * Takes a one-based stage number. Null past the list or when the rock has no custom graphics,
     * which means the numbered rock images are used.
     */
    public static String customGraphicsForStageNumber(int stageNumber) {
        if (stageNumber > sharedManager.rocks.size()) {
            return null;
        }
        return sharedManager.rocks.get(stageNumber - 1).getCustomGraphics();
    }
}
