// Stand-in for Google Play Billing (2.x/3.x API), which is not served to this build: it holds only
// the members the app calls. It connects, knows no product, holds no purchase and a billing flow
// comes back unpaid; only a test's own call to BillingClient's store methods changes that.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
