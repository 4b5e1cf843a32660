/*
 * Saves a bitmap as a JPEG in the device gallery on a background thread while a LoadingDialog is
 * shown. doInBackground adds a corner watermark unless premium access is granted, then writes
 * through MediaStore. onPostExecute closes the dialog, passes the saved Uri to the OnSaveListener,
 * and shows an ad or a toast. The saved flag and savedUri are set on the worker thread and read
 * later in onPostExecute, which AsyncTask runs after doInBackground.
 */
package com.km.santamoments.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import ads.client.core.AdManager;

import com.km.inapppurchase.PurchaseUtils;
import com.km.santamoments.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SaveImageTask extends AsyncTask<Void, Void, Void> {
    private Bitmap bitmap;
    private Activity activity;
    private OnSaveListener listener;
    private boolean saved;
    private Uri savedUri;
    private File savedFile;
    private LoadingDialog loadingDialog;
    /**
     * Captured in the constructor; a zero in either makes doInBackground skip saving, so saved
     * stays false and savedUri stays null.
     */
    private int width;
    private int height;

    public SaveImageTask(Activity activity, Bitmap bitmap, OnSaveListener listener) {
        this.activity = activity;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.listener = listener;
        this.bitmap = bitmap;
    }

    private Bitmap addWatermark(Context context, Bitmap src) {
        if (PurchaseUtils.hasPremiumAccess(context)) {
            return src;
        }
        Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_logo);
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The watermark box is one eighth of the source width (integer division) and keeps the
        // logo's aspect. Example: an 800x600 source and a 200x50 logo give a 100x25 box placed at
        // (695, 567), so it ends 5 px from the right edge and 8 px from the bottom.
        float scaledWidth = src.getWidth() / 8;
        float scale = watermark.getHeight() / (float) watermark.getWidth();
        RectF dst = new RectF(0, 0, scaledWidth, scaledWidth * scale);
        dst.offsetTo(7 * src.getWidth() / 8 - 5, src.getHeight() - dst.height() - 8);
        if (src != null) {
            // The source is drawn first so the logo lands on top of it.
            canvas.drawBitmap(src, 0, 0, null);
        }
        if (watermark != null) {
            canvas.drawBitmap(watermark, null, dst, null);
        }
        if (watermark != null) {
            watermark.recycle();
        }
        return result;
    }

    private boolean saveBitmap(Bitmap src) {
        // On Android Q and later this directory is only used to build savedFile's name; the bytes
        // go to DCIM/<app name> through MediaStore instead.
        File dir = new File(getSaveDirectory() + File.separator + activity.getString(R.string.app_name));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The millisecond timestamp keeps successive saves from sharing a name.
        String fileName = "moments_" + System.currentTimeMillis() + ".jpg";
        savedFile = new File(dir, fileName);
        try {
            OutputStream fOut;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, savedFile.getName());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.ALBUM, activity.getString(R.string.app_name));
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DCIM + File.separator + activity.getString(R.string.app_name));

                // savedUri is the new MediaStore row, and the output stream writes straight into
                // it.
                savedUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
                fOut = resolver.openOutputStream(savedUri);
            } else {
                fOut = new FileOutputStream(savedFile);
                ContentValues values = new ContentValues();
                // Before Q the file is written directly and registered by path; lastModified is
                // read right after the stream opens, before any bytes are written.
                values.put(MediaStore.Images.Media.DATA, savedFile.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, savedFile.lastModified());
                activity.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                );

                // On this path the listener gets a FileProvider Uri rather than the MediaStore
                // row.
                savedUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", savedFile);
            }

            src.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();

            // Tells observers of savedUri that its content changed, once the JPEG at quality 90 is
            // fully written.
            activity.getContentResolver().notifyChange(savedUri, null);

            return true;
        } catch (Exception e) {

            return false;
        }
    }

    /**
     * @return the DCIM "Camera" folder if present, otherwise the DCIM subfolder holding the most
     * files (not ".thumbnails" or "Facebook"), otherwise the public Pictures folder
     */
    public File getSaveDirectory() {

        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDir = new File(dcim, "Camera");
        if (cameraDir.exists() && cameraDir.isDirectory()) {
            return cameraDir;
        }

        File[] files = dcim.listFiles();
        File mostFilesDir = null;
        if (files != null && files.length > 0) {
            int filesCount = 0;
            // Only a strictly larger count replaces the pick, so ties keep the first folder listed
            // and empty folders are never chosen.
            for (File file : files) {
                if (file.isDirectory() && file.listFiles().length > filesCount
                        && !file.getName().equalsIgnoreCase(".thumbnails")
                        && !file.getName().equalsIgnoreCase("Facebook")) {
                    filesCount = file.listFiles().length;
                    mostFilesDir = file;
                }
            }
        }
        if (mostFilesDir != null) {
            return mostFilesDir;
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap watermarked = addWatermark(activity, bitmap);
        saved = saveBitmap(watermarked);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (listener != null) {
            // Called whether or not the save worked; on failure savedUri may be null.
            listener.onSaved(savedUri);
        }
        if (saved) {
            // When an ad is available after a successful save, the ad is shown instead of the
            // saved toast.
            if (AdManager.isAdAvailable(activity.getApplication())) {
                AdManager.showAd();
            } else {
                Toast.makeText(activity, R.string.photo_saved_to_gallery, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.saving_failed, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        loadingDialog = new LoadingDialog(activity);
        super.onPreExecute();
    }

    public interface OnSaveListener {
        void onSaved(Uri uri);
    }
}
