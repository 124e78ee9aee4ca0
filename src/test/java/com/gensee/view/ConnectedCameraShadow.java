package com.gensee.view;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's camera, closer to a device: Camera.open leaves the native handle set (ShadowCamera
 * leaves it 0, which VideoCameraCapture.checkPermission reads as a camera refused to the app), and
 * setting the display orientation leaves the camera's mounting angle alone (ShadowCamera writes it
 * into the CameraInfo that getCameraInfo hands out).
 */
@Implements(Camera.class)
public class ConnectedCameraShadow extends ShadowCamera {
    /**
     * Only this shadow holds the angle, so the CameraInfo that getCameraInfo hands out keeps the
     * mounting angle each test sets.
     */
    private int displayOrientation;

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        // A nonzero handle makes checkPermission accept the camera; cameraChoiceAndSwitchRules
        // sets it back to 0 to have one refused.
        ReflectionHelpers.setField(camera, "mNativeContext", 1L);
        return camera;
    }

    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }
}
