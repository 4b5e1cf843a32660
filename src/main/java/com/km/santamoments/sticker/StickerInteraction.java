package com.km.santamoments.sticker;

import android.view.MotionEvent;

/**
 * One gesture on one sticker: one finger drags it, two fingers also pinch it larger or smaller and
 * turn it.
 */
public class StickerInteraction {

    /**
     * Where the fingers on the screen are at one moment: their centre, their spread and the angle
     * between the first two. A finger that is being lifted no longer counts.
     */
    public static class Event {
        public final float x, y, span, angle;
        public final int pointers;

        public Event(MotionEvent motionEvent) {
            int lifted = motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? motionEvent.getActionIndex() : -1;
            float[] xs = new float[2], ys = new float[2];
            float sumX = 0, sumY = 0;
            int count = 0;
            for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                if (i == lifted) {
                    continue;
                }
                if (count < 2) {
                    xs[count] = motionEvent.getX(i);
                    ys[count] = motionEvent.getY(i);
                }
                sumX += motionEvent.getX(i);
                sumY += motionEvent.getY(i);
                count++;
            }
            pointers = count;
            x = sumX / count;
            y = sumY / count;
            span = count > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0;
            angle = count > 1 ? (float) Math.toDegrees(Math.atan2(ys[1] - ys[0], xs[1] - xs[0])) : 0;
        }
    }

    private final StickerDrawable sticker;
    private Event start;
    private float startX, startY, startScale, startAngle;

    public StickerInteraction(StickerDrawable sticker, Event start) {
        this.sticker = sticker;
        restart(start);
    }

    /**
     * Measures the rest of the gesture from here, as when a finger is added or lifted.
     */
    public void restart(Event event) {
        start = event;
        startX = sticker.centerX;
        startY = sticker.centerY;
        startScale = sticker.scale;
        startAngle = sticker.angle;
    }

    public void update(Event event) {
        float scale = startScale;
        float angle = startAngle;
        if (start.pointers > 1 && event.pointers > 1 && start.span > 0) {
            scale = startScale * event.span / start.span;
            angle = startAngle + event.angle - start.angle;
        }
        sticker.setState(startX + event.x - start.x, startY + event.y - start.y, scale, angle);
    }
}
