/*
 * Shows the purchase options screen and connects a BillingClient as soon as the screen is created.
 * Once setup reports back, it asks PurchaseUtils to fetch product details so the one-time button
 * can show a price. The screen does not start a purchase itself: the one-time button finishes the
 * activity with the product id as a result extra, and closing finishes it as cancelled.
 */
package com.km.inapppurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.santamoments.R;

import java.util.List;

public class InAppPurchaseOptionScreen extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Built in startBillingConnection with this activity as its purchase listener; loadSkuDetails
     * passes it on to PurchaseUtils.
     */
    private BillingClient billingClient;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }


    /**
     * Finishes with RESULT_CANCELED and an empty Intent, so the caller sees that no product was
     * chosen.
     */
    public void onClickInAppClose(View v) {
        Intent purcaseTye = new Intent();
        setResult(Activity.RESULT_CANCELED, purcaseTye);
        finish();
    }

    /**
     * Hands the choice back to the caller as RESULT_OK, with the one-time product id under the
     * extra key "purcaseType".
     */
    public void onClickSubscribeOneTime(View v) {

        Intent purcaseTye = new Intent();
        purcaseTye.putExtra("purcaseType", "santamoments.onetime01");
        setResult(Activity.RESULT_OK, purcaseTye);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchases);
        // The connection starts after the layout is set, because the price update it leads to
        // looks up a button in that layout.
        startBillingConnection();
    }

    private void loadSkuDetails() {
        PurchaseUtils.querySkuDetails(billingClient, InAppPurchaseOptionScreen.this, new SkuDetailsCallback() {
            @Override
            public void onComplete() {
                // onComplete fires after PurchaseUtils has stored the fetched prices, so the label
                // reads fresh values. It can fire twice, once for each product query.
                updatePriceLabel();
            }
        });
    }

    private void updatePriceLabel() {
        Button onetimeButton = findViewById(R.id.btn_iap_onetime);
        // getProductPrice prefers the price cached in preferences and falls back to a string
        // resource when none is cached.
        onetimeButton.setText(getString(R.string.iap_price_onetime, PurchaseUtils.getProductPrice(getBaseContext(), "santamoments.onetime01")));
    }

    public void startBillingConnection() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Runs for any setup result, not only OK. A failed query then only logs inside
                // PurchaseUtils, and the label keeps its layout text.
                loadSkuDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

}
