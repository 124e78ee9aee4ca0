/*
 * Tap focus runs in two phases around one main-thread handler. onTouch needs a camera from
 * setCamera and a view and activity from initialize. It turns the tap into focus and metering
 * squares through tapArea and applies them with setParameters. It then either starts autofocus or
 * goes straight to scheduling the reset. The reset message reaches resetFocus, which clears both
 * area lists; a new tap or removeResetFocusMessage drops a pending one.
 */
package com.gensee.fastsdk.util;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.utils.GenseeLog;
import com.gensee.view.VideoCameraCapture;

import java.util.Collections;
import java.util.List;

/**
 * Tap to focus on the publisher's camera preview: the tapped point becomes the camera's focus and
 * metering area, and a few seconds after the focus the areas go back to the camera's default.
 */
public class FocusManager {

    private static final String TAG = "FocusManager";
    private static final int MSG_RESET_FOCUS = 1;
    /**
     * Milliseconds handed to sendEmptyMessageDelayed, counted from the autofocus callback, or from
     * the area update when only metering is supported.
     */
    private static final int RESET_FOCUS_DELAY = 3000;
    // side of the focus area in camera units (-1000..1000); metering uses 1.5 times it
    private static final int FOCUS_AREA_SIZE = 200;

    private Camera camera;
    /**
     * May stay null: then the tap point is not mirrored and getDisplayOrientation assumes an
     * orientation of 90.
     */
    private Camera.CameraInfo cameraInfo;
    private View previewView;
    private Activity activity;

    /**
     * Bound to the main looper, so resetFocus always runs on the main thread, whatever thread
     * posts the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESET_FOCUS) {
                resetFocus();
            }
        }
    };

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setCameraInfo(Camera.CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void initialize(View previewView, Activity activity) {
        this.previewView = previewView;
        this.activity = activity;
    }

    /**
     * Returns true when the event is taken, and false when the camera or view is missing, neither
     * area kind is supported, or a camera call throws.
     */
    public boolean onTouch(MotionEvent event) {
        // The down is taken so that the up of the same tap comes here; the up focuses.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (camera == null || previewView == null || activity == null) {
            return false;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFocusModes();
            // Focus areas only take effect through autoFocus, so they are used only when the
            // camera lists the auto mode as well as allowing areas.
            boolean focusAreaSupported = params.getMaxNumFocusAreas() > 0 && modes != null
                    && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            boolean meteringAreaSupported = params.getMaxNumMeteringAreas() > 0;
            if (!focusAreaSupported && !meteringAreaSupported) {
                return false;
            }
            // A reset left from an earlier tap would clear the new areas, and a running autofocus
            // is stopped before its parameters change.
            handler.removeMessages(MSG_RESET_FOCUS);
            camera.cancelAutoFocus();
            if (focusAreaSupported) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                params.setFocusAreas(tapArea(event.getX(), event.getY(), FOCUS_AREA_SIZE));
            }
            if (meteringAreaSupported) {
                params.setMeteringAreas(tapArea(event.getX(), event.getY(), FOCUS_AREA_SIZE * 3 / 2));
            }
            camera.setParameters(params);
            if (focusAreaSupported) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        GenseeLog.d(TAG, "onAutoFocus success = " + success);
                        handler.sendEmptyMessageDelayed(MSG_RESET_FOCUS, RESET_FOCUS_DELAY);
                    }
                });
            } else {
                handler.sendEmptyMessageDelayed(MSG_RESET_FOCUS, RESET_FOCUS_DELAY);
            }
        } catch (RuntimeException e) {
            // Camera calls throw RuntimeException, for example when setParameters gets a value the
            // driver rejects; the tap is then not taken.
            GenseeLog.w(TAG, "onTouch focus failed " + e.getMessage());
            return false;
        }
        return true;
    }

    public void removeResetFocusMessage() {
        handler.removeMessages(MSG_RESET_FOCUS);
    }

    private void resetFocus() {
        if (camera == null) {
            return;
        }
        try {
            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                // A null list hands the area choice back to the camera driver; the focus mode
                // stays auto.
                params.setFocusAreas(null);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(null);
            }
            camera.setParameters(params);
        } catch (RuntimeException e) {
            GenseeLog.w(TAG, "resetFocus failed " + e.getMessage());
        }
    }

    /**
     * The square of the given side around the tapped view point, in camera coordinates: the
     * camera-to-view matrix (front camera mirrored, turned by the display orientation, scaled from
     * -1000..1000 to the view) inverted.
     */
    private List<Camera.Area> tapArea(float x, float y, int size) {
        int w = previewView.getWidth();
        int h = previewView.getHeight();
        boolean mirror = cameraInfo != null && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        Matrix matrix = new Matrix();
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(getDisplayOrientation());
        // Scales the 2000-unit camera span onto the view's width and height; the translate then
        // puts camera 0,0 at the view's centre.
        matrix.postScale(w / 2000f, h / 2000f);
        matrix.postTranslate(w / 2f, h / 2f);
        Matrix viewToCamera = new Matrix();
        // Before layout the view has no size, so the matrix has no inverse. invert then returns
        // false and viewToCamera stays the identity, so the raw view point is clamped.
        matrix.invert(viewToCamera);
        float[] pt = {x, y};
        viewToCamera.mapPoints(pt);
        // Example, back camera, display orientation 90, view 1000 x 2000: the forward map is (x,
        // y) to (500 - y/2, 1000 + x). A tap at view 0,0 maps to camera -1000,1000, so left =
        // clamp(-1100) = -1000 and top = clamp(900) = 800, giving the square -1000,800 to
        // -800,1000.
        int left = clamp((int) pt[0] - size / 2, size);
        int top = clamp((int) pt[1] - size / 2, size);
        return Collections.singletonList(new Camera.Area(new Rect(left, top, left + size, top + size), 1000));
    }

    /**
     * Keeps start within -1000..1000 - size so the whole square fits the camera range; 950 with
     * size 200 gives 800.
     */
    private static int clamp(int start, int size) {
        return Math.max(-1000, Math.min(1000 - size, start));
    }

    private int getDisplayOrientation() {
        Camera.CameraInfo info = cameraInfo;
        if (info == null) {
            // without the camera info the back camera's usual 90 is taken
            info = new Camera.CameraInfo();
            info.orientation = 90;
        }
        return VideoCameraCapture.getCameraDisplayOrientation(activity, info);
    }
}
