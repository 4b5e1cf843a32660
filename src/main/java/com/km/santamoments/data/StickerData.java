/*
 * Holds fixed tables of sticker drawable resource ids grouped by theme, plus separate arrays of
 * category label strings. Each int entry is a constant from the generated R class, so it can go
 * straight to setImageResource. StickerAdapter shows items by index, so a list copied in order
 * from one of these arrays displays in array order.
 */
package com.km.santamoments.data;

import com.km.santamoments.R;

public class StickerData {

    /**
     * final fixes only the array reference, so the entries can still be written and are shared by
     * every reader. To feed a fragment's setStickers, an array must first be boxed into an
     * ArrayList<Integer>, since int[] does not convert to it.
     */
    public static final int[] santaStickers = new int[]{
                R.drawable.santa1,
                R.drawable.santa4,
                R.drawable.santa3,
                R.drawable.santa5,
                R.drawable.sticker_santagiftbox,
                R.drawable.santa6,
                R.drawable.sticker_santatakinggift,
                R.drawable.santa7,
                R.drawable.sticker_silencesanta,
                R.drawable.santa8,
                R.drawable.santa9,
                R.drawable.santa2,
                R.drawable.santa15,
                R.drawable.santa16,
                R.drawable.santa19,
                R.drawable.santa21
            };

    /**
     * Seven further Santa-themed ids kept apart from santaStickers, and nothing in this class
     * joins the two.
     */
    public static final int[] santaExtraStickers = new int[]{
                R.drawable.santa10,
                R.drawable.santa11,
                R.drawable.santa12,
                R.drawable.mrssanta13,
                R.drawable.mrssanta14,
                R.drawable.santa17,
                R.drawable.santa18
            };

    public static final int[] snowmanStickers = new int[]{
            R.drawable.snowmansticker1,
            R.drawable.snowmansticker2,
            R.drawable.snowmansticker3,
            R.drawable.snowmansticker4,
            R.drawable.snowmansticker5,
            R.drawable.snowmansticker6,
            R.drawable.snowmansticker7
    };

    public static final int[] elfStickers = new int[]{
            R.drawable.elf1,
            R.drawable.santa13,
            R.drawable.elf2,
            R.drawable.santa14,
            R.drawable.elf3
    };

    public static final int[] hatStickers = new int[]{
            R.drawable.sticker_santa_hat1,
            R.drawable.sticker_santa_hat2,
            R.drawable.sticker_santa_hat3,
            R.drawable.sticker_santa_hat4,
            R.drawable.sticker_santa_hat5,
            R.drawable.sticker_santa_hat6,
            R.drawable.sticker_santa_hat7,
            R.drawable.sticker_santa_hat8
    };

    public static final int[] generalStickers = new int[]{
            R.drawable.sticker1,
            R.drawable.sticker2,
            R.drawable.sticker3,
            R.drawable.sticker4,
            R.drawable.sticker5,
            R.drawable.sticker6,
            R.drawable.sticker7,
            R.drawable.sticker8,
            R.drawable.sticker9,
            R.drawable.sticker10,
            R.drawable.sticker11,
            R.drawable.sticker12,
            R.drawable.sticker13,
            R.drawable.sticker14,
            R.drawable.sticker15,
            R.drawable.sticker16,
            R.drawable.sticker17,
            R.drawable.sticker18,
            R.drawable.sticker19
    };

    /**
     * Label arrays are display text only. Nothing in this class ties a label to an int array, so
     * any pairing is up to the caller.
     */
    public static final String[] santaCategory = new String[]{ "Santa" };
    public static final String[] categoryNames = new String[]{ "Mrs Santa", "Snowman", "Elf", "Hats" };
    public static final String[] decorationCategory = new String[]{ "Decorations" };
}
