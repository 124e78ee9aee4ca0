package com.gensee.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

import java.io.IOException;

/**
 * Local camera preview on a TextureView: the camera (VideoCameraCapture) previews into this
 * view's SurfaceTexture and its frames go to the video core given to open.
 */
public class LocalTextureVideoView extends TextureView implements ILocalVideoView,
        VideoCapture.OnCaptureCallBack, TextureView.SurfaceTextureListener {
    private static final String TAG = "LocalTextureVideoView";
    private final VideoCapture mVideoCapture = new VideoCameraCapture();

    public LocalTextureVideoView(Context context) {
        this(context, null);
    }

    public LocalTextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
        mVideoCapture.setOnCaptureCallBack(this);
    }

    @Override
    public boolean isCameraSwitchEnable() {
        return mVideoCapture.isCameraSwitchEnable();
    }

    @Override
    public void doCameraSwitch() {
        mVideoCapture.doCameraSwitch();
    }

    @Override
    public int getOrientation() {
        return mVideoCapture.getOrientation();
    }

    @Override
    public void setOrientation(int orientation) {
        mVideoCapture.setOrientation(orientation);
    }

    @Override
    public boolean isHolderCreated() {
        return mVideoCapture.isHolderCreated();
    }

    @Override
    public boolean close() {
        return mVideoCapture.close();
    }

    /**
     * The camera opens on the UI thread; without a surface yet it opens once the texture is
     * available.
     */
    @Override
    public boolean open(Object holder, IVideoCoreInterface videoCore) {
        boolean ret = mVideoCapture.open(holder, videoCore);
        post(new Runnable() {
            @Override
            public void run() {
                mVideoCapture.cameraOpen();
            }
        });
        return ret;
    }

    @Override
    public Camera getCamera() {
        return mVideoCapture.getCamera();
    }

    @Override
    public void release() {
        mVideoCapture.release();
    }

    @Override
    public void setHardEncode(boolean hardEncode) {
        mVideoCapture.setHardEncode(hardEncode);
    }

    @Override
    public boolean isVideoHardEncode() {
        return mVideoCapture.isVideoHardEncode();
    }

    @Override
    public void setVideoSize(int width, int height) {
        mVideoCapture.setVideoSize(getContext(), width, height);
    }

    @Override
    public void setOnCameraPermissionListener(OnCameraPermissionListener listener) {
        mVideoCapture.setOnCameraPermissionListener(listener);
    }

    @Override
    public void setOnCameraInfoListener(OnCameraInfoListener listener) {
        mVideoCapture.setOnCameraInfoListener(listener);
    }

    @Override
    public void setVideoCore(IVideoCoreInterface videoCore) {
        mVideoCapture.setVideoCore(videoCore);
    }

    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback dataCallback) {
        mVideoCapture.setHardEncodeDataCallback(dataCallback);
    }

    @Override
    public void setFps(int fps) {
        mVideoCapture.setFps(fps);
    }

    @Override
    public void setBitRate(int bitRate) {
        mVideoCapture.setBitRate(bitRate);
    }

    @Override
    public void switchFlashOnOrOff(boolean flash) {
        mVideoCapture.switchFlashOnOrOff(flash);
    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        return mVideoCapture.isSupportFlashOnOrOff();
    }

    @Override
    public void focusOnTouch(double x, double y, int focusWidth, int focusHeight, int viewWidth, int viewHeight) {
        mVideoCapture.focusOnTouch(x, y, focusWidth, focusHeight, viewWidth, viewHeight);
    }

    @Override
    public boolean isSupportFocusAuto() {
        return mVideoCapture.isSupportFocusAuto();
    }

    /********** OnCaptureCallBack *************/
    @Override
    public boolean onSetPreviewHolder(Camera camera) throws IOException {
        SurfaceTexture texture = getSurfaceTexture();
        if (null == texture) {
            return false;
        }
        camera.setPreviewTexture(texture);
        return true;
    }

    @Override
    public SurfaceTexture getSurfaceTexTure() {
        return getSurfaceTexture();
    }

    /********** SurfaceTextureListener *************/
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        GenseeLog.d(TAG, "onSurfaceTextureAvailable " + width + "x" + height);
        mVideoCapture.surfaceAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * The camera is released with the texture and comes back with the next one.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        GenseeLog.d(TAG, "onSurfaceTextureDestroyed");
        mVideoCapture.surfaceDestroyed();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
