/*
 * Holds a background bitmap and a list of stickers and paints them through drawContent, both on
 * screen in onDraw and into the export from getFinalBitmap, so the two match. A touch goes down,
 * is hit tested by stickerAt, then drives a StickerInteraction that each later event updates. A
 * delayed runnable reports a long press unless movement past the touch slop, a second finger or
 * the end of the gesture cancels it first.
 */
package com.km.santamoments.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.km.santamoments.sticker.StickerDrawable;
import com.km.santamoments.sticker.StickerInteraction;

import java.util.ArrayList;

/**
 * The sticker canvas of both editors: an optional background picture at the top-left corner, then
 * every sticker in list order. A finger on a sticker drags it, two pinch and turn it, and a long
 * press on it is reported to the listener.
 */
public class StickerView extends View {

    public interface OnStickerActionListener {
        void onStickerTouch();

        void onStickerLongPress(Object sticker, StickerInteraction.Event event);
    }

    /**
     * Every entry must be a StickerDrawable, as drawing and hit testing cast each one.
     */
    private final ArrayList<Object> images = new ArrayList<>();
    private Bitmap background;
    private OnStickerActionListener listener;
    private StickerInteraction interaction;
    private Runnable longPress;
    /**
     * Where the gesture went down, for measuring how far it has moved since.
     */
    private float downX, downY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStickerActionListener(OnStickerActionListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        background = bitmap;
        invalidate();
    }

    public void addImage(StickerDrawable image) {
        images.add(image);
        invalidate();
    }

    public void removeImage(Object image) {
        images.remove(image);
        invalidate();
    }

    /**
     * The stickers in paint order; the last one is on top.
     */
    public ArrayList<Object> getImages() {
        return images;
    }

    /**
     * Puts the newest sticker's top-left corner, at its own size, on the given point.
     */
    public void positionImage(Context context, boolean firstPlacement, int[] topLeft) {
        // The newest sticker is the last in the list. Its centre is set half its size from the
        // corner, with scale 1 and no turn: a 100 by 60 sticker placed at (10, 20) gets centre
        // (60, 50).
        StickerDrawable sticker = (StickerDrawable) images.get(images.size() - 1);
        sticker.setState(topLeft[0] + sticker.getWidth() / 2f, topLeft[1] + sticker.getHeight() / 2f, 1f, 0f);
    }

    /**
     * What the user sees: the background, at its size when there is one, with the stickers drawn
     * over it where they stand.
     */
    public Bitmap getFinalBitmap() {
        // Without a background the export takes the view's own size.
        int width = background != null ? background.getWidth() : getWidth();
        int height = background != null ? background.getHeight() : getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(result));
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        for (Object image : images) {
            ((StickerDrawable) image).draw(canvas);
        }
    }

    private StickerDrawable stickerAt(float x, float y) {
        // Searched from the end, so where stickers overlap, the one painted on top is the one
        // grabbed.
        for (int i = images.size() - 1; i >= 0; i--) {
            StickerDrawable sticker = (StickerDrawable) images.get(i);
            if (sticker.contains(x, y)) {
                return sticker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        final StickerInteraction.Event event = new StickerInteraction.Event(motionEvent);
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                final StickerDrawable sticker = stickerAt(motionEvent.getX(), motionEvent.getY());
                if (sticker == null) {
                    // A miss returns false, so this view receives no further events of the
                    // gesture.
                    return false;
                }
                interaction = new StickerInteraction(sticker, event);
                downX = event.x;
                downY = event.y;
                if (listener != null) {
                    listener.onStickerTouch();
                }
                // Captures this sticker and down event; clearing interaction before telling the
                // listener stops the rest of the gesture from dragging.
                longPress = new Runnable() {
                    @Override
                    public void run() {
                        interaction = null;
                        if (listener != null) {
                            listener.onStickerLongPress(sticker, event);
                        }
                    }
                };
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger added or lifted ends any long press and rebases the interaction: the
                // Event drops a lifting finger, so the centre shifts, and without a restart the
                // sticker would jump by that shift.
                removeCallbacks(longPress);
                if (interaction != null) {
                    interaction.restart(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop keep the long press pending; only farther ones
                // cancel it.
                if (Math.hypot(event.x - downX, event.y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(longPress);
                }
                if (interaction != null) {
                    interaction.update(event);
                    invalidate();
                }
                return true;
            default:
                // Up, cancel and any other action end the gesture.
                removeCallbacks(longPress);
                interaction = null;
                return true;
        }
    }
}
