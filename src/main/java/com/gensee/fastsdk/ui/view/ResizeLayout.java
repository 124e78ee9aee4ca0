package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of a dialog with an input box.
 */
public class ResizeLayout extends RelativeLayout {

    /**
     * Only the XML constructor exists, so it is inflated from layouts.
     */
    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
