/*
 * Exercises the sticker canvas in both editors: adding a sticker from the grid, dragging it with
 * one finger, scaling it with a two-finger spread, and deleting it through the long-press dialog.
 * Touches are built with Host.touch, and each step's effect is checked by sampling colours in
 * getFinalBitmap against the photo's blue and the sticker drawable's centre colour. Other tests
 * open every category page in StickerActivity and CameraActivity, including after the editor is
 * recreated, and check that each tap adds one sticker.
 */
package com.km.santamoments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.km.santamoments.data.StickerData;
import com.km.santamoments.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCanvasTest {

    /**
     * StickerActivity also needs a picture path in imguri; CameraActivity is given only the
     * categories.
     */
    private Intent editorIntent(Class<?> editor, String[] categories) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor);
        intent.putExtra("categories", categories);
        if (editor == StickerActivity.class) {
            // A portrait picture, as HomeScreen's copy leaves it.
            File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
            Bitmap bitmap = Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            intent.putExtra("imguri", picture.getAbsolutePath());
        }
        return intent;
    }

    /**
     * Holds the finger past the long-press timeout so the dialog opens, then answers it with the
     * given button and lets the answer run.
     */
    private void longPressAndAnswer(StickerView canvas, float x, float y, int button) {
        Host.touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        Host.wait(ViewConfiguration.getLongPressTimeout() + 100);
        Host.touch(canvas, MotionEvent.ACTION_UP, x, y);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        Host.wait(10);
    }

    @Test
    public void addDragPinchAndDeleteOnThePhoto() throws Exception {
        StickerActivity editor = Robolectric.buildActivity(StickerActivity.class,
                editorIntent(StickerActivity.class, StickerData.santaCategory)).setup().get();
        Host.wait(50);
        StickerView canvas = editor.findViewById(R.id.stickerView);
        // The expected sticker colour is the centre pixel of the first Santa sticker drawable.
        int sticker = Host.colorOf(editor.getResources(), StickerData.santaStickers[0]);

        Host.tapSticker(editor, 0);
        // One tap adds one image to the canvas.
        assertEquals(1, canvas.getImages().size());
        // A new sticker is expected at the canvas centre.
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        Bitmap seen = canvas.getFinalBitmap();
        Host.assertColor("sticker centred", sticker, seen.getPixel((int) x, (int) y));
        Host.assertColor("photo around it", Color.BLUE, seen.getPixel(5, 5));

        // Drag it 60 left and 80 down.
        Host.touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        Host.touch(canvas, MotionEvent.ACTION_MOVE, x - 30, y + 40);
        Host.touch(canvas, MotionEvent.ACTION_MOVE, x - 60, y + 80);
        Host.touch(canvas, MotionEvent.ACTION_UP, x - 60, y + 80);
        // Tracks the sticker's new centre for the steps below.
        x -= 60;
        y += 80;
        seen = canvas.getFinalBitmap();
        Host.assertColor("sticker moved", sticker, seen.getPixel((int) x, (int) y));
        // The old centre shows the photo again.
        Host.assertColor("old place", Color.BLUE, seen.getPixel((int) x + 60, (int) y - 80));

        // Two fingers spread from 40 to 80 apart: twice as large.
        int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Before the pinch, a point 50 px right of centre lies outside the sticker; the
        // pointer-down action above carries index 1 for the second finger.
        Host.assertColor("beyond its edge", Color.BLUE, seen.getPixel((int) x + 50, (int) y));
        // The fingers start at x−20 and x+20 (40 apart) and move to x−40 and x+40 (80 apart).
        Host.touch(canvas, MotionEvent.ACTION_DOWN, x - 20, y);
        Host.touch(canvas, pointer2Down, x - 20, y, x + 20, y);
        Host.touch(canvas, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
        Host.touch(canvas, MotionEvent.ACTION_UP, x - 40, y);
        // The point 50 px right of centre now falls inside the enlarged sticker.
        Host.assertColor("pinched larger", sticker, canvas.getFinalBitmap().getPixel((int) x + 50, (int) y));

        // Cancel keeps the sticker, and the confirming button then removes it.
        longPressAndAnswer(canvas, x, y, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, canvas.getImages().size());
        longPressAndAnswer(canvas, x, y, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, canvas.getImages().size());
    }

    @Test
    public void everyStickerPageReachesBothEditors() throws Exception {
        String[][] sets = {StickerData.santaCategory, StickerData.categoryNames, StickerData.decorationCategory};
        for (Class<? extends AppCompatActivity> editorClass : java.util.Arrays.asList(StickerActivity.class, CameraActivity.class)) {
            for (String[] set : sets) {
                AppCompatActivity editor = Robolectric.buildActivity(editorClass, editorIntent(editorClass, set)).setup().get();
                TabLayout tabs = editor.findViewById(R.id.tab_layout);
                // There is one tab per category.
                assertEquals(set.length, tabs.getTabCount());
                // The tab strip is hidden only in CameraActivity with a single category.
                assertEquals(editor instanceof CameraActivity && set.length == 1, tabs.getVisibility() == View.GONE);
                tapEveryPage(editor, set);
            }
        }
    }

    /** Taps the second sticker on each page in turn; each tap adds one sticker to the canvas. */
    private void tapEveryPage(AppCompatActivity editor, String[] set) {
        StickerView canvas = editor.findViewById(R.id.stickerView);
        TabLayout tabs = editor.findViewById(R.id.tab_layout);
        for (int page = 0; page < set.length; page++) {
            // CameraActivity's sticker panel opens only after its stickers button is clicked.
            if (editor instanceof CameraActivity && page == 0) {
                editor.findViewById(R.id.button_stickers).performClick();
            }
            tabs.getTabAt(page).select();
            // Takes the second sticker on the page that is now shown.
            Host.tapSticker(editor, 1);
            // The count grows by one with each page, so every page added its own sticker.
            assertEquals(editor.getClass().getSimpleName() + " " + set[page], page + 1, canvas.getImages().size());
        }
    }

    @Test
    public void stickerPagesKeepTheirStickersWhenTheEditorIsRecreated() throws Exception {
        String[][] sets = {StickerData.santaCategory, StickerData.categoryNames, StickerData.decorationCategory};
        for (String[] set : sets) {
            ActivityController<StickerActivity> controller = Robolectric.buildActivity(StickerActivity.class,
                    editorIntent(StickerActivity.class, set)).setup();
            // The editor is destroyed and rebuilt; its pages must still offer stickers afterwards.
            controller.recreate();
            tapEveryPage(controller.get(), set);
        }
    }
}
