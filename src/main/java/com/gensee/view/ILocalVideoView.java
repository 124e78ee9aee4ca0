/*
 * Contract for a local camera preview view. open binds a preview holder and an
 * IVideoCoreInterface, while close and release end the session. Setters configure orientation,
 * video size, fps, bit rate, hard encoding and the callbacks, and other methods control camera
 * switching, flash and touch focus.
 */
package com.gensee.view;

import android.content.Context;
import android.hardware.Camera;

import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

/**
 * 本地摄像头预览view的接口, 通过open打开摄像头并注册到录制端的videoCore, 通过close关闭
 */
public interface ILocalVideoView {
    /**
     * The orientation codes are not consecutive, so compare against these constants instead of
     * ranges. The _9_16 and _16_9 portrait variants differ only in the aspect ratio used for
     * transmission.
     */
    int ORIENTATION_PORTRAIT = 1;
    int ORIENTATION_LANDSCAPE = 2;
    int ORIENTATION_PORTRAIT_UNCROP = 10;
    int ORIENTATION_PORTRAIT_9_16 = 11; //竖向, 按照竖向宽高比的形式传输
    int ORIENTATION_PORTRAIT_16_9 = 13; //竖向, 按照横向宽高比的形式传输
    int ORIENTATION_LANDSCAPE_16_9 = 12;//横向, 按照横向宽高比的形式传输

    boolean isCameraSwitchEnable();
    void doCameraSwitch();

    int getOrientation();

    void setOrientation(int orientation);

    boolean isHolderCreated();

    boolean close();

    /**
     * The holder is typed as Object, so the interface does not fix which preview holder type an
     * implementation accepts.
     */
    boolean open(Object holder, IVideoCoreInterface videoCore);

    Camera getCamera();

    void release();

    void setHardEncode(boolean hardEncode);

    boolean isVideoHardEncode();

    void setVideoSize(int width, int height);

    void setOnCameraPermissionListener(OnCameraPermissionListener onCameraPermissionListener);

    void setOnCameraInfoListener(OnCameraInfoListener listener);

    void setVideoCore(IVideoCoreInterface videoCore);

    void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback dataCallback);

    void setFps(int fps);

    void setBitRate(int bitRate);

    void switchFlashOnOrOff(boolean flash);

    boolean isSupportFlashOnOrOff();

    /**
     * Raw touch coordinates in a viewWidth x viewHeight view; focusWidth and focusHeight size the
     * focus and metering areas.
     */
    void focusOnTouch(double rawX,double rawY, int focusWidth, int focusHeight, int viewWidth, int viewHeight);

    boolean isSupportFocusAuto();

    /**
     * Implementations report that the camera is unusable through onCameraPermission, and run a
     * permission check for a named permission through onCameraPermissionCheck.
     */
    interface OnCameraPermissionListener {
        /**
         * Called when the camera cannot be used.
         */
        void onCameraPermission();

        int onCameraPermissionCheck(Context context, String permission);
    }

    interface OnCameraInfoListener{//just for camera1
        @Deprecated
        void onCameraInfo(Camera camera, Camera.CameraInfo cameraInfo, int displayRotation);
        void onPreviewSize(int width, int height);
        void onCameraOpen(boolean success);
        void onManualFocus(boolean success);
    }
}
