package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of a dialog with an input box: tells its listener when its height changes, which is the
 * soft keyboard showing (smaller) or hiding (bigger).
 */
public class ResizeLayout extends RelativeLayout {
    private OnResizeListener onResizeListener;

    public interface OnResizeListener {
        void onResize(boolean keyboardShown, int w, int h, int oldw, int oldh);
    }

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener l) {
        this.onResizeListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null && oldh != 0 && h != oldh) {
            onResizeListener.onResize(h < oldh, w, h, oldw, oldh);
        }
    }
}
