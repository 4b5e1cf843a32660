/*
 * Robolectric tests of the one-time purchase from HomeScreen's premium button through
 * InAppPurchaseOptionScreen and back, with the store stocked per test through BillingClient's
 * static helpers and purchase reports caught by a local HTTP server. The server's thread fills a
 * queue, so the tests wait on it with a timeout.
 */
package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.km.santamoments.HomeScreen;
import com.km.santamoments.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Product id the purchase screen's one-time button returns and the store is stocked with.
     */
    private static final String ONE_TIME = "santamoments.onetime01";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private HttpServer reportServer;

    @Before
    public void reportServerOnThisMachine() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read back for the report URL.
        reportServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reportServer.createContext("/report", exchange -> {
            // Each posted body is queued as text and answered with an empty JSON object.
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        reportServer.start();
        // Reports go to this address, named by a system property that the @After method clears.
        System.setProperty("santamoments.purchase.report.url",
                "http://127.0.0.1:" + reportServer.getAddress().getPort() + "/report");
        BillingClient.resetStore();
        // AsyncTasks run at once on the calling thread, so the report task starts inside the call
        // that queues it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        reportServer.stop(0);
        System.clearProperty("santamoments.purchase.report.url");
        ShadowPausedAsyncTask.reset();
    }

    /** From HomeScreen's premium button, through the purchase screen's Subscribe, back to HomeScreen. */
    private HomeScreen subscribeFromHome() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.btn_premium).performClick();
        // The intent HomeScreen started for a result, used to build the purchase screen and later
        // to match the result to its request.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        InAppPurchaseOptionScreen screen = Robolectric.buildActivity(InAppPurchaseOptionScreen.class, request).setup().get();
        // The button shows the store's price for the product.
        assertEquals(app.getString(R.string.iap_price_onetime, "€2.49"),
                ((Button) screen.findViewById(R.id.btn_iap_onetime)).getText().toString());
        screen.findViewById(R.id.btn_iap_onetime).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(ONE_TIME, shadow.getResultIntent().getStringExtra("purcaseType"));
        // Delivers the screen's result to HomeScreen's onActivityResult, which starts the purchase
        // flow.
        shadowOf(home).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        return home;
    }

    private JSONObject nextReport() throws Exception {
        String report = reports.poll(10, TimeUnit.SECONDS);
        assertTrue("no purchase report", report != null);
        return new JSONObject(report);
    }

    @Test
    public void cancelledFlowLeavesTheUserUnpaid() throws Exception {
        BillingClient.addProduct(new SkuDetails(ONE_TIME, BillingClient.SkuType.INAPP, "€2.49"));
        // No payment is prepared, so the flow ends as cancelled by the user.
        subscribeFromHome();
        assertFalse(PurchaseUtils.isInAppPurchased(app));
        JSONObject report = nextReport();
        assertEquals("FAIL", report.getString("RESULT"));
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, report.getInt("billingResponseCode"));
    }

    @Test
    public void paidFlowIsAcknowledgedReportedAndThenAlreadyOwned() throws Exception {
        BillingClient.addProduct(new SkuDetails(ONE_TIME, BillingClient.SkuType.INAPP, "€2.49"));
        Purchase purchase = new Purchase("GPA.1234", ONE_TIME, "token-1");
        BillingClient.payNextFlowWith(purchase);
        subscribeFromHome();
        assertTrue(PurchaseUtils.isInAppPurchased(app));
        assertTrue(purchase.isAcknowledged());
        JSONObject report = nextReport();
        assertEquals(ONE_TIME, report.getString("productId"));
        assertEquals("GPA.1234", report.getString("orderId"));
        assertEquals("SUCCESS", report.getString("RESULT"));
        // The report carries the launch number HomeScreen counted.
        assertEquals(HomeScreen.launchCount, report.getInt("launchNumber"));

        // The store now holds it: a second try says so and starts no flow.
        PurchaseUtils.setInAppPurchased(app, false);
        // Only the local flag was cleared; the store still owns the product, so this try shows the
        // already-purchased toast, sets the flag again and sends no report.
        subscribeFromHome();
        assertEquals(app.getString(R.string.already_purcahsed), ShadowToast.getTextOfLatestToast());
        assertTrue(PurchaseUtils.isInAppPurchased(app));
        assertNull(reports.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void priceFallsBackUntilTheStoreKnowsTheProduct() {
        // Built with no intent and no product in the store, so the fallback rate is shown.
        InAppPurchaseOptionScreen screen = Robolectric.buildActivity(InAppPurchaseOptionScreen.class).setup().get();
        assertEquals(app.getString(R.string.iap_price_onetime, app.getString(R.string.txt_iap_onetime_rate)),
                ((Button) screen.findViewById(R.id.btn_iap_onetime)).getText().toString());
        screen.findViewById(R.id.btn_iap_close).performClick();
        // Closing gives RESULT_CANCELED, which HomeScreen's onActivityResult ignores.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        assertEquals(app.getString(R.string.txt_iap_weekly_rate), PurchaseUtils.getProductPrice(app, "santamoments.subscription.weekly01"));
        // Known ids fall back to a string resource until a price is saved; unknown ids give null.
        assertNull(PurchaseUtils.getProductPrice(app, "unknown"));
        PurchaseUtils.savePreference(app, ONE_TIME, "€2.49");
        assertEquals("€2.49", PurchaseUtils.getProductPrice(app, ONE_TIME));
    }
}
