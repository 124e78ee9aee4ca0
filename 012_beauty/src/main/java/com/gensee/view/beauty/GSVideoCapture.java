package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.gensee.beauty.GPUFilterDataRead;
import com.gensee.beauty.GPUImageRenderer;
import com.gensee.beauty.filter.gpuimage.GPUImageFilter;
import com.gensee.beauty.filter.utils.Rotation;
import com.gensee.utils.GenseeLog;
import com.gensee.view.VideoCameraCapture;

import java.io.IOException;

/**
 * Camera1 capture with beauty: the preview goes to the view, and each frame goes through the
 * beauty and logo filters (GPUFilterDataRead) at the VideoParam size before it is sent. The frames
 * are sent unrotated, with videoParam.rotate, as the plain capture does.
 */
public class GSVideoCapture extends VideoCameraCapture implements IGSVideoCapture, GPUFilterDataRead.OnPrepareDataSendListener {

    private static final String TAG = "GSVideoCapture";
    private final IGSLocalVideoViewImp mVideoViewImp;
    private SurfaceTexture mSurfaceTexture;
    private GPUImageRenderer mGlViewRenderer;
    /**
     * A GPUFilterDataRead cannot be restarted after releaseSendThread, so each preview gets a new one.
     */
    private GPUFilterDataRead mFilterDataRead;
    private boolean bBeautyOpen = true;
    private Bitmap mLogo;
    private int nLogoMarginTop;
    private int nLogoMarginRight;
    private boolean bLogoMargins;

    public GSVideoCapture(Context context, IGSLocalVideoViewImp videoViewImp) {
        mVideoViewImp = videoViewImp;
        if (videoViewImp instanceof GSGlSurfaceView) {
            GSGlSurfaceView glView = (GSGlSurfaceView) videoViewImp;
            mGlViewRenderer = new GPUImageRenderer(new GPUImageFilter());
            glView.setEGLContextClientVersion(2);
            glView.setRenderer(mGlViewRenderer);
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (null != mGlViewRenderer) {
            mGlViewRenderer.setImageWH(mWidth, mHeight);
            mGlViewRenderer.setYuvData(data);
            ((GSGlSurfaceView) mVideoViewImp).requestRender();
        }
        if (configer.isOnlyPreview()) {
            return;
        }
        GPUFilterDataRead filterDataRead = mFilterDataRead;
        if (null != filterDataRead) {
            filterDataRead.ontDataPrepare(data, mWidth, mHeight, Rotation.NORMAL, false, false);
        }
    }

    /**
     * The rendered YV12 is reused by the next conversion, so the queued frame is a copy.
     */
    @Override
    public void onSendData(byte[] yuvData, int width, int height) {
        addData(yuvData.clone(), width, height);
    }

    @Override
    protected boolean setPreviewHolder(Camera camera) throws IOException {
        if (null == mGlViewRenderer) {
            if (null == mSurfaceTexture) {
                return false;
            }
            camera.setPreviewTexture(mSurfaceTexture);
        } else {
            // The GL view draws the frames itself; the camera only needs a texture to fill.
            if (null == mSurfaceTexture) {
                mSurfaceTexture = new SurfaceTexture(false);
            }
            camera.setPreviewTexture(mSurfaceTexture);
        }
        return true;
    }

    @Override
    protected void startSendThread() {
        super.startSendThread();
        if (null == mFilterDataRead) {
            GPUFilterDataRead filterDataRead = new GPUFilterDataRead();
            filterDataRead.setVideoParam(videoParam);
            filterDataRead.setOnPrepareDataSendListener(this);
            filterDataRead.switchBeauty(bBeautyOpen);
            setLogo(filterDataRead);
            filterDataRead.startSendThread();
            mFilterDataRead = filterDataRead;
        }
    }

    @Override
    protected void releaseSendThread() {
        super.releaseSendThread();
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

    @Override
    public void switchBeauty(boolean bOpen) {
        bBeautyOpen = bOpen;
        if (null != mFilterDataRead) {
            mFilterDataRead.switchBeauty(bOpen);
        }
    }

    @Override
    public void setVideoDataPng(Bitmap bitmap) {
        mLogo = bitmap;
        bLogoMargins = false;
        if (null != mFilterDataRead) {
            setLogo(mFilterDataRead);
        }
    }

    /**
     * The preview shows the camera picture without filters, so the local margins are not used.
     */
    @Override
    public void setVideoDataPng(Bitmap bitmap, int localMarginTop, int localMarginRight,
                                int desMarginTop, int desMarginRight) {
        mLogo = bitmap;
        nLogoMarginTop = desMarginTop;
        nLogoMarginRight = desMarginRight;
        bLogoMargins = true;
        if (null != mFilterDataRead) {
            setLogo(mFilterDataRead);
        }
    }

    @Override
    public void initTextureRender(SurfaceTexture surface, int width, int height) {
        GenseeLog.d(TAG, "initTextureRender w = " + width + " h = " + height);
        mSurfaceTexture = surface;
    }

    @Override
    public void changeSizeTextureRender(int width, int height) {
        GenseeLog.d(TAG, "changeSizeTextureRender w = " + width + " h = " + height);
    }

    @Override
    public void releaseGlViewRender() {
        if (null != mSurfaceTexture) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    /**
     * The texture belongs to the TextureView, which releases it.
     */
    @Override
    public void releaseTextureRender() {
        mSurfaceTexture = null;
    }
}
