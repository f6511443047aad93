package com.rendavex.minimine.singletons;

/**
 * Told by InAppBillingManager how a crystal purchase ended.
 */
public interface IInAppBillingManager {
    void inAppBillingManagerDidPurchase(String productID);
    void inAppBillingManagerDidFailToPurchase();
}
