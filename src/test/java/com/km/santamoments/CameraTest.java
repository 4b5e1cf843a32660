/*
 * Robolectric tests of the camera screen opened from HomeScreen's Santa camera button, on a device
 * with a back camera and a front one. openCamera walks the real path: it clicks the button, builds
 * CameraActivity from the started intent and fires the surface callbacks by hand, since the fake
 * holder makes no surface. The tests then drive buttons and feed preview frames through the Camera
 * shadow. One test swaps in a shadow whose front camera fails to open; another checks the NV21
 * conversion on a tiny frame.
 */
package com.km.santamoments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.km.santamoments.data.StickerData;
import com.km.santamoments.utils.ImageUtils;
import com.km.santamoments.view.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    @Before
    public void twoCameras() {
        // Back camera as id 0 and front as id 1; these are the ids getLastOpenedCameraId is
        // checked against.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // With CAMERA granted, HomeScreen opens the camera screen directly instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    /** An NV21 frame of one colour. */
    private static byte[] frame(int width, int height, int y, int u, int v) {
        // NV21 holds width times height luma bytes and half as many chroma bytes: 640 by 480 gives
        // 307200 plus 153600, 460800 in all.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) y);
        // Each chroma pair is V then U, the order convertYuvToArgb reads.
        for (int i = width * height; i < frame.length; i += 2) {
            frame[i] = (byte) v;
            frame[i + 1] = (byte) u;
        }
        return frame;
    }

    /** Opens the camera screen from HomeScreen's Santa camera button, with its surface up. */
    private CameraActivity openCamera() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.btn_camera_santa).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        SurfaceView surface = camera.findViewById(R.id.camerapreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder();
        // The registered callbacks are told by hand that the surface exists and then that it
        // changed.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, surface.getWidth(), surface.getHeight());
        Host.wait(50);
        return camera;
    }

    private static Camera device(CameraActivity camera) {
        // The activity's open camera, read from its private field named camera.
        return ReflectionHelpers.getField(camera, "camera");
    }

    @Test
    public void doneMergesTheFrameWithTheStickerThenSavesAndShares() throws Exception {
        CameraActivity camera = openCamera();
        Camera device = device(camera);
        // A 640-wide preview, the size of the frame fed below.
        assertEquals(640, device.getParameters().getPreviewSize().width);

        camera.findViewById(R.id.button_done).performClick();
        // Done with no sticker only shows this toast.
        assertEquals(camera.getString(R.string.please_add_some_sticker), ShadowToast.getTextOfLatestToast());

        // A red frame arrives, then the user adds a sticker and taps Done.
        shadowOf(device).invokePreviewCallback(frame(640, 480, 82, 90, 240));
        // The frame just fed, Y 82, U 90, V 240, converts to RGB (255, 1, 0): y is 1.164 × 66 ≈
        // 76.8, red 76.8 + 1.596 × 112 clamps to 255, green ≈ 0.6 rounds to 1, blue ≈ 0.1 rounds
        // to 0.
        camera.findViewById(R.id.button_stickers).performClick();
        Host.tapSticker(camera, 0);
        StickerView canvas = camera.findViewById(R.id.stickerView);
        camera.findViewById(R.id.button_done).performClick();
        Host.wait(50);

        // After Done the merged picture shows in the preview layout and SharingActivity starts
        // with its saved Uri.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_preview).getVisibility());
        Intent sharing = shadowOf(camera).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), sharing.getComponent().getClassName());
        assertTrue(sharing.getBooleanExtra("isCameraActivity", false));
        assertArrayEquals(StickerData.santaCategory, sharing.getStringArrayExtra("categories"));
        Bitmap saved = Host.read(camera.getContentResolver(), sharing.getData());
        // A corner pixel keeps the frame's colour, while the canvas centre is expected to show
        // santaStickers[0].
        Host.assertColor("frame", Color.RED, saved.getPixel(10, 10));
        Host.assertColor("sticker", Host.colorOf(camera.getResources(), StickerData.santaStickers[0]),
                saved.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
    }

    @Test
    public void promptZoomSwitchAndBack() {
        CameraActivity camera = openCamera();
        View prompt = camera.findViewById(R.id.layout_getstarted);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        camera.findViewById(R.id.button_getstarted).performClick();
        assertEquals(View.INVISIBLE, prompt.getVisibility());

        // The zoom stays within 0..max.
        Camera device = device(camera);
        Camera.Parameters parameters = device.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "1");
        device.setParameters(parameters);
        // With max-zoom 1, two zoom-ins stop at 1 and two zoom-outs stop at 0, so each step stays
        // within 0 to 1.
        int[] expected = {1, 1, 0, 0};
        int[] buttons = {R.id.button_zoom_in, R.id.button_zoom_in, R.id.button_zoom_out, R.id.button_zoom_out};
        for (int i = 0; i < buttons.length; i++) {
            camera.findViewById(buttons[i]).performClick();
            assertEquals(expected[i], device.getParameters().getZoom());
        }

        View switchButton = camera.findViewById(R.id.button_camera_switch);
        assertEquals(View.VISIBLE, switchButton.getVisibility());
        switchButton.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Back closes the open sticker panel first, then leaves.
        View panel = camera.findViewById(R.id.layout_sticker_selection_container);
        // The sticker panel is open here, so the first Back only closes it.
        assertTrue(panel.isShown());
        camera.onBackPressed();
        assertFalse(panel.isShown());
        assertFalse(camera.isFinishing());
        camera.onBackPressed();
        assertTrue(camera.isFinishing());

        // The prompt stays away on the next visit.
        ActivityController<CameraActivity> again = Robolectric.buildActivity(CameraActivity.class).setup();
        assertEquals(View.INVISIBLE, again.get().findViewById(R.id.layout_getstarted).getVisibility());
    }

    /** A device whose front camera another app holds, and whose cameras refuse calls once released. */
    @Implements(Camera.class)
    public static class BusyFrontCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Opening the front camera fails, as if another app held it.
            if (cameraId == 1) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            // Reading parameters from a released camera throws, so the zoom clicks in the test
            // crash if they reach a camera the activity has let go.
            if (isReleased()) {
                throw new RuntimeException("Method called after release()");
            }
            return super.getParameters();
        }
    }

    @Test
    @Config(shadows = BusyFrontCamera.class)
    public void zoomAfterASwitchToABusyCameraDoesNotCrash() {
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.button_camera_switch).performClick();
        camera.findViewById(R.id.button_zoom_in).performClick();
        camera.findViewById(R.id.button_zoom_out).performClick();
        // A second switch goes back to the free camera.
        camera.findViewById(R.id.button_camera_switch).performClick();
        // The second switch reopens the back camera, id 0, and the activity holds it unreleased.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(shadowOf(device(camera)).isReleased());
    }

    @Test
    public void nv21FrameBecomesItsColours() {
        // Two columns of red, two of green: each 2x2 block shares one V,U pair.
        byte[] frame = {82, 82, (byte) 145, (byte) 145, 82, 82, (byte) 145, (byte) 145,
                (byte) 240, 90, 34, 54};
        int[] argb = new int[8];
        // Width 4, height 2: eight Y bytes, then one V,U pair per two columns, shared by both
        // rows. Y 145, V 54, U 34 gives y ≈ 150.2 and RGB (32, 247, 0); the first columns match
        // the red frame above.
        ImageUtils.convertYuvToArgb(argb, frame, 4, 2);
        for (int i = 0; i < argb.length; i++) {
            // Pixels 0, 1, 4 and 5 lie in the first two columns and are red; 2, 3, 6 and 7 are
            // green.
            Host.assertColor("pixel " + i, i % 4 < 2 ? Color.RED : Color.GREEN, argb[i]);
        }
    }
}
