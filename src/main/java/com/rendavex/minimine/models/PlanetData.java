/*
 * Loads and caches per-planet tables of stage prices, ore values, tap targets, earnings rates and
 * upgrade targets from compressed JSON assets whose names start with the zero-padded planet
 * number. getPlanetData builds one instance per planet and reuses it. The constructor decompresses
 * every table, expands the compact number strings and derives the one-hour spaceship speed-up cost
 * from the last earnings rate. Accessors then index the stored lists by stage, so callers must
 * pass a valid stage index.
 */
package com.rendavex.minimine.models;

import android.content.Context;

import com.rendavex.minimine.helpers.Utilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class PlanetData {

    // MARK: - Public static call-points

    private static Map<Integer, PlanetData> planetDataMap = new HashMap<>();

    public static PlanetData getPlanetData(Context context, int planetNumber) {
        // The context is used only the first time a planet is requested; later calls return the
        // same cached instance, and entries are never removed.
        PlanetData planetData = planetDataMap.get(planetNumber);
        if (planetData != null) {
            return planetData;
        }

        // If the constructor throws, nothing is stored, so the next call for that planet tries the
        // load again.
        planetData = new PlanetData(context, planetNumber);
        planetDataMap.put(planetNumber, planetData);

        return planetData;
    }

    // MARK: - Instance Variables

    private ArrayList<String> unlockCostsPerStage;
    /**
     * Amounts are kept as decimal digit strings, one entry per stage, as expanded by
     * decompressNumberString; the incremental lists hold one inner list per stage.
     */
    private ArrayList<String> autominersBasePricePerStage;
    private ArrayList<String> oresMinedBasePricePerStage;
    private ArrayList<String> mineTimeBasePricePerStage;
    private ArrayList<ArrayList<String>> autominersIncrementalPricesPerStage;
    private ArrayList<ArrayList<String>> oresMinedIncrementalPricesPerStage;
    private ArrayList<ArrayList<String>> mineTimeIncrementalPricesPerStage;
    private ArrayList<String> oreValuePerStage;
    private ArrayList<Integer> idealNumberOfPhysicalTapsPerStage;
    private ArrayList<String> earningsPerSecondAtEndOfStage;
    private ArrayList<Integer> idealAutominersUpgradesPerStage;
    private ArrayList<Integer> idealOresMinedUpgradesPerStage;
    private ArrayList<Integer> idealMineTimeUpgradesPerStage;
    /**
     * The plain BigDecimal string of last-stage earnings per second times 3600.
     */
    private String costToSpeedUpSpaceshipOneHour;

    // MARK: - Constructor

    private PlanetData(Context context, int planetNumber) {
        // Thirteen assets share this prefix, e.g. planet 7 reads "007unlockCostsPerStage.zip"; a
        // table that fails to load is stored as null, and its accessors then throw
        // NullPointerException.
        unlockCostsPerStage = stringArrayFromAssetName(context, numberAsPrefix(planetNumber) + "unlockCostsPerStage.zip");

        autominersBasePricePerStage = stringArrayFromAssetName(context, numberAsPrefix(planetNumber) + "autominersBasePricePerStage.zip");
        oresMinedBasePricePerStage = stringArrayFromAssetName(context, numberAsPrefix(planetNumber) + "oresMinedBasePricePerStage.zip");
        mineTimeBasePricePerStage = stringArrayFromAssetName(context, numberAsPrefix(planetNumber) + "mineTimeBasePricePerStage.zip");
        autominersIncrementalPricesPerStage = arrayOfStringArraysFromAssetName(context, numberAsPrefix(planetNumber) + "autominersIncrementalPricesPerStage.zip");
        oresMinedIncrementalPricesPerStage = arrayOfStringArraysFromAssetName(context, numberAsPrefix(planetNumber) + "oresMinedIncrementalPricesPerStage.zip");
        mineTimeIncrementalPricesPerStage = arrayOfStringArraysFromAssetName(context, numberAsPrefix(planetNumber) + "mineTimeIncrementalPricesPerStage.zip");

        oreValuePerStage = stringArrayFromAssetName(context, numberAsPrefix(planetNumber) + "oreValuePerStage.zip");

        idealNumberOfPhysicalTapsPerStage = integerArrayFromAssetName(context, numberAsPrefix(planetNumber) + "idealNumberOfPhysicalTapsPerStage.zip");

        earningsPerSecondAtEndOfStage = stringArrayFromAssetName(context, numberAsPrefix(planetNumber) + "earningsPerSecondAtEndOfStage.zip");

        idealAutominersUpgradesPerStage = integerArrayFromAssetName(context, numberAsPrefix(planetNumber) + "idealAutominersUpgradesPerStage.zip");
        idealOresMinedUpgradesPerStage = integerArrayFromAssetName(context, numberAsPrefix(planetNumber) + "idealOresMinedUpgradesPerStage.zip");
        idealMineTimeUpgradesPerStage = integerArrayFromAssetName(context, numberAsPrefix(planetNumber) + "idealMineTimeUpgradesPerStage.zip");

        // one hour of earnings at the final stage's rate
        String lastEarningsPerSecond = earningsPerSecondAtEndOfStage.get(earningsPerSecondAtEndOfStage.size() - 1);
        BigDecimal sixtyBigDecimal = new BigDecimal("60");
        // The exact decimal multiply keeps the input's scale, e.g. "1.5" becomes 90.0 and then
        // "5400.0", while "250" becomes "900000".
        BigDecimal costToSpeedUpSpaceship_bigDecimal = new BigDecimal(lastEarningsPerSecond).multiply(sixtyBigDecimal).multiply(sixtyBigDecimal);
        costToSpeedUpSpaceshipOneHour = costToSpeedUpSpaceship_bigDecimal.toString();
    }

    // MARK: - Private static helper methods

    private static ArrayList<String> stringArrayFromAssetName(Context context, String assetName) {
        // Any failure in loading, decompressing or parsing returns null instead of throwing; a bad
        // number string also comes back as null from the helper.
        try {
            String decompressedStringFromAsset = Utilities.loadDecompressedStringFromAsset(context, assetName);
            JSONArray jsonArray = new JSONArray(decompressedStringFromAsset);
            return decompressedNumberStringJSONArray(jsonArray);
        } catch (Exception e) {
            return null;
        }
    }

    private static ArrayList<ArrayList<String>> arrayOfStringArraysFromAssetName(Context context, String assetName) {
        // A failure here makes the whole result null, but a bad number inside one inner array
        // makes only that stage's entry null, since the inner helper catches its own errors.
        try {
            String decompressedStringFromAsset = Utilities.loadDecompressedStringFromAsset(context, assetName);
            JSONArray jsonArray = new JSONArray(decompressedStringFromAsset);
            ArrayList<ArrayList<String>> arrayOfStringArrays = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray jsonArrayInner = jsonArray.getJSONArray(i);
                arrayOfStringArrays.add(decompressedNumberStringJSONArray(jsonArrayInner));
            }
            return arrayOfStringArrays;
        } catch (Exception e) {
            return null;
        }
    }

    private static ArrayList<Integer> integerArrayFromAssetName(Context context, String assetName) {
        try {
            String decompressedStringFromAsset = Utilities.loadDecompressedStringFromAsset(context, assetName);
            JSONArray jsonArray = new JSONArray(decompressedStringFromAsset);
            ArrayList<Integer> integerArray = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // One value that getInt cannot convert makes the whole list null.
                Integer integer = jsonArray.getInt(i);
                integerArray.add(integer);
            }
            return integerArray;
        } catch (Exception e) {
            return null;
        }
    }

    private static String numberAsPrefix(int number) {
        // Locale.US keeps ASCII digits; numbers are padded to three digits, so 7 gives "007",
        // while 1000 and up print in full.
        return String.format(Locale.US, "%03d", number);
    }

    private static ArrayList<String> decompressedNumberStringJSONArray(JSONArray jsonArray) {
        // One malformed entry, such as a non-numeric zero count, makes the whole list null rather
        // than skipping that entry.
        try {
            ArrayList<String> strings = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String numberString = jsonArray.getString(i);
                strings.add(decompressNumberString(numberString));
            }
            return strings;
        } catch (Exception e) {
            return null;
        }
    }

    // "base,count" expands to base followed by count zeros
    private static String decompressNumberString(String numberString) {
        // Only the first comma splits: "25,3" gives "25000", "5,0" gives "5", and "1,2,3" fails to
        // parse "2,3" and throws NumberFormatException.
        int commaIndex = numberString.indexOf(",");
        if (commaIndex != -1) {
            String headString = numberString.substring(0, commaIndex);
            String tailString = numberString.substring(commaIndex + 1, numberString.length());
            int zeroCount = Integer.parseInt(tailString);
            StringBuilder sb = new StringBuilder(zeroCount);
            // A new char array holds only '\0' characters, so replacing them yields zeroCount
            // zeros; a negative count throws NegativeArraySizeException from the builder.
            sb.append(new String(new char[zeroCount]).replace("\0", "0"));
            numberString = headString + sb.toString();
        }
        return numberString;
    }

    // MARK: - Accessors

    public String unlockCostsForStageAtIndex(int index) {
        // Stage indices are zero-based and must be below the list size, or get throws
        // IndexOutOfBoundsException.
        return unlockCostsPerStage.get(index);
    }

    public String autominersBasePriceForStageAtIndex(int index) {
        return autominersBasePricePerStage.get(index);
    }

    public String oresMinedBasePriceForStageAtIndex(int index) {
        return oresMinedBasePricePerStage.get(index);
    }

    public String mineTimeBasePriceForStageAtIndex(int index) {
        return mineTimeBasePricePerStage.get(index);
    }

    public ArrayList<String> autominersIncrementalPricesForStageAtIndex(int index) {
        // Returns the cached inner list itself, so edits made by a caller persist for every later
        // user of this planet's data.
        return autominersIncrementalPricesPerStage.get(index);
    }

    public ArrayList<String> oresMinedIncrementalPricesForStageAtIndex(int index) {
        return oresMinedIncrementalPricesPerStage.get(index);
    }

    public ArrayList<String> mineTimeIncrementalPricesForStageAtIndex(int index) {
        return mineTimeIncrementalPricesPerStage.get(index);
    }

    public String oreValueForStageAtIndex(int index) {
        return oreValuePerStage.get(index);
    }

    public int idealNumberOfPhysicalTapsForStageSize() {
        // The count of entries in the taps table, the upper bound for
        // idealNumberOfPhysicalTapsForStageAtIndex.
        return idealNumberOfPhysicalTapsPerStage.size();
    }

    public int idealNumberOfPhysicalTapsForStageAtIndex(int index) {
        return idealNumberOfPhysicalTapsPerStage.get(index);
    }

    public int earningsPerSecondAtEndOfStageSize() {
        return earningsPerSecondAtEndOfStage.size();
    }

    public String earningsPerSecondAtEndOfStageAtIndex(int index) {
        return earningsPerSecondAtEndOfStage.get(index);
    }

    public int idealAutominersUpgradesForStageAtIndex(int index) {
        return idealAutominersUpgradesPerStage.get(index);
    }

    public int idealOresMinedUpgradesForStageAtIndex(int index) {
        return idealOresMinedUpgradesPerStage.get(index);
    }

    public int idealMineTimeUpgradesForStageAtIndex(int index) {
        return idealMineTimeUpgradesPerStage.get(index);
    }

    public String costToSpeedUpSpaceshipOneHour() {
        // Fixed when the instance is built, so it reflects the last stage's earnings rate as
        // loaded then.
        return costToSpeedUpSpaceshipOneHour;
    }
}
