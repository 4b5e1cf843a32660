// Stand-in for Google Play Billing (2.x/3.x API), which is not served to this build: it holds only
// the members the app calls. It connects, knows no product, holds no purchase and a billing flow
// comes back unpaid; only a test's own call to BillingClient's store methods changes that.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    public SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}
