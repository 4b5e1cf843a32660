// Stand-in for Google Play Billing (2.x/3.x API), which is not served to this build: it holds only
// the members the app calls. It connects, knows no product, holds no purchase and a billing flow
// comes back unpaid; only a test's own call to BillingClient's store methods changes that.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return "";
    }
}
