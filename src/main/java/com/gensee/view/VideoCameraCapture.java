/*
 * Drives a legacy android.hardware.Camera as a video source. It opens a camera, sets preview size,
 * frame rate, format and rotation, then starts preview with itself as the preview callback,
 * feeding each frame to addData unless the configuration is preview-only. The open path runs
 * doCameraOpen, initCamera (saved index or first front camera), checkPermission, then
 * startPreview, which also starts the send thread; releaseCamera undoes this under cameraLock.
 * Switching releases the current camera and opens the next index. Touch focus and flash control
 * act on whichever camera is currently open.
 */
package com.gensee.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.GenseeLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VideoCameraCapture extends VideoCapture implements Camera.PreviewCallback {

    /**
     * Filled by Camera.getCameraInfo before each open. openCamera reports it to the listener, and
     * caculateRotate reads its facing.
     */
    protected Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * 摄像机句柄
     */
    protected Camera mCamera = null;

    /**
     * nStartTime and frameCount form a one-second frame counter. For example, 15 frames inside one
     * second are logged as frameCount = 15, and then the count restarts.
     */
    private long nStartTime = Calendar.getInstance().getTimeInMillis();
    private int frameCount = 0;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        frameCount++;
        long nEndTime = Calendar.getInstance().getTimeInMillis();
        long diff = nEndTime - nStartTime;
        if (diff >= 1000) {
            nStartTime = nEndTime;
            GenseeLog.i("VideoCapture", "frameCount = " + frameCount);
            frameCount = 0;
        }
        if (!configer.isOnlyPreview()) {
            // The frame is passed with mWidth and mHeight, which startPreview set to the size
            // actually configured, and in the format chosen there.
            addData(data, mWidth, mHeight);
        }
    }

    @Override
    public void doCameraSwitch() {
        // Switching is only attempted after preview has begun and when the device has at least two
        // cameras.
        if (!mBeginPreviewRunning) {
            GenseeLog.w("this divice didn't open camera");
            return;
        }

        int num = Camera.getNumberOfCameras();
        if (num < 2) {
            GenseeLog.w("this divice can't switch camera");
            return;
        }

        // The current camera and the send thread are released before the next camera is opened.
        releaseCamera();

        // Indices cycle: with two cameras, index 1 goes to 0 and 0 goes to 1. cameraInfo is filled
        // first because openCamera hands it to the listener.
        int index = (cameraIndex + 1) % num;
        Camera.getCameraInfo(index, cameraInfo);
        mCamera = openCamera(index);

        // A camera that failed to open or is refused is released and the app told.
        if (!checkPermission(mCamera)) {
            releaseCamera();
            if (null != onCameraPermissionListener && mCamera == null) {
                if (isHolderCreated()) {
                    onCameraPermissionListener.onCameraPermission();
                }
            }
            return;
        }

        // cameraIndex changes only after the new camera passes the check, so a failed switch keeps
        // the old index. The index is saved only when preview restarts successfully.
        cameraIndex = index;
        if (null != mCamera && !startPreview(mWidth, mHeight)) {
            return;
        }
        if (null != iVideoCoreInterface) {
            iVideoCoreInterface.saveCameraId(cameraIndex);
        }
    }

    /**
     * Reads the private mNativeContext field of Camera by reflection and treats a non-zero handle
     * as a usable, granted camera. It returns false for a null camera, a missing or inaccessible
     * field, or a value that is neither Integer nor Long.
     */
    private boolean checkPermission(Camera camera) {
        if (camera != null) {
            try {
                Field field = Camera.class.getDeclaredField("mNativeContext");
                field.setAccessible(true);
                Object nativeContext = field.get(camera);
                if (nativeContext instanceof Integer) {
                    return ((Integer) nativeContext).intValue() != 0;
                } else if (nativeContext instanceof Long) {
                    return ((Long) nativeContext).longValue() != 0;
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public void setOrientation(int ortation) {
        GenseeLog.d("VideoCapture", "setOrientation ortation = " + ortation);
        int old = orientation;
        super.setOrientation(ortation);
        // Rotation is recomputed and the preview size re-reported only when the orientation
        // actually changed while preview is running.
        if (old != orientation && mPreviewRunning) {
            if (mCamera != null) {
                caculateRotate();
                notifyPreviewSize();
            }
        }
    }

    @Override
    protected void caculateRotate() {
        // setDisplayRotation also applies this angle to the camera's display orientation.
        int rotation = setDisplayRotation(mCamera, cameraInfo);

        switch (orientation) {
            case ILocalVideoView.ORIENTATION_PORTRAIT:
                // For portrait, the back camera's angle is turned a further 180 degrees (90
                // becomes 270), while the front camera's angle is used as is.
                videoParam.rotate = Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing ? rotation : (rotation + 180) % 360;
                break;
            case ILocalVideoView.ORIENTATION_LANDSCAPE:
                videoParam.rotate = rotation;
                break;
            case ILocalVideoView.ORIENTATION_PORTRAIT_UNCROP:
                // The uncropped and 9:16/16:9 portrait variants add 1 or 2 to the same angle, and
                // landscape 16:9 adds 1. For example, a front camera at 270 in 9:16 portrait gives
                // 272. Orientations not listed leave videoParam.rotate unchanged.
                videoParam.rotate = (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing ? rotation : (rotation + 180) % 360) + 1;
                break;
            case ILocalVideoView.ORIENTATION_PORTRAIT_9_16:
            case ILocalVideoView.ORIENTATION_PORTRAIT_16_9:
                videoParam.rotate = (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing ? rotation : (rotation + 180) % 360) + 2;
                break;
            case ILocalVideoView.ORIENTATION_LANDSCAPE_16_9:
                videoParam.rotate = rotation + 1;
                break;
            default:
                break;
        }
        GenseeLog.d("VideoCapture", "caculateRotate rotation = " + rotation + videoParam.toString() + "face = " + cameraInfo.facing);
    }

    /**
     * Opens the camera under cameraLock; a RuntimeException from Camera.open is logged and yields
     * null. The listener is told about the attempt either way, with cameraInfo as the caller
     * filled it for this index.
     */
    protected Camera openCamera(int index) {
        Camera camera = null;
        synchronized (cameraLock) {
            try {
                GenseeLog.i("videocapture openCamera index = " + index);
                camera = Camera.open(index);
            } catch (RuntimeException e) {
                e.printStackTrace();
                GenseeLog.w("VideoCapture", "openCamera " + e.toString());
            }

            GenseeLog.i("videocapture openCamera isHardEncode = " + isHardEncoded + " index = " + index + " camera = "
                    + (null == camera ? "null" : camera.toString()));
            if (null != onCameraInfoListener) {
                onCameraInfoListener.onCameraInfo(camera, cameraInfo, index);
                onCameraInfoListener.onCameraOpen(null != camera);
            }
            return camera;
        }

    }

    /**
     * 通知更新纹理后重新预览
     */
    @Override
    protected void rePreView() {
        // Preview is stopped with its callback cleared first. startPreview then reapplies all
        // parameters and the preview holder.
        if (mPreviewRunning && mCamera != null) {
            synchronized (cameraLock) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            }
        }
        startPreview(mWidth, mHeight);
    }

    /**
     * Preview frame-rate ranges are given in frames per second times 1000, so this value means 15
     * fps.
     */
    private int nBaseFrate = 15 * 1000;

    private boolean startPreview(int width, int height) {
        // Nothing is set up until the preview holder exists and a camera is open; in that case the
        // method returns false.
        if (!isHolderCreated() || mCamera == null) {
            return false;
        }

        try {
            Camera.Parameters p = mCamera.getParameters();
            List<Camera.Size> ss = p.getSupportedPreviewSizes();
            if (ss != null) {
                for (Camera.Size s : ss) {
                    GenseeLog.d("VideoCapture", "Supported w = " + s.width + " h = " + s.height);
                }
            }
            // The chosen size replaces mWidth and mHeight, so later restarts and switches request
            // the same size and frames are tagged with it.
            Camera.Size optimalSize = getOptimalPreviewSize(ss, width, height);
            mWidth = optimalSize.width;
            mHeight = optimalSize.height;

            p.setPreviewSize(optimalSize.width, optimalSize.height);
            notifyPreviewSize();
            // NV21 is used on TV builds and YV12 elsewhere; onPreviewFrame passes frames on in
            // this format.
            p.setPreviewFormat(GenseeConfig.isTV ? ImageFormat.NV21 : ImageFormat.YV12);
            GenseeLog.d("VideoCapture", "startPreview optimalSize w =  " + optimalSize.width + " h = " + optimalSize.height);

            // 设置白平衡为自动样式
            List<String> modes = p.getSupportedWhiteBalance();
            if (null != modes && modes.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }

            // 设置闪关灯为自动
            List<String> flashModes = p.getSupportedFlashModes();
            if (null != flashModes && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }

            // 设置场景为自动
            List<String> sceneModes = p.getSupportedSceneModes();
            if (null != sceneModes && sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
                p.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            }
            List<String> focusModes = p.getSupportedFocusModes();
            if (null != focusModes && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            List<int[]> fpsRange = p.getSupportedPreviewFpsRange();
            int fpsMin = 0, fpsMax = 0;
            if (null != fpsRange && fpsRange.size() > 0) {

                // Among ranges that contain 15 fps, the one with the smallest maximum wins; on
                // equal maxima, the one whose minimum is nearer 15 fps wins. Example: for
                // [7500,30000], [15000,15000], [10000,15000], the first is picked, then replaced
                // by the second (15000 < 30000), which is kept over the third because 10000 is
                // farther from 15000. If no range contains 15000, the device default stays.
                for (int i = 0; i < fpsRange.size(); i++) {
                    int[] fps = fpsRange.get(i);
                    if (nBaseFrate >= fps[0] && nBaseFrate <= fps[1]) {
                        // 选择最合适的fps值
                        if (fpsMin > 0 && fpsMax > 0) {
                            if (fps[1] <= fpsMax) {
                                if (fps[1] == fpsMax) {
                                    if (Math.abs(fps[0] - nBaseFrate) < Math.abs(fpsMin - nBaseFrate)) {
                                        fpsMin = fps[0];
                                        fpsMax = fps[1];
                                    }
                                } else {
                                    fpsMin = fps[0];
                                    fpsMax = fps[1];
                                }
                            }
                        } else {
                            fpsMin = fps[0];
                            fpsMax = fps[1];
                        }
                    }
                }
            }

            if (fpsMin > 0 && fpsMax > 0) {
                p.setPreviewFpsRange(fpsMin, fpsMax);
                GenseeLog.i("VideoCapture", "camera fps fpsMin = " + fpsMin + " fpsMax = " + fpsMax);
            }
            // Parameters are applied before rotation and preview start. mPreviewRunning is set
            // only after startPreview returns, and releaseCamera uses it to decide whether to stop
            // preview.
            mCamera.setParameters(p);
            caculateRotate();
            toStartPreview(mCamera, cameraIndex);
            mPreviewRunning = true;
            startSendThread();
        } catch (Exception e) {
            releaseCamera();
            GenseeLog.e("VideoCapture", "openCamera fail");
            GenseeLog.e("VideoCapture", e);
            return false;
        }
        return true;
    }

    /**
     * Registers this object as the preview callback, attaches the holder, then starts preview; any
     * exception propagates to startPreview's catch.
     */
    protected void toStartPreview(Camera camera, int cameraId) throws Exception {
        camera.setPreviewCallback(this);
        setPreviewHolder(camera);
        camera.startPreview();
    }

    @Override
    protected boolean doCameraOpen() {
        // An already open camera is not reopened; only the rotation is refreshed.
        if (null != mCamera) {
            caculateRotate();
            return true;
        }

        // When initCamera fails, mCamera is null, so checkPermission returns false and the
        // permission listener is told if the holder exists; both branches return false.
        if (!initCamera()) {
            if (!checkPermission(mCamera)) {
                if (null != onCameraPermissionListener && mCamera == null) {
                    if (isHolderCreated()) {
                        onCameraPermissionListener.onCameraPermission();
                    }
                }
                return false;
            }

            return false;
        }

        if (!checkPermission(mCamera)) {
            // The refused camera is released, so the app is told.
            releaseCamera();
            if (null != onCameraPermissionListener && mCamera == null) {
                if (isHolderCreated()) {
                    onCameraPermissionListener.onCameraPermission();
                }
            }
            return false;
        }
        return startPreview(mWidth, mHeight);
    }

    @Override
    public boolean releaseCamera() {
        // The send thread stops first. The callback is then cleared before stopPreview so no frame
        // arrives after release. The method always returns true and leaves mCamera null.
        synchronized (cameraLock) {
            releaseSendThread();
            if (mCamera != null) {
                GenseeLog.i("videocapture releaseCamera camera not null");
                if (mPreviewRunning) {
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                }
                mCamera.release();
            } else {
                GenseeLog.i("videocapture releaseCamera camera null");
            }
            mCamera = null;
        }

        return true;
    }

    /**
     * Opens nothing until the preview holder exists. A saved cameraIndex is reused. With no saved
     * index, a single camera uses index 0; otherwise the first front-facing camera that opens is
     * taken and its index saved. With several cameras and none front-facing, no camera is opened
     * and false is returned.
     */
    protected boolean initCamera() {
        GenseeLog.i("videocapture isHolderCreated = " + isHolderCreated());
        if (isHolderCreated()) {
            if (cameraIndex != -1) {
                Camera.getCameraInfo(cameraIndex, cameraInfo);
                mCamera = openCamera(cameraIndex);
            } else {
                int cameraNum = Camera.getNumberOfCameras();
                if (cameraNum == 1) {
                    Camera.getCameraInfo(0, cameraInfo);
                    mCamera = openCamera(0);
                } else {
                    for (int i = 0; i < cameraNum; ++i) {
                        Camera.getCameraInfo(i, cameraInfo);
                        if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
                            mCamera = openCamera(i);
                            if (mCamera != null) {
                                cameraIndex = i;
                                break;
                            }
                        }
                    }

                }
            }

        }
        GenseeLog.d("VideoCapture", "initCamera mCamera = " + mCamera);
        return mCamera != null;
    }

    /**
     * 设置camera预览句柄
     */
    protected boolean setPreviewHolder(Camera camera) throws IOException {
        // Returns false when no capture callback is set; otherwise it returns whatever the
        // callback reports.
        return null != captureCallBack && captureCallBack.onSetPreviewHolder(camera);
    }

    /***
     * 设置视频预览逆时针旋转角度
     */
    private int setDisplayRotation(Camera camera, Camera.CameraInfo cameraInfo) {
        int result = 0;
        // captureCallBack must be set here. With an Activity, the angle follows the display
        // rotation; otherwise it is 0 for landscape and 90 for every other orientation.
        Context context = captureCallBack.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            result = getCameraDisplayOrientation(activity, cameraInfo);
        } else {
            result = orientation == ILocalVideoView.ORIENTATION_LANDSCAPE ? 0 : 90;
        }

        synchronized (cameraLock) {
            if (camera != null) {
                camera.setDisplayOrientation(result);
            }
        }
        return result;
    }

    @Override
    public boolean isCameraSwitchEnable() {
        return Camera.getNumberOfCameras() > 1;
    }

    /**
     * 遴选一个最优的预览尺寸
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        // Aspect ratios may differ by up to 0.05, so 1.333 against 1.35 passes.
        final double ASPECT_TOLERANCE = 0.05;
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        double targetRatio = (double) w / h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            // The first pass considers only sizes at least w by h and close in aspect ratio,
            // keeping the one whose height is nearest h. Example for 640x480: 1280x720 (ratio
            // 1.78) is skipped, 800x600 has a height gap of 120, and 640x480 has a gap of 0 and
            // wins.
            if (size.width >= w && size.height >= h) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                    continue;
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }

        // Cannot find the one match the aspect ratio, ignore
        // the requirement
        if (optimalSize == null) {
            // The fallback ignores the ratio and the minimum size and takes the nearest height; an
            // empty list leaves the result null.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }

        return optimalSize;
    }

    /**
     * 获取摄像头顺时针旋转角度
     */
    public static int getCameraDisplayOrientation(Activity activity, Camera.CameraInfo info) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera mounted at 270 with the display at 0 gives 270, which is
            // mirrored to 90. A back camera at 90 with the display at 90 gives 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean isSupportFlashOnOrOff() {
        // Returns true only when an open camera lists torch among its flash modes.
        if (null == mCamera) {
            return false;
        }
        Camera.Parameters parameters = null;
        try {
            parameters = mCamera.getParameters();
        } catch (Exception e) {
            // A failure to read parameters releases the camera, so later calls see no camera.
            mCamera.release();
            mCamera = null;
        }

        if (parameters == null) {
            return false;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null) {
            return false;
        }

        return flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void switchFlashOnOrOff(boolean bOpen) {
        if (mCamera == null) {
            return;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null) {
            return;
        }

        String flashMode = parameters.getFlashMode();
        if (bOpen) {
            // Parameters are written only when the mode actually changes and the target mode is
            // supported, so repeated calls do nothing.
            if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
            }
        } else {
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
            }
        }
    }

    /**
     * Single-entry area lists and per-tap support flags, filled by focusOnTouch and read by
     * setFocusParameters.
     */
    private List<Camera.Area> mFocusArea; // 对焦区域(点选对焦用)
    private List<Camera.Area> mMeteringArea;
    private boolean mFocusAreaSupported;
    private boolean mMeteringAreaSupported;

    @SuppressLint("InlinedApi")
    @Override
    public void focusOnTouch(double rawX, double rawY, int focusWidth, int focusHeight, int viewWidth, int viewHeight) {
        // mCamera must be open here. The support flags are recomputed on every tap from the
        // current parameters.
        Camera.Parameters mInitialParams = mCamera.getParameters();
        mFocusAreaSupported = mInitialParams.getMaxNumFocusAreas() > 0
                && isSupported(Camera.Parameters.FOCUS_MODE_AUTO, mInitialParams.getSupportedFocusModes());
        mMeteringAreaSupported = mInitialParams.getMaxNumMeteringAreas() > 0;

        int x = (int) Math.round(rawX);
        int y = (int) Math.round(rawY);
        if (mFocusArea == null) {
            mFocusArea = new ArrayList<Camera.Area>();
            mFocusArea.add(new Camera.Area(new Rect(), 1));

            mMeteringArea = new ArrayList<Camera.Area>();
            mMeteringArea.add(new Camera.Area(new Rect(), 1));
        }
        // The focus square uses focusWidth and the metering square uses 1.5 times focusHeight,
        // both mapped to camera coordinates; each list then holds one area with weight 1000.
        Rect focusRect = calculateTapArea(x, y, 1f, viewWidth, viewHeight, focusWidth);
        Rect meteringRect = calculateTapArea(x, y, 1.5f, viewWidth, viewHeight, focusHeight);
        mFocusArea.clear();
        mFocusArea.add(new Camera.Area(focusRect, 1000));
        mMeteringArea.clear();
        mMeteringArea.add(new Camera.Area(meteringRect, 1000));

        // Any failure applying the areas or starting auto focus is logged, and the tap is ignored.
        try {
            setFocusParameters();
            mCamera.autoFocus(mAutoFocusCallback);
        } catch (Exception e) {
            GenseeLog.e("VideoCapture", "autoFocus exception e.msg = " + e.getMessage());
        }
    }

    private static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    /**
     * Maps a view point to the camera's -1000..1000 space with axes swapped: left comes from y
     * over the height, and top from the mirrored x over the width. Example on a 1080x1920 view,
     * tap at 540,960 with size 200: both raw values are 0, which are centred to -100, giving
     * Rect(-100,-100,100,100).
     */
    private static Rect calculateTapArea(float x, float y, float coefficient, int previewWidth, int preiveHeight,
                                         int focusAreaSize) {
        GenseeLog.e("VideoCapture", "focus position : " + x + " : " + y);
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int left = clamp(Float.valueOf((y / preiveHeight) * 2000 - 1000).intValue(), areaSize);
        int top = clamp(Float.valueOf(((previewWidth - x) / previewWidth) * 2000 - 1000).intValue(), areaSize);

        GenseeLog.d("VideoCapture", "previewArea:" + left + "  " + top + " " + (left + areaSize) + " " + (top + areaSize));
        return new Rect(left, top, left + areaSize, top + areaSize);
    }

    /**
     * A value whose magnitude plus the size exceeds 1000 is pinned by sign to 1000 - size or -1000
     * + size; for example, raw 950 with size 200 gives 800, so the area spans 800..1000. Otherwise
     * the value is shifted by half the size to centre the area.
     */
    private static int clamp(int touchCoordinateInCameraReper, int focusAreaSize) {
        int result;
        if (Math.abs(touchCoordinateInCameraReper) + focusAreaSize > 1000) {
            if (touchCoordinateInCameraReper > 0) {
                result = 1000 - focusAreaSize;
            } else {
                result = -1000 + focusAreaSize;
            }
        } else {
            result = touchCoordinateInCameraReper - focusAreaSize / 2;
        }
        return result;
    }

    /**
     * Setting flash off here also turns off a torch set by switchFlashOnOrOff. Areas are applied
     * only where the camera supports them.
     */
    private void setFocusParameters() throws Exception {
        Camera.Parameters mParameters = mCamera.getParameters();
        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        if (mFocusAreaSupported) {
            mParameters.setFocusAreas(mFocusArea);
        }
        if (mMeteringAreaSupported) {
            mParameters.setMeteringAreas(mMeteringArea);
        }
        mCamera.setParameters(mParameters);
    }

    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

    private final class AutoFocusCallback implements Camera.AutoFocusCallback {

        /**
         * Reports the focus result to the listener, then calls cancelAutoFocus so the lens is not
         * left held at the tapped point.
         */
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            if (null != onCameraInfoListener) {
                onCameraInfoListener.onManualFocus(focused);
            }
            camera.cancelAutoFocus();
        }
    }

    @Override
    public boolean isSupportFocusAuto() {
        // Reads the parameters of the open camera; returns false when none is open.
        if (null != mCamera) {
            Camera.Parameters parameters = mCamera.getParameters();
            return isSupported(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes());
        }
        return false;
    }

}
