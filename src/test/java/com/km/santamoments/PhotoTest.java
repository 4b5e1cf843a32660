/*
 * Runs the photo paths end to end: a gallery pick copied into app storage and opened in the
 * sticker editor, saving with and without a sticker, and sharing the result. It also covers an
 * unreadable pick, when the watermark is drawn under different premium and reward states, and how
 * the share screen follows installed apps and its caller. AsyncTasks run through an inline
 * executor that is set before each test and reset after it, and Host.wait lets the main thread
 * deliver their results. Colours are compared with Host.assertColor's tolerance, because JPEG
 * encoding shifts them slightly.
 */
package com.km.santamoments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.view.View;

import com.km.inapppurchase.PurchaseUtils;
import com.km.santamoments.data.StickerData;
import com.km.santamoments.utils.AppStorage;
import com.km.santamoments.utils.SaveImageTask;
import com.km.santamoments.view.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    /**
     * Colour expected at the watermark's place in a saved picture whenever the watermark is drawn.
     */
    private static final int WATERMARK = 0xFFFFD700;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void tasksRunInline() {
        // Task background work runs directly in the calling thread instead of an executor pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void reset() {
        // Restores the default executor so the override does not carry over into other tests.
        ShadowPausedAsyncTask.reset();
    }

    /** The colour in the middle of the watermark's place at the bottom right. */
    private static int watermarkPlace(Bitmap picture) {
        // Samples x = width − 5 − width/16 and y = height − 12; for a 400×300 picture that is
        // (370, 288).
        return picture.getPixel(picture.getWidth() - 5 - picture.getWidth() / 16, picture.getHeight() - 12);
    }

    @Test
    public void pickCopyEditSaveAndShare() throws Exception {
        // A 1200×800 blue picture, so its aspect ratio is 3:2.
        Uri picked = Host.galleryPicture(resolver, 1200, 800, Color.BLUE);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Starts the decorations gallery pick; the result below answers it with the inserted
        // picture.
        home.findViewById(R.id.btn_photo_decorations).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        // Gives the copy of the picked picture time to finish before the editor intent is read.
        Host.wait(50);

        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), edit.getComponent().getClassName());
        assertArrayEquals(StickerData.decorationCategory, edit.getStringArrayExtra("categories"));
        // The editor receives a path inside app storage, not the gallery uri, so it works on a
        // copy.
        assertTrue(edit.getStringExtra("imguri").startsWith(AppStorage.get(app).path));

        StickerActivity editor = Robolectric.buildActivity(StickerActivity.class, edit).setup().get();
        Host.wait(50);
        // Saving with no sticker is refused with a toast.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.please_add_some_sticker), ShadowToast.getTextOfLatestToast());
        Host.tapSticker(editor, 0);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // The save runs as a task; the wait delivers its result, which shows the toast and starts
        // sharing.
        Host.wait(50);
        assertEquals(app.getString(R.string.photo_saved_to_gallery), ShadowToast.getTextOfLatestToast());

        // The saved picture: the photo fitted to the canvas width, the sticker, the watermark.
        Intent share = shadowOf(editor).getNextStartedActivity();
        StickerView canvas = editor.findViewById(R.id.stickerView);
        Bitmap saved = Host.read(resolver, share.getData());
        // The photo is scaled to the canvas width.
        assertEquals(canvas.getWidth(), saved.getWidth());
        // The 3:2 picture keeps its ratio, so a 480-wide canvas gives a 320-high picture; one
        // pixel is allowed for rounding.
        assertEquals(canvas.getWidth() * 2 / 3, saved.getHeight(), 1);
        Host.assertColor("photo", Color.BLUE, saved.getPixel(5, 5));
        // The tapped sticker sits at the canvas centre; the y is clamped to 20 px above the saved
        // bottom in case the canvas is taller than the saved picture.
        Host.assertColor("sticker", Host.colorOf(app.getResources(), StickerData.generalStickers[0]),
                saved.getPixel(canvas.getWidth() / 2, Math.min(canvas.getHeight() / 2, saved.getHeight() - 20)));
        Host.assertColor("watermark", WATERMARK, watermarkPlace(saved));
        // The media store row records where the picture was saved, which must be under DCIM/
        // followed by the app name.
        try (Cursor row = resolver.query(share.getData(), new String[]{MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            row.moveToFirst();
            assertTrue(row.getString(0).startsWith("DCIM/" + app.getString(R.string.app_name)));
        }

        // The share intent opened as SharingActivity should show the saved bitmap.
        SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, share).setup().get();
        ImageView shown = sharing.findViewById(R.id.drawingView);
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
        sharing.findViewById(R.id.imgView_share).performClick();
        Intent sent = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(share.getData(), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // No package is set, so a plain ACTION_SEND leaves the choice of app to the system.
        assertNull(sent.getPackage());
    }

    @Test
    public void unreadablePickShowsTheLoadingFailure() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.btn_photo_santa).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external_primary/images/media/404")));
        Host.wait(50);
        assertEquals(app.getString(R.string.loading_fail_message), ShadowToast.getTextOfLatestToast());
        // After the failure no editor is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void watermarkOnlyWithoutPremium() throws Exception {
        Activity activity = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // One hour in milliseconds.
        long hour = 3600_000L;
        // premium flag, reward video expiry (0 = none) -> watermark expected
        Object[][] cases = {{false, 0L, true}, {true, 0L, false},
                {false, System.currentTimeMillis() + hour, false}, {false, System.currentTimeMillis() - hour, true}};
        // Each case is {premium, reward expiry, watermark expected}: premium or an unexpired
        // reward hides the watermark, while an expired reward does not.
        for (Object[] c : cases) {
            PurchaseUtils.setInAppPurchased(app, (Boolean) c[0]);
            // commit writes synchronously, so the save task below reads the new expiry.
            app.getSharedPreferences("launch_prefs", 0).edit().putLong("rewardvideo", (Long) c[1]).commit();
            Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            // A one-element array lets the anonymous listener hand the saved uri back to the loop.
            final Uri[] saved = new Uri[1];
            new SaveImageTask(activity, picture, new SaveImageTask.OnSaveListener() {
                @Override
                public void onSaved(Uri uri) {
                    saved[0] = uri;
                }
            }).execute();
            Host.wait(50);
            // For this 400×300 picture the sample point is (370, 288).
            int place = watermarkPlace(Host.read(resolver, saved[0]));
            Host.assertColor(c[0] + "/" + c[1], (Boolean) c[2] ? WATERMARK : Color.BLUE, place);
        }
    }

    /**
     * Registers a fake activity, package + ".Share", that accepts ACTION_SEND of images in the
     * default category, so lookups of share targets find that package.
     */
    private static void installSharer(String packageName) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void shareRowsFollowInstalledAppsAndExitFollowsTheCaller() throws Exception {
        Uri image = Host.galleryPicture(resolver, 60, 40, Color.RED);
        ActivityController<SharingActivity> controller = Robolectric.buildActivity(SharingActivity.class,
                new Intent(app, SharingActivity.class).setData(image)).setup();
        SharingActivity sharing = controller.get();
        // Rows in order: Facebook, Instagram, Twitter, WhatsApp, Snapchat; with none installed all
        // are GONE.
        int[] rows = {R.id.layout_facebook, R.id.layout_instagram, R.id.layout_twitter, R.id.layout_whatsapp, R.id.layout_snapchat};
        for (int row : rows) {
            assertEquals(View.GONE, sharing.findViewById(row).getVisibility());
        }
        installSharer("com.snapchat.android");
        installSharer("com.whatsapp");
        // Pausing and resuming makes the screen look at installed apps again, so only WhatsApp and
        // Snapchat should now show.
        controller.pause().resume();
        int[] expected = {View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(expected[i], sharing.findViewById(rows[i]).getVisibility());
        }
        sharing.findViewById(R.id.imgView_snapchat).performClick();
        Intent sent = shadowOf(sharing).getNextStartedActivity();
        // A specific row's button targets that app's package and sends the same image uri.
        assertEquals("com.snapchat.android", sent.getPackage());
        assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Not from the camera: the banner frame shows, Close just leaves.
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.adViewBottom).getVisibility());
        // Close only finishes here and starts nothing.
        shadowOf(sharing).clickMenuItem(R.id.action_close);
        assertTrue(sharing.isFinishing());
        assertNull(shadowOf(sharing).getNextStartedActivity());

        // From the camera, with premium: no banner, Back returns to the camera with its stickers.
        PurchaseUtils.setInAppPurchased(app, true);
        // isCameraActivity marks the caller as the camera; its categories travel along so Back can
        // hand them back.
        SharingActivity fromCamera = Robolectric.buildActivity(SharingActivity.class,
                new Intent(app, SharingActivity.class).setData(image).putExtra("isCameraActivity", true)
                        .putExtra("categories", StickerData.categoryNames)).setup().get();
        assertEquals(View.GONE, fromCamera.findViewById(R.id.adViewBottom).getVisibility());
        // Back starts the camera again with the same category array.
        fromCamera.onBackPressed();
        Intent camera = shadowOf(fromCamera).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertArrayEquals(StickerData.categoryNames, camera.getStringArrayExtra("categories"));
    }
}
