package com.gensee.pdu;

import android.graphics.drawable.BitmapDrawable;

/**
 * Pointer annotation. The circle and cross images are shared by every doc view in the process.
 */
public class AnnoPointerEx extends AbsAnno {
    /**
     * Both images are static and set separately, so each call affects every view, and null is
     * stored as given.
     */
    private static BitmapDrawable pointerCircleDrawable;
    private static BitmapDrawable pointerCrossDrawable;

    public static void setPointerCircleDrawable(BitmapDrawable drawable) {
        pointerCircleDrawable = drawable;
    }

    public static void setPointerCrossDrawable(BitmapDrawable drawable) {
        pointerCrossDrawable = drawable;
    }
}
