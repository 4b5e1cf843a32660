/*
 * Wraps the Play Billing calls the app uses: fetching product details and caching their prices,
 * checking what the user already owns, acknowledging purchases, starting a purchase, and reporting
 * purchase results to a server. State is shared through static fields and the "launch_prefs"
 * preferences file. querySkuDetails fills skuDetailsMap and the cached prices, launchPurchaseFlow
 * records the chosen productId, processPurchases derives orderId from it, and PurchaseReportTask
 * sends all of these. Owned status is kept as the "inapppurchase" flag plus a reward expiry time
 * read by hasPremiumAccess.
 */
package com.km.inapppurchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.km.santamoments.HomeScreen;
import com.km.santamoments.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PurchaseUtils {

    /**
     * Product the current purchase is for. It is set by launchPurchaseFlow, used by
     * processPurchases to pick order ids, and sent by PurchaseReportTask.
     */
    public static String productId;
    /**
     * Comma-joined order ids of the purchases that match productId, written by processPurchases;
     * null when none match.
     */
    private static String orderId;
    /**
     * Added to the report only when non-null.
     */
    public static String developerPayload;

    /**
     * Maps each product id to its SkuDetails. Every querySkuDetails call replaces it with a new
     * map, which both of that call's callbacks fill; it is null until the first call.
     */
    private static HashMap<String, SkuDetails> skuDetailsMap;

    private static final ArrayList<String> SUBSCRIPTION_1_6_MONTH_RESTRICTED_COUNTRIES = new ArrayList<String>(Arrays.asList("IN"));
    private static final ArrayList<String> SUBSCRIPTION_1_8_MONTH_RESTRICTED_COUNTRIES = new ArrayList<String>(Arrays.asList("MXXX"));

    /**
     * Posts the JSON request and parses the whole response body as JSON. The network call blocks,
     * so it is reached through PurchaseReportTask.doInBackground. Any failure, including a body
     * that is not JSON, returns null.
     */
    private static JSONObject sendPurchaseReport(final JSONObject reqObj) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            StringEntity requestEntity = new StringEntity(reqObj.toString());
            // The report server's address is a setting; runs and tests point it at this machine.
            HttpPost postRequest = new HttpPost(System.getProperty("santamoments.purchase.report.url",
                    "https://server.example//adserver/api/2/inapppurcase"));
            postRequest.setEntity(requestEntity);
            postRequest.setHeader("Accept", "application/json");
            postRequest.setHeader("Content-type", "application/json");
            HttpResponse response = httpClient.execute(postRequest);
            JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity()));
            return obj;
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * Builds a purchase report from the static fields plus the constructor's codes, and sends it
     * off the main thread. Like any AsyncTask, an instance can be executed only once.
     */
    public static class PurchaseReportTask extends AsyncTask<Void, Void, JSONObject> {

        private final int purchaseResponseCode;
        private final int billingResponseCode;
        private final boolean success;
        private final Context context;

        public PurchaseReportTask(Context contex, final int purchaseResponseCode, final int billingResponseCode,
                                  final boolean success) {
            this.purchaseResponseCode = purchaseResponseCode;
            this.billingResponseCode = billingResponseCode;
            this.success = success;
            this.context = contex;
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            try {
                org.json.JSONObject reqObj = new org.json.JSONObject();

                if (productId != null) {
                    reqObj.put("productId", productId);
                }

                if (orderId != null) {
                    reqObj.put("orderId", orderId);
                    // The order id is also persisted, so it outlives the static field, which the
                    // next processPurchases call overwrites.
                    saveOrderId(context, orderId);
                }

                if (developerPayload != null) {
                    reqObj.put("developerPayload", developerPayload);
                }

                // success becomes the RESULT field as "SUCCESS" or "FAIL"; the two codes are sent
                // exactly as given.
                reqObj.put("RESULT", success ? "SUCCESS" : "FAIL");
                reqObj.put("purchaseResponseCode", purchaseResponseCode);
                reqObj.put("billingResponseCode", billingResponseCode);
                // launchCount is read from HomeScreen when the report is built, not when the task
                // was created.
                reqObj.put("launchNumber", HomeScreen.launchCount);

                return sendPurchaseReport(reqObj);
            } catch (Throwable t) {
            }

            // Reached only when building or sending the request threw; sendPurchaseReport returns
            // null on its own failures as well.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            String str = "Server response: " + response;
        }
    }

    /**
     * Acknowledges only purchases that are in the PURCHASED state and not yet acknowledged.
     * Pending purchases are left alone, and a purchase whose object already shows it as
     * acknowledged sends nothing again. The outcome arrives later at acknowledgeListener.
     */
    private static void acknowledgePurchase(BillingClient billingClient, Purchase purchase, AcknowledgePurchaseResponseListener acknowledgeListener) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken());
            billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams.build(),
                    acknowledgeListener);
        }
    }

    /**
     * Returns the price cached under the product id, as saved by savePreference from
     * SkuDetails.getPrice. Without a cached value, the three known ids fall back to a string
     * resource; any other id yields null.
     */
    public static String getProductPrice(Context context, String productId) {
        SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        String productPrice = prefs.getString(productId, null);
        if (productPrice == null) {
            int id = 0;
            if (productId.equals("santamoments.onetime01")) {
                id = R.string.txt_iap_onetime_rate;
            } else if (productId.equals("santamoments.subscription.weekly01")) {
                id = R.string.txt_iap_weekly_rate;
            } else if (productId.equals("santamoments.subscription.monthly01")) {
                id = R.string.txt_iap_yearly_rate;
            } else {
                // productPrice is still null here, so an unknown id returns null.
                return productPrice;
            }
            productPrice = context.getString(id);
        }

        return productPrice;
    }

    /**
     * Starts two async detail queries: one for the one-time product as an in-app item and one for
     * the two subscriptions. The map is replaced before either query is sent, so stale entries
     * from earlier calls are dropped. Each query that returns OK with a list stores every product
     * and its price and then calls callback.onComplete, so the callback can run zero, one or two
     * times.
     */
    public static void querySkuDetails(BillingClient billingClient, Context context, SkuDetailsCallback callback) {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add("santamoments.onetime01");
        skuDetailsMap = new HashMap<String, SkuDetails>();

        SkuDetailsParams.Builder skuDetailsParams =
                SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult == null) {
                            Log.wtf("KM", "onSkuDetailsResponse: null BillingResult");
                            return;
                        }

                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.OK:
                                if (skuDetailsList != null) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        // Both stores are updated: the in-memory map is used to
                                        // launch the flow, and the persisted price lets
                                        // getProductPrice show labels across launches.
                                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);

                                        savePreference(context, skuDetails.getSku(), skuDetails.getPrice());
                                    }

                                    // Runs once the whole list is stored. It does not run on an
                                    // error code or a null list.
                                    callback.onComplete();
                                }
                                break;
                            // Error codes are only logged. The callback is not run, so callers
                            // keep whatever price they already showed.
                            case BillingClient.BillingResponseCode.ERROR:
                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                Log.e("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                Log.i("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            default:
                                Log.wtf("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        }
                    }
                });

        // The second query fills the same map and uses the same callback; its response may arrive
        // before or after the first.
        skuList = new ArrayList<String>();
        skuList.add("santamoments.subscription.weekly01");
        skuList.add("santamoments.subscription.monthly01");
        skuDetailsParams =
                SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult == null) {
                            Log.wtf("KM", "onSkuDetailsResponse: null BillingResult");
                            return;
                        }

                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.OK:
                                if (skuDetailsList != null) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);

                                        savePreference(context, skuDetails.getSku(), skuDetails.getPrice());
                                    }

                                    callback.onComplete();
                                }
                                break;
                            case BillingClient.BillingResponseCode.ERROR:
                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                Log.e("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                Log.i("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            default:
                                Log.wtf("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        }
                    }
                });
    }

    /**
     * Grants premium access if the purchase flag is set, or if a reward expiry time stored under
     * "rewardvideo" is still in the future. With no stored expiry, the default 0 minus the current
     * time is negative, so that path gives false.
     */
    public static boolean hasPremiumAccess(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);

        if (prefs.getBoolean("inapppurchase", false)) {
            return true;
        }

        // for reward video subscription
        long rewardVideoExpiryAt = prefs.getLong("rewardvideo", 0);
        if (rewardVideoExpiryAt - System.currentTimeMillis() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Reads only the purchase flag and ignores any reward expiry.
     */
    public static boolean isInAppPurchased(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("inapppurchase", false);
    }

    /**
     * Checks ownership synchronously: subscriptions first, then in-app items, returning true on
     * the first owned product among the three known ids. Each non-null list goes to
     * processPurchases before it is scanned, so every purchase in it is acknowledged even when the
     * scan returns early. Order ids are saved one after another, so the last one saved before
     * returning is what remains.
     */
    public static boolean queryPurchases(BillingClient billingClient, Activity activity, AcknowledgePurchaseResponseListener acknowledgeListener) {
        try {
            // A client that is not ready is only logged; the queries still run.
            boolean isOk = billingClient.isReady();
            if (!isOk) {
                Log.e("KM", "queryPurchases: BillingClient is not ready");
            }
            Purchase.PurchasesResult queryAlreadyPurchasesResult =
                    billingClient.queryPurchases(BillingClient.SkuType.SUBS);

            if (queryAlreadyPurchasesResult == null) {
                Log.i("KM", "queryPurchases: null purchase result");
                // A null result still goes through processPurchases, which does nothing for a null
                // list.
                processPurchases(billingClient, null, acknowledgeListener);
            } else {
                List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
                if (alreadyPurchases != null) {
                    processPurchases(billingClient, alreadyPurchases, acknowledgeListener);

                    for (Purchase p : alreadyPurchases) {
                        String id = p.getOrderId();
                        if (id != null) {
                            saveOrderId(activity, id);
                        }

                        String productId = p.getSku();
                        // ignoring one_time purchase for subscription
                        if ("santamoments.subscription.weekly01".equalsIgnoreCase(productId) || "santamoments.subscription.monthly01".equalsIgnoreCase(productId)) {
                            // A matching subscription returns before the in-app query is made.
                            return true;
                        }
                    }

                } else {
                    Log.i("KM", "queryPurchases: null purchase list");
                    processPurchases(billingClient, null, acknowledgeListener);
                }
            }

            // Reached only when no known subscription is owned.
            queryAlreadyPurchasesResult =
                    billingClient.queryPurchases(BillingClient.SkuType.INAPP);

            if (queryAlreadyPurchasesResult == null) {
                Log.i("KM", "queryPurchases: null purchase result");
                processPurchases(billingClient, null, acknowledgeListener);
            } else {
                List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
                if (alreadyPurchases != null) {
                    processPurchases(billingClient, alreadyPurchases, acknowledgeListener);

                    for (Purchase p : alreadyPurchases) {
                        String id = p.getOrderId();
                        if (id != null) {
                            saveOrderId(activity, id);
                        }

                        String productId = p.getSku();
                        // Only the one-time id counts here; other in-app products are acknowledged
                        // but do not grant ownership.
                        if ("santamoments.onetime01".equalsIgnoreCase(productId)) {
                            return true;
                        }
                    }

                } else {
                    Log.i("KM", "queryPurchases: null purchase list");
                    processPurchases(billingClient, null, acknowledgeListener);
                }
            }
        } catch (Throwable ignored) {
        }

        // Also reached through the catch when either query throws, so any exception reports the
        // user as not owning anything.
        return false;
    }

    /**
     * Always returns false, so processPurchases never stops here.
     */
    private static boolean shouldSkipPurchases(List<Purchase> purchases) {
        return false;
    }

    /**
     * Counts acknowledged and unacknowledged purchases. processPurchases calls it only inside its
     * null check, so it never receives a null list.
     */
    private static void logAcknowledgementStatus(List<Purchase> purchases) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchases) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }

        String str = "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no;
    }

    /**
     * Writes the flag read by hasPremiumAccess and isInAppPurchased. commit writes synchronously,
     * and any failure is swallowed, leaving the stored flag unchanged.
     */
    public static void setInAppPurchased(Context context, boolean flag) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("inapppurchase", flag);
            editor.commit();
        } catch (Throwable t) {
        }
    }

    /**
     * Acknowledges each purchase, then sets orderId to the order ids of the purchases whose
     * product equals productId, comma-joined in list order. For example, two matching purchases
     * with order ids A and B give "A,B"; if productId is null or nothing matches, orderId becomes
     * null. A null list changes nothing, not even orderId.
     */
    public static void processPurchases(BillingClient billingClient, List<Purchase> purchases, AcknowledgePurchaseResponseListener acknowledgeListener) {
        if (purchases != null) {
            String str = "processPurchases: " + purchases.size() +
                    " purchase(s)";
        }

        if (shouldSkipPurchases(purchases)) {
            return;
        }

        if (purchases != null) {
            // productId is read once, so the whole loop compares against the same value.
            String myProductId = productId;
            String myOrder = null;
            for (Purchase purchase : purchases) {
                acknowledgePurchase(billingClient, purchase, acknowledgeListener);
                if (purchase.getSku().equals(myProductId)) {
                    // isEmpty covers both the first match and an earlier empty order id, so the
                    // joined string never starts with a comma.
                    if (TextUtils.isEmpty(myOrder)) {
                        myOrder = purchase.getOrderId();
                    } else {
                        myOrder = myOrder + "," + purchase.getOrderId();
                    }
                }
            }

            // update global order id with this
            Log.e("KM", "productId:" + myProductId + ",orderId:" + myOrder);
            // Overwrites the previous value even with null, so PurchaseReportTask sends only the
            // latest matches.
            orderId = myOrder;

            // for logging purpose
            logAcknowledgementStatus(purchases);
        }
    }


    /**
     * Keeps a single order id under "orderid"; each call replaces the previous one, and failures
     * are swallowed.
     */
    public static void saveOrderId(Context context, String orderId) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("orderid", orderId);
            editor.commit();
        } catch (Throwable t) {
        }
    }

    /**
     * Stores a string under the given key. querySkuDetails and launchPurchaseFlow use product ids
     * as keys, so getProductPrice can read the prices back. Failures are swallowed.
     */
    public static void savePreference(Context context, String name, String value) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(name, value);
            editor.commit();
        } catch (Throwable t) {
        }
    }

    /**
     * Starts a purchase of what, unless the user already owns a known product; in that case it
     * sets the purchase flag, shows a toast and returns. Only the three known ids go further, and
     * any other id does nothing. The outcome goes to the purchases listener set on billingClient
     * rather than being returned here.
     */
    public static void launchPurchaseFlow(BillingClient billingClient, Activity activity, String what, AcknowledgePurchaseResponseListener acknowledgeListener) {
        // This check also acknowledges owned purchases through queryPurchases, and it runs before
        // any flow is shown.
        if (queryPurchases(billingClient, activity, acknowledgeListener)) {
            setInAppPurchased(activity, true);
            Toast.makeText(activity, activity.getString(R.string.already_purcahsed), Toast.LENGTH_LONG).show();
            return;
        }

        if ("santamoments.subscription.weekly01".equals(what) || "santamoments.subscription.monthly01".equals(what) || "santamoments.onetime01".equals(what)) {
            // Recorded before the flow starts, so processPurchases and the report can match the
            // result to this product.
            productId = what;

            // Uses the details cached by querySkuDetails when present; otherwise it first fetches
            // details for this one product.
            if (skuDetailsMap != null && skuDetailsMap.size() > 0 && skuDetailsMap.get(what) != null) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsMap.get(what))
                        .build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            } else {
                SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add(what);
                // The query type must match the kind of product: SUBS for the two subscriptions,
                // INAPP for the one-time product.
                if ("santamoments.subscription.weekly01".equals(what) || "santamoments.subscription.monthly01".equals(what)) {
                    skuDetailsParams
                            .setSkusList(skuList)
                            .setType(BillingClient.SkuType.SUBS);
                } else if ("santamoments.onetime01".equals(what)) {
                    skuDetailsParams
                            .setSkusList(skuList)
                            .setType(BillingClient.SkuType.INAPP);
                }
                billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (billingResult == null) {
                                    return;
                                }

                                int responseCode = billingResult.getResponseCode();
                                String debugMessage = billingResult.getDebugMessage();
                                switch (responseCode) {
                                    case BillingClient.BillingResponseCode.OK:
                                        if (skuDetailsList != null) {
                                            for (SkuDetails skuDetails : skuDetailsList) {

                                                // Only the requested product launches the flow, and
                                                // the return right after the launch means it cannot
                                                // start twice. Its price is cached along the way.
                                                if (skuDetails.getSku().equals(what)) {
                                                    savePreference(activity, skuDetails.getSku(), skuDetails.getPrice());
                                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                            .setSkuDetails(skuDetails)
                                                            .build();
                                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                                    return;
                                                }
                                            }
                                        }
                                        // An OK response that lacks the requested product ends
                                        // here with no flow and no message.
                                        break;
                                    // Error and cancel responses likewise start no flow.
                                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                    case BillingClient.BillingResponseCode.ERROR:
                                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                        String str = "onSkuDetailsResponse: " + responseCode + " " + debugMessage;
                                        break;
                                    case BillingClient.BillingResponseCode.USER_CANCELED:
                                        String str2 = "onSkuDetailsResponse: " + responseCode + " " + debugMessage;
                                        break;
                                    default:
                                        String str3 = "onSkuDetailsResponse: " + responseCode + " " + debugMessage;
                                }
                            }
                        });
            }
        }

    }
}
