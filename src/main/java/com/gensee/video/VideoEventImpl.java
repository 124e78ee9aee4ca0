/*
 * Relays the engine's video events to the video callback when one is set and drops them otherwise.
 * These cover the join confirmation, camera availability and opening or closing, remote video
 * join, leave, activation, display and rendered frames. It also answers the engine's device
 * queries itself: a device name is the camera index as text, the camera count comes from the
 * Android Camera API, and capture start and stop are only logged and reported as successful.
 * getVideoParm serves stored video settings from the shared preferences with a fallback default.
 */
package com.gensee.video;

import android.hardware.Camera;

import com.gensee.callback.IVideoCallBack;
import com.gensee.common.RTSharedPref;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;

/**
 * Forwards video events to the video callback. The engine's capture queries (cameras, capture
 * start/stop) are answered here; the local camera itself is run by the local video view.
 */
public class VideoEventImpl extends AbsModule implements IRTEvent.IVideoEvent {
    private static final String TAG = "VideoEventImpl";
    private IVideoCallBack videoCallBack;

    public void setVideoCallBack(IVideoCallBack videoCallBack) {
        this.videoCallBack = videoCallBack;
    }

    /**
     * Answers the "save.video.*" setting queries: the stored preference if any, else def.
     */
    public int getVideoParm(String key, int def) {
        // When getIns returns null, the default is used and still logged, so the caller always
        // gets a value.
        RTSharedPref pref = RTSharedPref.getIns();
        int value = pref != null ? pref.getInt(key, def) : def;
        GenseeLog.d(TAG, "getVideoParm key = " + key + " value = " + value);
        return value;
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

    @Override
    public void onVideoJoinConfirm(boolean value) {
        GenseeLog.d(TAG, "onVideoJoinConfirm value = " + value);
        if (null != videoCallBack) {
            videoCallBack.onVideoJoinConfirm(value);
        }
    }

    @Override
    public void onVideoCameraAvailiable(boolean enable) {
        if (null != videoCallBack) {
            videoCallBack.onVideoCameraAvailiable(enable);
        }
    }

    @Override
    public void onVideoCameraOpened() {
        GenseeLog.d(TAG, "onVideoCameraOpened");
        if (null != videoCallBack) {
            videoCallBack.onVideoCameraOpened();
        }
    }

    @Override
    public void onVideoCameraClosed() {
        GenseeLog.d(TAG, "onVideoCameraClosed");
        if (null != videoCallBack) {
            videoCallBack.onVideoCameraClosed();
        }
    }

    @Override
    public void onVideoJoin(UserInfo userInfo) {
        if (null != videoCallBack) {
            videoCallBack.onVideoJoin(userInfo);
        }
    }

    @Override
    public void onVideoLeave(long userid) {
        if (null != videoCallBack) {
            videoCallBack.onVideoLeave(userid);
        }
    }

    @Override
    public void onVideoActived(UserInfo userInfo, boolean pIsActive) {
        if (null != videoCallBack) {
            videoCallBack.onVideoActived(userInfo, pIsActive);
        }
    }

    @Override
    public void onVideoDisplay(UserInfo remote) {
        if (null != videoCallBack) {
            videoCallBack.onVideoDisplay(remote);
        }
    }

    @Override
    public void onVideoUndisplay(long j3rdCode) {
        if (null != videoCallBack) {
            videoCallBack.onVideoUndisplay(j3rdCode);
        }
    }

    @Override
    public void onVideoSyncDisplay(boolean enable, long[] j3rdIds) {
        if (null != videoCallBack) {
            videoCallBack.onVideoSyncDisplay(enable, j3rdIds);
        }
    }

    /**
     * The frame array is handed to the callback as the same reference, without copying; format,
     * width, height and rotation describe how to read it.
     */
    @Override
    public void onVideoData4Render(long j3rdCode, int format, int width, int height,
                                   float rotation, byte[] data, int type) {
        if (null != videoCallBack) {
            videoCallBack.onVideoData4Render(j3rdCode, format, width, height, rotation, data,
                    type);
        }
    }

    @Override
    public String getDeviceName(int cameraId) {
        // The name is the camera id as decimal text; for example, camera 1 is named "1".
        return String.valueOf(cameraId);
    }

    @Override
    public boolean startCaptureVideo(long j3rdCode, String deviceName, int frameWidth,
                                     int frameHeight, int videoFrameRate) {
        GenseeLog.d(TAG, "startCaptureVideo userId = " + j3rdCode + " device = " + deviceName
                + " " + frameWidth + "x" + frameHeight + " fps = " + videoFrameRate);
        // Reports success to the engine even though this method starts nothing itself.
        return true;
    }

    @Override
    public boolean stopCaptureVideo() {
        // Likewise reports success without stopping anything here.
        GenseeLog.d(TAG, "stopCaptureVideo");
        return true;
    }

    @Override
    public int getNumberOfCameras() {
        // Counts every camera the Android Camera API reports, front and back.
        return Camera.getNumberOfCameras();
    }
}
