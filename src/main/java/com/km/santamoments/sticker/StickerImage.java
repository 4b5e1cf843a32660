/*
 * Wraps a bitmap as a sticker whose bounds are centred on the origin, so draw can translate to the
 * centre, rotate, then scale, and the picture turns and grows about its own middle.
 */
package com.km.santamoments.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * A sticker picture.
 */
public class StickerImage extends StickerDrawable {
    private final BitmapDrawable drawable;

    public StickerImage(Bitmap bitmap, Resources resources) {
        drawable = new BitmapDrawable(resources, bitmap);
        // Odd sizes put the extra pixel right and below: width 5 gives -2 to 3, so getWidth still
        // returns 5.
        drawable.setBounds(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2,
                bitmap.getWidth() - bitmap.getWidth() / 2, bitmap.getHeight() - bitmap.getHeight() / 2);
    }

    @Override
    public int getWidth() {
        return drawable.getBounds().width();
    }

    @Override
    public int getHeight() {
        return drawable.getBounds().height();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        canvas.scale(scale, scale);
        drawable.draw(canvas);
        canvas.restore();
    }
}
