package com.km.santamoments.utils;

/**
 * Told by StickerAdapter which sticker drawable was tapped in a grid.
 */
public interface StickerSelectionListener {
    void onStickerSelected(int resId);
}
