package com.km.santamoments.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes the picture file at path, sampled down no further than width x height allow.
     * Neither flag nor extra changes the decode. Returns null when the file can't be read.
     */
    public static Bitmap decodeFileBitmap(Context context, int width, int height, boolean flag, Object extra, String path) {
        if (path == null) {
            return null;
        }
        return decodeUriBitmap(context, Uri.fromFile(new File(path)), width, height);
    }

    /**
     * Decodes the picture behind uri with the largest power-of-two sample size that still leaves
     * it at least maxWidth x maxHeight. Returns null when it can't be read.
     */
    public static Bitmap decodeUriBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (options.outWidth / (sample * 2) >= Math.max(maxWidth, 1)
                    && options.outHeight / (sample * 2) >= Math.max(maxHeight, 1)) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
