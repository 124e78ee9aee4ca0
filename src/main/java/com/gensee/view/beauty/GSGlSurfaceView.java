/*
 * A GLSurfaceView used as a local preview view that reports attach and detach to one optional
 * listener. BeautyFilter sets its GL version, renderer and render-when-dirty mode when it is built
 * around this view.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GSGlSurfaceView extends GLSurfaceView implements IGSLocalVideoViewImp {

    public interface OnGlSurfaceViewListener {
        void onGlDetachedFromWindow();

        void onGlAttachedToWindow();
    }

    private OnGlSurfaceViewListener mListener;

    public GSGlSurfaceView(Context context) {
        super(context);
    }

    public void setOnGlSurfaceViewListener(OnGlSurfaceViewListener listener) {
        // Only one listener is held; a later call replaces it, and null stops the reports.
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != mListener) {
            mListener.onGlAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The render is released before the GL thread stops.
        if (null != mListener) {
            mListener.onGlDetachedFromWindow();
        }
        super.onDetachedFromWindow();
    }
}
