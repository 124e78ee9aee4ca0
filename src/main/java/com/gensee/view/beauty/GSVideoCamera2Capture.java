/*
 * Camera2 capture with beauty filtering, with each step run on a camera handler thread.
 * doCameraOpen picks a camera and starts an asynchronous open. When the device opens, startPreview
 * chooses a size and builds a session that targets an ImageReader and, for a texture view, the
 * view's SurfaceTexture. Once the session is configured, the repeating request, the rotation and
 * the send thread with its filter pipeline are started. Each image is converted to YV12, drawn on
 * a GL view if there is one, filtered, and comes back through onSendData into the base send queue.
 * Camera state changes are guarded by cameraLock, and releaseCamera undoes every step in reverse.
 */
package com.gensee.view.beauty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import com.gensee.beauty.GPUFilterDataRead;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.VideoCapture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera2 capture with beauty: YUV frames from an ImageReader, turned into YV12, go through the
 * beauty and logo filters (GPUFilterDataRead) before they are sent; the preview goes to the view.
 */
public class GSVideoCamera2Capture extends VideoCapture implements IGSVideoCapture, GPUFilterDataRead.OnPrepareDataSendListener {

    private static final String TAG = "GSVideoCamera2Capture";
    private final CameraManager mCameraManager;
    private final BeautyFilter mBeauty;
    private SurfaceTexture mSurfaceTexture;
    private HandlerThread mCameraThread;
    private Handler mCameraHandler;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;
    private CaptureRequest.Builder mRequest;
    private ImageReader mImageReader;
    private CameraCharacteristics mCharacteristics;
    /**
     * Conversion buffer reused for every image and reallocated only when the image size changes.
     */
    private byte[] mFrame;

    public GSVideoCamera2Capture(Context context, IGSLocalVideoViewImp videoViewImp) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        mBeauty = new BeautyFilter(videoViewImp);
    }

    private String[] getCameraIds() {
        try {
            return mCameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            GenseeLog.w(TAG, "getCameraIdList " + e.toString());
            // An empty list lets the callers' length checks treat a failed lookup as having no
            // cameras.
            return new String[0];
        }
    }

    @Override
    protected boolean doCameraOpen() {
        synchronized (cameraLock) {
            // If the device is already open, only the rotation is recomputed; this is also the
            // path surfaceAvailable takes, since the base isPreviewing is false here.
            if (null != mCameraDevice) {
                caculateRotate();
                return true;
            }
            // Without a preview surface the camera is not opened; surfaceAvailable sets the flag
            // and tries again.
            if (!isHolderCreated()) {
                return false;
            }
            String[] ids = getCameraIds();
            if (ids.length == 0) {
                return false;
            }
            try {
                // The first front camera, unless one was chosen already.
                if (cameraIndex < 0 || cameraIndex >= ids.length) {
                    cameraIndex = 0;
                    for (int i = 0; i < ids.length; i++) {
                        Integer facing = mCameraManager.getCameraCharacteristics(ids[i]).get(CameraCharacteristics.LENS_FACING);
                        if (null != facing && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                            cameraIndex = i;
                            break;
                        }
                    }
                }
                // The characteristics are kept because size choice, rotation, flash and focus
                // support all read them.
                mCharacteristics = mCameraManager.getCameraCharacteristics(ids[cameraIndex]);
                // A new handler thread is made for each open; camera callbacks, session callbacks
                // and image events all run on it.
                mCameraThread = new HandlerThread(TAG);
                mCameraThread.start();
                mCameraHandler = new Handler(mCameraThread.getLooper());
                mCameraManager.openCamera(ids[cameraIndex], mStateCallback, mCameraHandler);
                // true only means the open was requested; the result arrives in mStateCallback.
                return true;
            } catch (SecurityException e) {
                GenseeLog.w(TAG, "openCamera " + e.toString());
                quitCameraThread();
                if (null != onCameraPermissionListener) {
                    onCameraPermissionListener.onCameraPermission();
                }
            } catch (CameraAccessException e) {
                GenseeLog.w(TAG, "openCamera " + e.toString());
                quitCameraThread();
            }
            if (null != onCameraInfoListener) {
                onCameraInfoListener.onCameraOpen(false);
            }
            return false;
        }
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (cameraLock) {
                mCameraDevice = camera;
                // startPreview runs under the lock, so a concurrent releaseCamera cannot clear the
                // device while the session is being built.
                startPreview();
            }
            if (null != onCameraInfoListener) {
                onCameraInfoListener.onCameraOpen(true);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            // The device is released together with the session, the reader and the thread, so a
            // later open starts from nothing.
            releaseCamera();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            GenseeLog.e(TAG, "camera error " + error);
            camera.close();
            releaseCamera();
            if (null != onCameraInfoListener) {
                onCameraInfoListener.onCameraOpen(false);
            }
        }
    };

    /**
     * The smallest camera size at least as large as the wanted one, else the largest.
     */
    private Size chooseSize() {
        StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = null != map ? map.getOutputSizes(ImageFormat.YUV_420_888) : null;
        if (null == sizes || sizes.length == 0) {
            // Without size information the wanted size is used as it is.
            return new Size(mWidth, mHeight);
        }
        Size best = null, largest = sizes[0];
        for (Size s : sizes) {
            if (s.getWidth() * s.getHeight() > largest.getWidth() * largest.getHeight()) {
                largest = s;
            }
            // For a wanted 640x480 among 1920x1080, 1280x720, 640x480 and 320x240, the pick is
            // 640x480; for a wanted 4000x3000 none is large enough, so the largest, 1920x1080, is
            // used.
            if (s.getWidth() >= mWidth && s.getHeight() >= mHeight
                    && (null == best || s.getWidth() * s.getHeight() < best.getWidth() * best.getHeight())) {
                best = s;
            }
        }
        return null != best ? best : largest;
    }

    private void startPreview() {
        try {
            Size size = chooseSize();
            // The chosen size replaces the wanted size and is reported to the info listener before
            // any frame arrives.
            mWidth = size.getWidth();
            mHeight = size.getHeight();
            notifyPreviewSize();
            // Up to two images can be held; the listener always takes the latest one.
            mImageReader = ImageReader.newInstance(mWidth, mHeight, ImageFormat.YUV_420_888, 2);
            mImageReader.setOnImageAvailableListener(mImageListener, mCameraHandler);
            List<Surface> targets = new ArrayList<Surface>();
            targets.add(mImageReader.getSurface());
            // A GL view draws frames itself from onFrame, so the camera feeds the view's texture
            // only when the view is not GL and a texture has been handed over.
            if (!mBeauty.isGlView() && null != mSurfaceTexture) {
                mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
                targets.add(new Surface(mSurfaceTexture));
            }
            mRequest = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            for (Surface s : targets) {
                mRequest.addTarget(s);
            }
            mCameraDevice.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    synchronized (cameraLock) {
                        // The camera may have been released while the session was being
                        // configured; the late session is then not used.
                        if (null == mCameraDevice) {
                            return;
                        }
                        mSession = session;
                        // If the repeating request fails, the preview stays not running and no
                        // send thread is started.
                        if (!setRepeating()) {
                            return;
                        }
                        caculateRotate();
                        mPreviewRunning = true;
                        // The override also starts the beauty filter pipeline that feeds
                        // onSendData.
                        startSendThread();
                        if (null != iVideoCoreInterface) {
                            iVideoCoreInterface.saveCameraId(cameraIndex);
                        }
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    GenseeLog.e(TAG, "createCaptureSession failed");
                }
            }, mCameraHandler);
        } catch (Exception e) {
            GenseeLog.e(TAG, "startPreview " + e.toString());
        }
    }

    private boolean setRepeating() {
        try {
            mSession.setRepeatingRequest(mRequest.build(), null, mCameraHandler);
            return true;
        } catch (Exception e) {
            GenseeLog.e(TAG, "setRepeatingRequest " + e.toString());
            return false;
        }
    }

    private final ImageReader.OnImageAvailableListener mImageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Older images still queued in the reader are skipped; null means none is ready.
            Image image = reader.acquireLatestImage();
            if (null == image) {
                return;
            }
            int w = image.getWidth(), h = image.getHeight();
            // A YV12 frame needs w*h*3/2 bytes; for 640x480 that is 460800.
            if (null == mFrame || mFrame.length != w * h * 3 / 2) {
                mFrame = new byte[w * h * 3 / 2];
            }
            toYV12(image, mFrame);
            // The image is closed before filtering so that the reader gets its slot back straight
            // away.
            image.close();
            // The frame is drawn on a GL view in either case, but it goes to the filters only
            // while there is somewhere to send it.
            mBeauty.onFrame(mFrame, w, h, !configer.isOnlyPreview());
        }
    };

    /**
     * YUV_420_888 (any strides) to YV12: the Y plane, then V, then U.
     */
    private static void toYV12(Image image, byte[] out) {
        int w = image.getWidth(), h = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int yStride = planes[0].getRowStride();
        // The Y plane is copied row by row from each row's absolute start, so any padding beyond w
        // bytes per row is left out.
        for (int r = 0; r < h; r++) {
            y.position(r * yStride);
            y.get(out, r * w, w);
        }
        int cw = w / 2, ch = h / 2;
        // For 640x480, cw is 320 and ch is 240, the V plane starts at 307200 and the U plane at
        // 384000.
        int vStart = w * h, uStart = vStart + cw * ch;
        ByteBuffer u = planes[1].getBuffer(), v = planes[2].getBuffer();
        int uRow = planes[1].getRowStride(), uPix = planes[1].getPixelStride();
        int vRow = planes[2].getRowStride(), vPix = planes[2].getPixelStride();
        for (int r = 0; r < ch; r++) {
            for (int c = 0; c < cw; c++) {
                // Indexing each chroma sample by row stride and pixel stride works for planar
                // (pixel stride 1) and interleaved (pixel stride 2) layouts alike.
                out[vStart + r * cw + c] = v.get(r * vRow + c * vPix);
                out[uStart + r * cw + c] = u.get(r * uRow + c * uPix);
            }
        }
    }

    @Override
    public void onSendData(byte[] yuvData, int width, int height) {
        // The queue keeps its own copy, so a queued frame stays unchanged whatever later happens
        // to the filter's array.
        addData(yuvData.clone(), width, height);
    }

    @Override
    protected void startSendThread() {
        super.startSendThread();
        // Tying the filter pipeline to the send thread makes both start and stop together.
        mBeauty.start(videoParam, this);
    }

    @Override
    protected void releaseSendThread() {
        super.releaseSendThread();
        mBeauty.release();
    }

    @Override
    public boolean releaseCamera() {
        synchronized (cameraLock) {
            // Sending stops first; then the session, device and reader are closed and the camera
            // thread is stopped. The result is always true.
            releaseSendThread();
            if (null != mSession) {
                mSession.close();
                mSession = null;
            }
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }
            quitCameraThread();
            mPreviewRunning = false;
        }
        return true;
    }

    private void quitCameraThread() {
        if (null != mCameraThread) {
            // quitSafely lets the messages already queued on the camera thread run before it
            // stops.
            mCameraThread.quitSafely();
            mCameraThread = null;
            mCameraHandler = null;
        }
    }

    @Override
    protected void rePreView() {
        // A full reopen of the same camera index, which chooses the size and rotation again.
        releaseCamera();
        doCameraOpen();
    }

    @Override
    protected void caculateRotate() {
        // Nothing is computed before a camera has been chosen.
        if (null == mCharacteristics) {
            return;
        }
        Integer sensor = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Integer facing = mCharacteristics.get(CameraCharacteristics.LENS_FACING);
        boolean front = null != facing && facing == CameraCharacteristics.LENS_FACING_FRONT;
        int sensorDegrees = null != sensor ? sensor : 0;
        int rotation;
        Context context = null != captureCallBack ? captureCallBack.getContext() : null;
        if (context instanceof Activity) {
            int degrees = 90 * ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
            // Front camera with sensor 270 and display rotation 0: (360 - 270) % 360 = 90. Back
            // camera with sensor 90 and display rotation 1, so 90 degrees: (90 - 90 + 360) % 360 =
            // 0.
            rotation = front ? (360 - (sensorDegrees + degrees) % 360) % 360 : (sensorDegrees - degrees + 360) % 360;
        } else {
            // Without an Activity the display rotation is unknown, so landscape gives 0 and every
            // other orientation gives 90.
            rotation = orientation == ILocalVideoView.ORIENTATION_LANDSCAPE ? 0 : 90;
        }
        // The same mapping as the Camera1 capture.
        int mirrored = front ? rotation : (rotation + 180) % 360;
        // From the examples above, portrait front gives 90, portrait back with rotation 90 gives
        // (90 + 180) % 360 = 270, and landscape back gives 0. Orientations not listed leave the
        // previous videoParam.rotate.
        switch (orientation) {
            case ILocalVideoView.ORIENTATION_PORTRAIT:
                videoParam.rotate = mirrored;
                break;
            case ILocalVideoView.ORIENTATION_LANDSCAPE:
                videoParam.rotate = rotation;
                break;
            case ILocalVideoView.ORIENTATION_PORTRAIT_UNCROP:
                videoParam.rotate = mirrored + 1;
                break;
            case ILocalVideoView.ORIENTATION_PORTRAIT_9_16:
            case ILocalVideoView.ORIENTATION_PORTRAIT_16_9:
                videoParam.rotate = mirrored + 2;
                break;
            case ILocalVideoView.ORIENTATION_LANDSCAPE_16_9:
                videoParam.rotate = rotation + 1;
                break;
            default:
                break;
        }
    }

    @Override
    public void setOrientation(int ortation) {
        int old = orientation;
        super.setOrientation(ortation);
        // Recomputed at once only while the preview runs; otherwise the session setup computes it.
        if (old != orientation && mPreviewRunning) {
            caculateRotate();
        }
    }

    /**
     * Camera2 has no Camera1 object.
     */
    @Override
    public Camera getCamera() {
        // Because this is null, the base isPreviewing is always false for this capture.
        return null;
    }

    @Override
    public void doCameraSwitch() {
        String[] ids = getCameraIds();
        // A switch needs a started open and at least two cameras.
        if (!mBeginPreviewRunning || ids.length < 2) {
            GenseeLog.w(TAG, "can't switch camera");
            return;
        }
        releaseCamera();
        // The index wraps around, so with two cameras index 1 becomes 0.
        cameraIndex = (cameraIndex + 1) % ids.length;
        doCameraOpen();
    }

    @Override
    public boolean isCameraSwitchEnable() {
        return getCameraIds().length > 1;
    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        if (null == mCharacteristics) {
            return false;
        }
        Boolean flash = mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        return null != flash && flash;
    }

    @Override
    public void switchFlashOnOrOff(boolean bOpen) {
        synchronized (cameraLock) {
            if (null == mSession || !isSupportFlashOnOrOff()) {
                return;
            }
            // The torch mode is set on the shared request builder and takes effect through the
            // repeating request.
            mRequest.set(CaptureRequest.FLASH_MODE, bOpen ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            setRepeating();
        }
    }

    /**
     * Starts one auto focus run on the whole picture; the touched point is not used.
     */
    @Override
    public void focusOnTouch(double x, double y, int focusWidth, int focusHeight, int viewWidth, int viewHeight) {
        synchronized (cameraLock) {
            if (null == mSession || !isSupportFocusAuto()) {
                return;
            }
            try {
                mRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                mRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                // The trigger is sent in a single capture and then reset to idle on the builder,
                // so later repeating requests built from it, such as a flash switch, do not start
                // focusing again.
                mSession.capture(mRequest.build(), null, mCameraHandler);
                mRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            } catch (Exception e) {
                GenseeLog.e(TAG, "focusOnTouch " + e.toString());
            }
        }
    }

    @Override
    public boolean isSupportFocusAuto() {
        if (null == mCharacteristics) {
            return false;
        }
        int[] modes = mCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (null == modes) {
            return false;
        }
        for (int m : modes) {
            if (m == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                return true;
            }
        }
        return false;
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
        // Only the margins for the sent picture reach the filters.
        mBeauty.setLogo(bitmap, desMarginTop, desMarginRight);
    }

    @Override
    public void initTextureRender(SurfaceTexture surface, int width, int height) {
        // The texture is only stored; it is used at the next startPreview and does not change a
        // running session.
        mSurfaceTexture = surface;
    }

    @Override
    public void changeSizeTextureRender(int width, int height) {
    }

    @Override
    public void releaseGlViewRender() {
    }

    @Override
    public void releaseTextureRender() {
        // A preview started after this targets only the ImageReader.
        mSurfaceTexture = null;
    }
}
