/*
 * Wraps one store product listing as an action item, copying its title, description, price text
 * and product id when built and pairing it with the number of crystals it grants.
 */
package com.rendavex.minimine.models;

import com.anjlab.android.iab.v3.SkuDetails;

public class ActionCrystal implements ActionItem {

    // MARK: - Instance variables

    private String title, description, priceText, productId;
    private int crystalsAmount;

    // MARK: - Constructor

    public ActionCrystal(SkuDetails skuDetails, int crystalsAmount) {
        this.title = skuDetails.title;
        this.description = skuDetails.description;
        this.priceText = skuDetails.priceText;
        this.productId = skuDetails.productId;
        this.crystalsAmount = crystalsAmount;
    }

    // MARK: - Accessors

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        // Built from the crystal count rather than the stored store description, e.g. 50 gives
        // "(+50 crystals)".
        return "(+" + crystalsAmount + " crystals)";
    }

    public String getPriceText() {
        return priceText;
    }

    public String getProductId() {
        return productId;
    }

    public int getCrystalsAmount() {
        return crystalsAmount;
    }
}
