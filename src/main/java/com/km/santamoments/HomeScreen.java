/*
 * Launcher screen that counts launches, opens a billing connection and sends each button to its
 * next screen. A camera or photo button first picks a category set through categoriesOf and keeps
 * it in categories, which the later intents carry. The photo path runs through a picker,
 * onActivityResult, an ImageCopyTask and onCopied before StickerActivity opens. The premium path
 * opens InAppPurchaseOptionScreen, whose result starts a flow on billingClient, and the store's
 * answer comes back to onPurchasesUpdated.
 */
package com.km.santamoments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.inapppurchase.InAppPurchaseOptionScreen;
import com.km.inapppurchase.PurchaseUtils;
import com.km.santamoments.data.StickerData;
import com.km.santamoments.utils.AppPreferences;
import com.km.santamoments.utils.ImageCopyTask;

import java.io.File;
import java.util.List;

/**
 * The launcher screen: stickers on the camera or on a gallery photo, for one of the three
 * category sets, and the premium purchase.
 */
public class HomeScreen extends AppCompatActivity implements PurchasesUpdatedListener, ImageCopyTask.CopyListener {
    /**
     * Request codes that tell apart the answers reaching onRequestPermissionsResult and
     * onActivityResult, so the three must differ.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_PICK_IMAGE = 2;
    private static final int REQUEST_PURCHASE = 3;

    /**
     * How many times the app has been launched, this launch included.
     */
    public static int launchCount;

    /**
     * Set by each camera or photo click and read when the camera opens or the copy finishes, so
     * those screens get the latest button's set; santaCategory until a click.
     */
    private String[] categories = StickerData.santaCategory;
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Stored count plus one, written back at once: a stored 4 makes this launch 5 and stores
        // 5.
        launchCount = AppPreferences.getLaunchCount(this) + 1;
        AppPreferences.setLaunchCount(this, launchCount);

        // setListener(this) is what routes every purchase result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Family buttons map to categoryNames, decoration buttons to decorationCategory, and any other
     * id, the Santa buttons included, to santaCategory.
     */
    private String[] categoriesOf(View button) {
        int id = button.getId();
        if (id == R.id.btn_camera_family || id == R.id.btn_photo_family) {
            return StickerData.categoryNames;
        } else if (id == R.id.btn_camera_decorations || id == R.id.btn_photo_decorations) {
            return StickerData.decorationCategory;
        }
        return StickerData.santaCategory;
    }

    public void onCameraClick(View v) {
        categories = categoriesOf(v);
        // With permission already granted the camera opens now; otherwise the answer continues in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    private void openCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("categories", categories);
        startActivity(intent);
    }

    public void onPhotoClick(View v) {
        categories = categoriesOf(v);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, REQUEST_PICK_IMAGE);
    }

    public void onPremiumClick(View v) {
        startActivityForResult(new Intent(this, InAppPurchaseOptionScreen.class), REQUEST_PURCHASE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted; an empty answer or a refusal
        // opens nothing.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or purchase screen, or a result without an intent, ends here for both
        // request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE && data.getData() != null) {
            // The picked picture is copied in the background with this activity as listener, so
            // onCopied runs when the copy ends.
            new ImageCopyTask(this, data.getData(), this).execute();
        } else if (requestCode == REQUEST_PURCHASE) {
            // The product id comes back under the extra key purcaseType; the flow's outcome
            // arrives later in onPurchasesUpdated, not here.
            PurchaseUtils.launchPurchaseFlow(billingClient, this, data.getStringExtra("purcaseType"), acknowledgeListener);
        }
    }

    @Override
    public void onCopied(Uri photoUri, File file, boolean status) {
        if (!status) {
            Toast.makeText(this, R.string.loading_fail_message, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, StickerActivity.class);
        // The editor gets the copy's absolute path, not the picked Uri, along with the set chosen
        // by the click.
        intent.putExtra("imguri", file.getAbsolutePath());
        intent.putExtra("categories", categories);
        startActivity(intent);
    }

    private final AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // Only an OK answer with a non-null list counts; a cancel or an error leaves the purchased
        // flag untouched.
        boolean success = responseCode == BillingClient.BillingResponseCode.OK && purchases != null;
        if (success) {
            PurchaseUtils.processPurchases(billingClient, purchases, acknowledgeListener);
            PurchaseUtils.setInAppPurchased(this, true);
        }
        // Runs on every update, success or not, so cancelled and failed flows are reported too.
        new PurchaseUtils.PurchaseReportTask(this, responseCode, responseCode, success).execute();
    }
}
