package com.km.santamoments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The parts Android, the user and other apps play around the app under test.
 */
final class Host {

    /** Lets the main thread run what is due within the given time. */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The user taps the sticker at index in the sticker page now shown. */
    static void tapSticker(FragmentActivity activity, int index) {
        wait(50);
        RecyclerView grid = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            View root = page.getView();
            if (page.isResumed() && root != null && page.getUserVisibleHint()) {
                grid = root.findViewById(R.id.rv_stickers);
            }
        }
        ((ViewGroup) grid.getChildAt(index)).getChildAt(0).performClick();
        wait(50);
    }

    /** A finger (or several) touching the view: points are x, y pairs. */
    static void touch(View view, int action, float... points) {
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A picture that the gallery holds: a JPEG of one colour in the media store. */
    static Uri galleryPicture(ContentResolver resolver, int width, int height, int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "picked.jpg");
        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return uri;
    }

    static Bitmap read(ContentResolver resolver, Uri uri) throws Exception {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The colour at the centre of a drawable picture. */
    static int colorOf(android.content.res.Resources resources, int drawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawable);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** JPEG and colour conversion shift colours a little. */
    static void assertColor(String what, int expected, int actual) {
        int diff = Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(what + ": expected #" + Integer.toHexString(expected) + " but was #" + Integer.toHexString(actual), diff < 40);
    }

    private Host() {
    }
}
