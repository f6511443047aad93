package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for Google Play's billing service, which this machine lacks; the start binds it
 * in Play's place. Billing is supported, nothing is owned, and the products asked for are listed
 * from the store's own data below. It answers unpaid: every buy request is cancelled by the user,
 * so the billing library reports an error and nothing is credited. It signs nothing.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {

    // MARK: - Constants

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The store's listing: product id, then title and price in US dollars. */
    private static final Map<String, String[]> Products = new LinkedHashMap<>();
    static {
        Products.put("crystals_1", new String[]{"Handful of Crystals", "0.99"});
        Products.put("crystals_2", new String[]{"Pouch of Crystals", "1.99"});
        Products.put("crystals_3", new String[]{"Sack of Crystals", "3.99"});
        Products.put("crystals_4", new String[]{"Chest of Crystals", "7.99"});
    }

    // MARK: - IInAppBillingService

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_OK;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** Lists the products asked for, in the order asked; an unknown one is left out. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = Products.get(productId);
            if (product != null) {
                details.add(listing(productId, type, product[0], product[1]));
            }
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }

    // MARK: - Private methods

    private static String listing(String productId, String type, String title, String dollars) {
        try {
            return new JSONObject().put("productId", productId).put("type", type).put("title", title)
                    .put("description", title).put("price", "$" + dollars).put("price_currency_code", "USD")
                    .put("price_amount_micros", Math.round(Double.parseDouble(dollars) * 1000000)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
