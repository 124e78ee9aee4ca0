package com.gensee.pdu;

import android.graphics.drawable.BitmapDrawable;

/**
 * Free-pen annotation. The pen image is shared by every doc view in the process.
 */
public class AnnoFreepenEx extends AbsAnno {
    private static BitmapDrawable freepenExDrawable;

    /**
     * A new image takes effect in every view at once, and null is stored as given.
     */
    public static void setFreepenExDrawable(BitmapDrawable drawable) {
        freepenExDrawable = drawable;
    }
}
