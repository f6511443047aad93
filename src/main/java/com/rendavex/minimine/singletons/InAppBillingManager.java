package com.rendavex.minimine.singletons;

import android.app.Activity;
import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sells the crystal products through Google Play's billing service. The BillingProcessor is made
 * in the constructor and never replaced, so it exists even when billing is unsupported.
 */
public class InAppBillingManager implements BillingProcessor.IBillingHandler {

    // MARK: - Constants

    /**
     * The publisher's Play licence key is not in these sources, so this stands in its place. It is
     * not a key: the library's signature check refuses every purchase until the real key replaces
     * it. It must not be empty, because the library skips the check for an empty key.
     */
    private static final String LICENSE_KEY_PLACEHOLDER = "PLACEHOLDER_NOT_A_PLAY_LICENSE_KEY";

    /**
     * Consumable products in display order. Product i grants ABManager.crystalsAmount(i).
     */
    private static final String[] ProductIds = {"crystals_1", "crystals_2", "crystals_3", "crystals_4"};

    // MARK: - Instance variables

    private Context context;
    private IInAppBillingManager listener;
    private BillingProcessor billingProcessor;
    private List<SkuDetails> products = new ArrayList<>();

    // MARK: - Constructor

    /**
     * The processor binds to the billing service at once. onBillingInitialized follows once it is
     * connected.
     */
    public InAppBillingManager(Context context, IInAppBillingManager listener) {
        this.context = context;
        this.listener = listener;
        billingProcessor = new BillingProcessor(context, LICENSE_KEY_PLACEHOLDER, this);
    }

    // MARK: - Public methods

    public static int crystalsForProductId(String productId) {
        int index = Arrays.asList(ProductIds).indexOf(productId);
        // An unknown product grants nothing.
        return index >= 0 ? ABManager.crystalsAmount(index) : 0;
    }

    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    /**
     * Asks the package manager, so it answers correctly right after construction.
     */
    public boolean inAppBillingNotSupported() {
        return !BillingProcessor.isIabServiceAvailable(context);
    }

    /**
     * Zero until the listing details have loaded.
     */
    public int getNumberOfProducts() {
        return products.size();
    }

    public SkuDetails getProduct(int i) {
        return products.get(i);
    }

    public void purchase(Activity activity, String productId) {
        billingProcessor.purchase(activity, productId);
    }

    public void destroy() {
        billingProcessor.release();
    }

    // MARK: - BillingProcessor.IBillingHandler

    /**
     * Crystals are consumable, so each purchase is consumed before it is credited. The library
     * calls this only for purchases that pass its signature check.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        billingProcessor.consumePurchase(productId);
        listener.inAppBillingManagerDidPurchase(productId);
    }

    /**
     * Nothing to restore: consumed products are not owned afterwards.
     */
    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        listener.inAppBillingManagerDidFailToPurchase();
    }

    /**
     * The service returns the details in any order, so they are put back into ProductIds order.
     * A product the service does not know is left out. The library returns null on failure.
     */
    @Override
    public void onBillingInitialized() {
        List<SkuDetails> details = billingProcessor.getPurchaseListingDetails(new ArrayList<>(Arrays.asList(ProductIds)));
        if (details == null) {
            return;
        }

        List<SkuDetails> sortedProducts = new ArrayList<>();
        for (String productId : ProductIds) {
            for (SkuDetails skuDetails : details) {
                if (productId.equals(skuDetails.productId)) {
                    sortedProducts.add(skuDetails);
                }
            }
        }
        products = sortedProducts;
    }
}
