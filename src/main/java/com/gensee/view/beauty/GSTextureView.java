/*
 * A TextureView that is its own SurfaceTextureListener and forwards surface creation, resize and
 * destruction to one optional listener; on resize only the size is passed on, and frame updates
 * are ignored.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class GSTextureView extends TextureView implements IGSLocalVideoViewImp, TextureView.SurfaceTextureListener {

    public interface OnTextureViewListener {
        void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

        void onSurfaceTextureSizeChanged(int width, int height);

        void onSurfaceTextureDestroyed(SurfaceTexture surface);
    }

    private OnTextureViewListener mListener;

    public GSTextureView(Context context) {
        super(context);
        // Registered in the constructor so surface events reach this view from the start; events
        // that come before a listener is set are dropped.
        setSurfaceTextureListener(this);
    }

    public void setOnTextureViewListener(OnTextureViewListener listener) {
        mListener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (null != mListener) {
            mListener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (null != mListener) {
            mListener.onSurfaceTextureSizeChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (null != mListener) {
            mListener.onSurfaceTextureDestroyed(surface);
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself, so the
        // listener must stop using the texture once this call returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
