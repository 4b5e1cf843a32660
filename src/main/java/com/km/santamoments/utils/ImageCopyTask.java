/*
 * Copies the content behind a Uri into a .jpg file in the AppStorage directory on a background
 * thread, with a progress dialog shown meanwhile. The constructor fixes the destination,
 * onPreExecute shows the dialog, doInBackground streams the bytes, and onPostExecute passes a Uri,
 * the file and the outcome to the CopyListener before closing the dialog. Only a weak reference to
 * the activity is kept across the copy.
 */
package com.km.santamoments.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageCopyTask extends AsyncTask<Void, Void, Boolean> {
    private final ContentResolver contentResolver;
    /**
     * Weak so a pending copy does not keep the activity alive; the content resolver is taken in
     * the constructor so the background copy never needs the activity.
     */
    private final WeakReference<Activity> activityRef;
    private final Uri sourceUri;
    private final File destFile;
    private final CopyListener listener;
    private ProgressDialog progressDialog;

    public ImageCopyTask(Activity activity, Uri source, CopyListener listener) {
        this.contentResolver = activity.getContentResolver();
        this.activityRef = new WeakReference<Activity>(activity);
        this.sourceUri = source;
        this.listener = listener;
        File file = new File(AppStorage.get(activity).path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name comes from the Uri string's hashCode, which can be negative, so a hash of -42
        // gives "-42.jpg"; copying the same Uri again overwrites the earlier file.
        this.destFile = new File(file.getAbsolutePath(), source.toString().hashCode() + ".jpg");
    }

    @Override
    protected Boolean doInBackground(Void... param) {
        // An unopenable Uri throws FileNotFoundException, which ends the task with FALSE. The
        // streams are closed however the copy ends.
        try (InputStream is = contentResolver.openInputStream(sourceUri);
             BufferedInputStream bis = new BufferedInputStream(is);
             FileOutputStream fos = new FileOutputStream(destFile)) {
            // Copies in 1024-byte chunks; read returns -1 only at end of stream, and a short read
            // writes only the bytes it received.
            byte[] buf = new byte[1024];
            int readByte = -1;
            while ((readByte = bis.read(buf)) != -1) {
                fos.write(buf, 0, readByte);
            }
            fos.flush();

            return Boolean.TRUE;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // On failure the listener gets the original source Uri and a destination file that may be
        // missing or partly written; on success it gets a FileProvider Uri for the copy under the
        // package's .fileProvider authority.
        Uri uri = sourceUri;
        if (result) {
            uri = FileProvider.getUriForFile(activityRef.get(), activityRef.get().getPackageName() + ".fileProvider", destFile);
        }
        if (listener != null) {
            listener.onCopied(uri, destFile, result);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activityRef.get() != null) {
            // The dialog is created and shown only while the activity is still reachable.
            // onPostExecute dismisses it only when it is non-null.
            progressDialog = new ProgressDialog(activityRef.get());
            progressDialog.setMessage("Getting image...");
            progressDialog.show();
        }
    }

    public interface CopyListener {
        void onCopied(Uri photoUri, File file, boolean status);
    }
}
