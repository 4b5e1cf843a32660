package com.km.santamoments.utils;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * Converts an NV21 camera frame (a full-size Y plane, then interleaved V and U samples for
     * each 2x2 block) into ARGB pixels with the BT.601 video-range formulas.
     */
    public static void convertYuvToArgb(int[] argb, byte[] yuv, int width, int height) {
        int frameSize = width * height;
        for (int row = 0; row < height; row++) {
            int uvRow = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                float y = 1.164f * Math.max((yuv[row * width + col] & 0xff) - 16, 0);
                int uvIndex = uvRow + (col & ~1);
                float v = (yuv[uvIndex] & 0xff) - 128;
                float u = (yuv[uvIndex + 1] & 0xff) - 128;
                int r = clamp(y + 1.596f * v);
                int g = clamp(y - 0.813f * v - 0.391f * u);
                int b = clamp(y + 2.018f * u);
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clamp(float value) {
        return Math.min(255, Math.max(0, Math.round(value)));
    }

    public static Bitmap createBitmapFromPixels(int[] argb, int width, int height) {
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
