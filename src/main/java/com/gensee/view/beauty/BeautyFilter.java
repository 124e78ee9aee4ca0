package com.gensee.view.beauty;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.gensee.beauty.GPUFilterDataRead;
import com.gensee.beauty.GPUImageRenderer;
import com.gensee.beauty.filter.gpuimage.GPUImageFilter;
import com.gensee.beauty.filter.utils.Rotation;
import com.gensee.videoparam.VideoParam;

/**
 * The beauty path of both beauty captures: the GL view's renderer (when the preview view is a
 * GSGlSurfaceView) and the beauty and logo filters (GPUFilterDataRead) each frame goes through
 * before it is sent. The beauty switch and the logo are kept for the next filter pipeline.
 */
class BeautyFilter {

    private final IGSLocalVideoViewImp mVideoViewImp;
    private GPUImageRenderer mGlViewRenderer;
    /**
     * Each preview gets a new GPUFilterDataRead.
     */
    private GPUFilterDataRead mFilterDataRead;
    private boolean bBeautyOpen = true;
    private Bitmap mLogo;
    private int nLogoMarginTop;
    private int nLogoMarginRight;
    private boolean bLogoMargins;

    BeautyFilter(IGSLocalVideoViewImp videoViewImp) {
        mVideoViewImp = videoViewImp;
        // Only the GL view gets a renderer. With the TextureView the renderer stays null and
        // isGlView is false.
        if (videoViewImp instanceof GSGlSurfaceView) {
            GSGlSurfaceView glView = (GSGlSurfaceView) videoViewImp;
            mGlViewRenderer = new GPUImageRenderer(new GPUImageFilter());
            // GLSurfaceView needs the client version before setRenderer.
            glView.setEGLContextClientVersion(2);
            glView.setRenderer(mGlViewRenderer);
            // Render mode can only be set after setRenderer. In this mode the view draws only when
            // onFrame calls requestRender.
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    /**
     * Whether the GL view draws the frames itself (else the camera fills the view's texture).
     */
    boolean isGlView() {
        return null != mGlViewRenderer;
    }

    /**
     * Draws a YV12 frame on the GL view, if there is one, and, when send is set, passes it to the
     * filters.
     */
    void onFrame(byte[] data, int width, int height, boolean send) {
        if (null != mGlViewRenderer) {
            mGlViewRenderer.setImageWH(width, height);
            mGlViewRenderer.setYuvData(data);
            ((GSGlSurfaceView) mVideoViewImp).requestRender();
        }
        // A local copy, so a release that nulls the field between the check and the use does no
        // harm.
        GPUFilterDataRead filterDataRead = mFilterDataRead;
        if (send && null != filterDataRead) {
            filterDataRead.ontDataPrepare(data, width, height, Rotation.NORMAL, false, false);
        }
    }

    void start(VideoParam videoParam, GPUFilterDataRead.OnPrepareDataSendListener listener) {
        // start does nothing while a reader exists; release must run first for a new videoParam or
        // listener to take effect.
        if (null == mFilterDataRead) {
            GPUFilterDataRead filterDataRead = new GPUFilterDataRead();
            filterDataRead.setVideoParam(videoParam);
            filterDataRead.setOnPrepareDataSendListener(listener);
            // The beauty switch and logo are applied before the send thread starts, so the first
            // frame already has them.
            filterDataRead.switchBeauty(bBeautyOpen);
            setLogo(filterDataRead);
            filterDataRead.startSendThread();
            mFilterDataRead = filterDataRead;
        }
    }

    void release() {
        if (null != mFilterDataRead) {
            mFilterDataRead.releaseSendThread();
            mFilterDataRead = null;
        }
    }

    private void setLogo(GPUFilterDataRead filterDataRead) {
        if (null == mLogo) {
            return;
        }
        if (bLogoMargins) {
            filterDataRead.setVideoDataPng(mLogo, nLogoMarginTop, nLogoMarginRight);
        } else {
            filterDataRead.setVideoDataPng(mLogo);
        }
    }

    void switchBeauty(boolean bOpen) {
        // The switch is kept so the next start applies it.
        bBeautyOpen = bOpen;
        if (null != mFilterDataRead) {
            mFilterDataRead.switchBeauty(bOpen);
        }
    }

    void setLogo(Bitmap bitmap) {
        mLogo = bitmap;
        // The plain logo drops any margins set earlier.
        bLogoMargins = false;
        if (null != mFilterDataRead) {
            setLogo(mFilterDataRead);
        }
    }

    void setLogo(Bitmap bitmap, int marginTop, int marginRight) {
        mLogo = bitmap;
        nLogoMarginTop = marginTop;
        nLogoMarginRight = marginRight;
        bLogoMargins = true;
        if (null != mFilterDataRead) {
            setLogo(mFilterDataRead);
        }
    }
}
