/*
 * Shows the local camera preview inside a black, full-size layout and forwards capture, encoding
 * and camera controls to a VideoCapture object. At construction it builds one rendering child,
 * either a texture view or a GL surface view, and registers itself as that child's listener. It
 * then picks a Camera2 or legacy capture bound to that child. Surface events from the child are
 * routed to the capture: when a surface becomes available, rendering is set up and capture
 * resumes, and when the surface is destroyed or detached, the camera is released. open() starts
 * the capture and then, on the UI thread, shows the view and opens the camera; release() drops the
 * capture, after which the null-guarded callbacks do nothing.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.VideoCapture;

import java.io.IOException;

public class GSLocalVideoView extends RelativeLayout implements IGSLocalVideoView, VideoCapture.OnCaptureCallBack, GSTextureView.OnTextureViewListener, GSGlSurfaceView.OnGlSurfaceViewListener {

    private static final String TAG = "GSLocalVideoView";
    /**
     * Field initialisers run before the constructor body, so init() always sees this default;
     * later calls to setGSLocalVideoViewType store a new value but do not rebuild the child.
     */
    private IGSLocalVideoViewType type = IGSLocalVideoViewType.TYPE_TEXTUREVIEW;
    private IGSLocalVideoViewImp mVideoViewImp;
    /**
     * Created once in init() and set to null by release(); every delegating method below reads it.
     */
    private VideoCapture mVideoCapture;

    public GSLocalVideoView(Context context) {
        this(context, null);
    }

    public GSLocalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSLocalVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Requires the capture built in init() to implement IGSVideoCapture, otherwise the cast throws
     * ClassCastException.
     */
    public void switchBeauty(boolean bOpen) {
        ((IGSVideoCapture) mVideoCapture).switchBeauty(bOpen);
    }

    private void init() {
        setBackgroundColor(Color.BLACK);

        if (type == IGSLocalVideoViewType.TYPE_TEXTUREVIEW) {
            mVideoViewImp = new GSTextureView(getContext());
            ((GSTextureView) mVideoViewImp).setOnTextureViewListener(this);
        } else {
            mVideoViewImp = new GSGlSurfaceView(getContext());
            ((GSGlSurfaceView) mVideoViewImp).setOnGlSurfaceViewListener(this);
        }

        // The render child fills this layout and is centred in it.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView((View) mVideoViewImp, lp);

        // The capture receives the render child so it has a target to draw frames into.
        if (VideoCapture.isUseCamera2()) {
            mVideoCapture = new GSVideoCamera2Capture(getContext(), mVideoViewImp);
        } else {
            mVideoCapture = new GSVideoCapture(getContext(), mVideoViewImp);
        }
        // This view answers the capture's callbacks, and both callbacks below decline: one returns
        // false and the other returns null.
        mVideoCapture.setOnCaptureCallBack(this);
    }

    @Override
    public void setGSLocalVideoViewType(IGSLocalVideoViewType type) {
        this.type = type;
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
        // Always true, whatever the state of the render child's surface.
        return true;
    }

    @Override
    public boolean close() {
        return mVideoCapture.close();
    }

    @Override
    public boolean open(Object param, IVideoCoreInterface iVideoCoreInterface) {
        // The camera itself is not opened here; that step is posted below.
        mVideoCapture.open(param, iVideoCoreInterface);

        // Posted to the UI thread's queue so the visibility change and cameraOpen run after
        // current work; the null check covers release() having run before the runnable.
        post(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE);
                }
                if (null != mVideoCapture) {
                    mVideoCapture.cameraOpen();
                }
            }
        });

        // Returns false whatever the capture's open or cameraOpen do.
        return false;
    }

    @Override
    public Camera getCamera() {
        return mVideoCapture.getCamera();
    }

    @Override
    public void setHardEncode(boolean isHardEncode) {
        mVideoCapture.setHardEncode(isHardEncode);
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
    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener onCameraPermissionListener) {
        mVideoCapture.setOnCameraPermissionListener(onCameraPermissionListener);
    }

    @Override
    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener onCameraInfoListener) {
        mVideoCapture.setOnCameraInfoListener(onCameraInfoListener);
    }

    /********** OnCaptureCallBack *************/
    @Override
    public boolean onSetPreviewHolder(Camera camera) throws IOException {
        return false;
    }

    @Override
    public SurfaceTexture getSurfaceTexTure() {
        return null;
    }

    /********** OnTextureViewListener *************/
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The renderer gets the surface and its size before surfaceAvailable() tells the capture
        // it may preview.
        if (null != mVideoCapture) {
            ((IGSVideoCapture) mVideoCapture).initTextureRender(surface, width, height);
        }
        surfaceAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        if (null != mVideoCapture) {
            ((IGSVideoCapture) mVideoCapture).changeSizeTextureRender(width, height);
        }
    }

    @Override
    public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Only the camera is released here; the texture renderer is freed later by release().
        releaseCamera();
    }

    /********** OnGlSurfaceViewListener ****************/
    @Override
    public void onGlDetachedFromWindow() {
        ((IGSVideoCapture) mVideoCapture).releaseGlViewRender();
        // The GL renderer is released before the camera.
        releaseCamera();
    }

    @Override
    public void onGlAttachedToWindow() {
        // Reattaching to a window is treated like a new surface becoming available.
        surfaceAvailable();
    }

    private void releaseCamera() {
        if (null != mVideoCapture) {
            GenseeLog.d(TAG, "videocapture releaseCamera");
            mVideoCapture.releaseCamera();
        }
    }

    private void surfaceAvailable() {
        if (null != mVideoCapture) {
            // The log records whether the capture was already previewing before it is told the
            // surface is ready.
            GenseeLog.d(TAG, "videocapture surfaceAvailable capture.isPreviewing() = " + mVideoCapture.isPreviewing());
            mVideoCapture.surfaceAvailable();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility is mirrored to the render child so that hiding this layout also hides the
        // preview surface itself.
        super.setVisibility(visibility);
        ((View) mVideoViewImp).setVisibility(visibility);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // Only the GL surface view has z-order controls; with the texture view this call does
        // nothing.
        if (mVideoViewImp instanceof GSGlSurfaceView) {
            ((GSGlSurfaceView) mVideoViewImp).setZOrderMediaOverlay(isMediaOverlay);
        }
    }

    public void setZOrderOnTop(boolean onTop) {
        // Same rule as above: has no effect unless the child is the GL surface view.
        if (mVideoViewImp instanceof GSGlSurfaceView) {
            ((GSGlSurfaceView) mVideoViewImp).setZOrderOnTop(onTop);
        }
    }

    @Override
    public void release() {
        if (null != mVideoCapture) {
            mVideoCapture.release();
            // The texture renderer is freed only for the texture view, because the GL renderer is
            // released in onGlDetachedFromWindow.
            if (mVideoViewImp instanceof GSTextureView) {
                if (null != mVideoCapture) {
                    ((IGSVideoCapture) mVideoCapture).releaseTextureRender();
                }
            }
            // Once this is null, the guarded surface callbacks and the posted open runnable skip
            // their work, and a second release() does nothing.
            mVideoCapture = null;
        }
    }

    @Override
    public void setVideoCore(IVideoCoreInterface iVideoCoreInterface) {
        // Replaces the video core the capture was given in open().
        mVideoCapture.setVideoCore(iVideoCoreInterface);
    }

    /**
     * Passes the bitmap straight through; requires the same IGSVideoCapture cast as switchBeauty.
     */
    public void setVideoDataPng(Bitmap mBitmap) {
        ((IGSVideoCapture) mVideoCapture).setVideoDataPng(mBitmap);
    }

    public void setVideoDataPng(Bitmap mBitmap, int localVideoLogoMarginTop,
                                int localVideoLogoMarginRight,
                                int desVideoLogoMarginTop,
                                int desVideoLogoMarginRight) {
        ((IGSVideoCapture) mVideoCapture).setVideoDataPng(mBitmap, localVideoLogoMarginTop,
                localVideoLogoMarginRight, desVideoLogoMarginTop, desVideoLogoMarginRight);
    }

    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        mVideoCapture.setHardEncodeDataCallback(callback);
    }

    @Override
    public void setFps(int fps) {
        // The value is passed through with no range check in this class.
        mVideoCapture.setFps(fps);
    }

    @Override
    public void setBitRate(int bitRate) {
        // As with setFps, any range rule is left to the capture.
        mVideoCapture.setBitRate(bitRate);
    }

    @Override
    public void switchFlashOnOrOff(boolean bOpen) {
        mVideoCapture.switchFlashOnOrOff(bOpen);
    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        return mVideoCapture.isSupportFlashOnOrOff();
    }

    @Override
    public void focusOnTouch(double x, double y, int focusWidth, int focusHeight, int viewWidth, int viewHeight) {
        // Touch point and sizes are passed through unchanged; this class does no coordinate
        // mapping of its own.
        mVideoCapture.focusOnTouch(x, y, focusWidth, focusHeight, viewWidth, viewHeight);
    }

    @Override
    public boolean isSupportFocusAuto() {
        return mVideoCapture.isSupportFocusAuto();
    }

    @Override
    public void forceKeyFrame() {
        mVideoCapture.forceKeyFrame();
    }
}
