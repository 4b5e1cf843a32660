package com.km.santamoments.sticker;

import android.graphics.Canvas;

/**
 * Something StickerView places: it stands centred on a point, scaled and turned by an angle in
 * degrees.
 */
public abstract class StickerDrawable {
    protected float centerX, centerY;
    protected float scale = 1f;
    protected float angle;

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    public void setState(float centerX, float centerY, float scale, float angle) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
        this.angle = angle;
    }

    /**
     * Whether the point lies on the sticker as it is drawn, turned and scaled.
     */
    public boolean contains(float x, float y) {
        double radians = Math.toRadians(-angle);
        float dx = x - centerX, dy = y - centerY;
        double localX = dx * Math.cos(radians) - dy * Math.sin(radians);
        double localY = dx * Math.sin(radians) + dy * Math.cos(radians);
        return Math.abs(localX) <= getWidth() * scale / 2 && Math.abs(localY) <= getHeight() * scale / 2;
    }
}
