/*
 * Launches the app from its launcher entry, draws the first screen's window into
 * target/start-screen.png and prints what that screen shows. Visible TextViews are collected in
 * view-tree order: plain text is printed, and each Button is clicked and reported with the screen
 * or action it starts and its categories. Gallery picks are answered with a small green picture so
 * the screen can open its editor. Camera permission is granted and AsyncTasks run inline before
 * any click, so every click leads straight to its next screen.
 */
package com.km.santamoments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as Android does, from its launcher entry, under Robolectric:
 * {@code mvn -q test -Dtest=StartApp}. Prints what the first screen shows and where each of its
 * buttons leads, and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE together with all of its
     * children; TextViews, Buttons included, are collected as leaves.
     */
    private static void collect(View view, List<TextView> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, and its activity class is
        // loaded by name.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // visible() attaches and lays out the window, so the decor view has a size to draw at.
        Activity screen = Robolectric.buildActivity(screenClass, launcher).setup().visible().get();

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the whole window, so the screenshot includes
        // system decor.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + screenClass.getSimpleName() + " shows:");
        // The user allows the camera when asked; background tasks finish before the next tap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Texts are handled in tree order, so the printout follows the screen from top to bottom.
        for (TextView text : texts) {
            if (!(text instanceof Button)) {
                System.out.println(text.getText());
                continue;
            }
            // Every button is expected to start something; a click that starts nothing leaves next
            // null and the lines below fail.
            text.performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A photo button: it is answered with a 40×30 green picture, and the editor started
            // after the copy replaces next.
            if (Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
                // The gallery answers with a picture; the screen copies it and opens the editor.
                System.out.print("  [" + text.getText() + "] -> gallery, then");
                shadowOf(screen).receiveResult(next, Activity.RESULT_OK,
                        new Intent().setData(Host.galleryPicture(app.getContentResolver(), 40, 30, Color.GREEN)));
                Host.wait(50);
                next = shadowOf(screen).getNextStartedActivity();
            }
            String[] categories = next.getStringArrayExtra("categories");
            // An editor intent carries imguri, so its line continues the "gallery, then" print
            // without repeating the label; otherwise the label is printed, then the short class
            // name (or the action when there is no component) and any categories.
            System.out.println((next.getStringExtra("imguri") != null ? "" : "  [" + text.getText() + "]") + " -> "
                    + (next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction())
                    + (categories != null ? " " + Arrays.toString(categories) : ""));
        }
        System.out.println("== screenshot: target/start-screen.png");
    }
}
