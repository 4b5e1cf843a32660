package com.km.inapppurchase;

/**
 * Told by PurchaseUtils.querySkuDetails once the store has answered with its products and their
 * prices are saved.
 */
public interface SkuDetailsCallback {
    void onComplete();
}
