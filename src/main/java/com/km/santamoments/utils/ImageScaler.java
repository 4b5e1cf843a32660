/*
 * Computes the source and destination rectangles for drawing one bitmap into a target size, then
 * renders with them. In CROP mode the centered part of the source that matches the target aspect
 * fills the whole target. In FIT mode the whole source is scaled to fit, and the output bitmap is
 * only as large as the fitted rectangle.
 */
package com.km.santamoments.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageScaler {

    public enum ScaleMode {
        CROP,
        FIT
    }

    /**
     * Example FIT: a 400x200 source into 300x300 has aspect 2, which is greater than 1, so the
     * result is 300 wide and 150 high.
     */
    public static Rect fitRect(int srcW, int srcH, int dstW, int dstH, ScaleMode mode) {
        if (mode == ScaleMode.FIT) {
            float srcAspect = (float) srcW / (float) srcH;
            float dstAspect = (float) dstW / (float) dstH;
            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstW, (int) (dstW / srcAspect));
            } else {
                return new Rect(0, 0, (int) (dstH * srcAspect), dstH);
            }
        } else {
            return new Rect(0, 0, dstW, dstH);
        }
    }

    /**
     * Example CROP: a 400x200 source for a 300x300 target keeps a 200-wide strip starting at left
     * 100, giving (100,0)-(300,200).
     */
    public static Rect cropRect(int srcW, int srcH, int dstW, int dstH, ScaleMode mode) {
        if (mode == ScaleMode.CROP) {
            float srcAspect = (float) srcW / (float) srcH;
            float dstAspect = (float) dstW / (float) dstH;
            if (srcAspect > dstAspect) {
                int newSrcW = (int) (srcH * dstAspect);
                int left = (srcW - newSrcW) / 2;
                return new Rect(left, 0, newSrcW + left, srcH);
            } else {
                int newSrcH = (int) (srcW / dstAspect);
                int top = (srcH - newSrcH) / 2;
                return new Rect(0, top, srcW, newSrcH + top);
            }
        } else {
            return new Rect(0, 0, srcW, srcH);
        }
    }

    public static Bitmap scaleBitmap(Bitmap src, int dstW, int dstH, ScaleMode mode) {
        Rect srcRect = cropRect(src.getWidth(), src.getHeight(), dstW, dstH, mode);
        Rect dstRect = fitRect(src.getWidth(), src.getHeight(), dstW, dstH, mode);
        Bitmap result = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, srcRect, dstRect, paint);
        // The source bitmap is recycled here, so callers must not draw or reuse it after this
        // call.
        src.recycle();
        return result;

    }
}
