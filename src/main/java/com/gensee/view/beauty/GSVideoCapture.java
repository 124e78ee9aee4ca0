package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.gensee.beauty.GPUFilterDataRead;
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
    private final BeautyFilter mBeauty;
    private SurfaceTexture mSurfaceTexture;

    public GSVideoCapture(Context context, IGSLocalVideoViewImp videoViewImp) {
        mBeauty = new BeautyFilter(videoViewImp);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames come at the camera preview size. The last argument is false when only previewing.
        mBeauty.onFrame(data, mWidth, mHeight, !configer.isOnlyPreview());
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
        if (!mBeauty.isGlView()) {
            // A TextureView needs the view's texture, so preview setup fails until
            // initTextureRender gives one.
            if (null == mSurfaceTexture) {
                return false;
            }
            camera.setPreviewTexture(mSurfaceTexture);
        } else {
            // The GL view draws the frames itself; the camera only needs a texture to fill.
            if (null == mSurfaceTexture) {
                // This class creates the texture and owns it. releaseGlViewRender releases it.
                mSurfaceTexture = new SurfaceTexture(false);
            }
            camera.setPreviewTexture(mSurfaceTexture);
        }
        return true;
    }

    @Override
    protected void startSendThread() {
        super.startSendThread();
        // The filters start and stop together with the send thread.
        mBeauty.start(videoParam, this);
    }

    @Override
    protected void releaseSendThread() {
        super.releaseSendThread();
        mBeauty.release();
    }

    @Override
    public void switchBeauty(boolean bOpen) {
        mBeauty.switchBeauty(bOpen);
    }

    @Override
    public void setVideoDataPng(Bitmap bitmap) {
        mBeauty.setLogo(bitmap);
    }

    /**
     * The preview shows the camera picture without filters, so the local margins are not used.
     */
    @Override
    public void setVideoDataPng(Bitmap bitmap, int localMarginTop, int localMarginRight,
                                int desMarginTop, int desMarginRight) {
        mBeauty.setLogo(bitmap, desMarginTop, desMarginRight);
    }

    @Override
    public void initTextureRender(SurfaceTexture surface, int width, int height) {
        GenseeLog.d(TAG, "initTextureRender w = " + width + " h = " + height);
        mSurfaceTexture = surface;
    }

    @Override
    public void changeSizeTextureRender(int width, int height) {
        // The texture size needs nothing here; the change is only logged.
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
