/*
 * Checks the home screen under Robolectric by launching it twice, then clicking its camera, photo
 * and premium buttons and reading the intents its shadow records. The first camera tap happens
 * without the camera permission, so the test grants it and delivers a permission result before any
 * camera intent appears. Later taps find the permission granted, and each row of buttons is
 * matched by index to the category set its camera should receive.
 */
package com.km.santamoments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.km.inapppurchase.InAppPurchaseOptionScreen;
import com.km.santamoments.data.StickerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void launchCountsAndButtonsOpenTheirScreens() {
        // This first build only adds to the static launch count, so the build on the next line is
        // expected to bring it to 2.
        Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertEquals(2, HomeScreen.launchCount);
        ShadowActivity shadow = shadowOf(home);

        // Without the permission the camera waits for the user to grant it.
        home.findViewById(R.id.btn_camera_santa).performClick();
        // The click records the permission request as a started intent; it is kept so its answer
        // can be delivered to the screen below.
        Intent request = shadow.getNextStartedActivity();
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Nothing else was started, so the camera waits for the permission answer.
        assertNull(shadow.getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The extras carry the requested names and their grant results in matching arrays; the
        // granted answer should make the screen start the camera with the Santa categories.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        assertArrayEquals(StickerData.santaCategory, shadow.getNextStartedActivity().getStringArrayExtra("categories"));

        // Row i holds the camera and photo buttons of one theme; sets[i] is the category array
        // that row's camera should receive.
        int[][] buttons = {
                {R.id.btn_camera_santa, R.id.btn_photo_santa},
                {R.id.btn_camera_family, R.id.btn_photo_family},
                {R.id.btn_camera_decorations, R.id.btn_photo_decorations}};
        String[][] sets = {StickerData.santaCategory, StickerData.categoryNames, StickerData.decorationCategory};
        for (int i = 0; i < sets.length; i++) {
            // The permission is granted by now, so the camera intent is recorded straight away.
            home.findViewById(buttons[i][0]).performClick();
            Intent camera = shadow.getNextStartedActivity();
            assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
            assertArrayEquals(sets[i], camera.getStringArrayExtra("categories"));

            home.findViewById(buttons[i][1]).performClick();
            // Photo buttons start a pick for a result that accepts any image type.
            Intent pick = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            assertEquals("image/*", pick.getType());
        }

        // Premium opens the purchase screen for a result.
        home.findViewById(R.id.btn_premium).performClick();
        assertEquals(InAppPurchaseOptionScreen.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
