/*
 * Receives screen-sharing events from the routine layer and tracks two flags: whether any share is
 * running and whether the local user owns it. It forwards each event to an optional IAsCallBack.
 * For local sharing it creates an AsSendImpl on first need and registers itself as that sender's
 * OnAsServiceListener, so stop-confirm and rotation requests come back here and go on to a
 * separately set listener. In push mode, onAsPushModeBegin stores a sink handle that pushAsData
 * needs. onAsPushModeEnd and onRoomReconnecting reset the handle to 0, so pushes fail until the
 * next begin. After a join confirm, onAsRePublish restarts projection if the local user was
 * sharing.
 */
package com.gensee.as;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;

import com.gensee.callback.IAsCallBack;
import com.gensee.room.AbsModule;
import com.gensee.room.RTRoom;
import com.gensee.routine.IRTEvent;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.RTLog;

public class AsEventImpl extends AbsModule implements IRTEvent.IAsEvent,
        OnAsServiceListener {
    private static final String TAG = AsEventImpl.class.getSimpleName();
    private IAsCallBack asCallBack;
    /**
     * Set by onAsBegin and cleared by onAsEnd; isSelfAsPlaying is also cleared by asEnd without
     * waiting for onAsEnd.
     */
    private boolean isAsPlaying = false;
    /**
     * One reused frame holder: null until the first sendAsData, then updated in place, and read
     * back by onAsCapture.
     */
    private AsDataInfo sendDataInfo;

    private AsSendImpl mAsSendImpl;
    private boolean isSelfAsPlaying = false;

    /**
     * The logo and its margins are cached here so that asBegin can apply them to a sender created
     * after setVideoDataPng was called.
     */
    private Bitmap mBitmapVideoPng;

    private int nVideoPngMarginTop;
    private int nVideoPngMarginRight;

    /**
     * Last positive frame size, reused when onAsData reports a non-positive size.
     */
    private int nWidth;
    private int nHeight;
    /**
     * 0 means push mode is not active.
     */
    private long asSinkHandle;

    public void setAsCallBack(IAsCallBack mAsCallBack) {
        this.asCallBack = mAsCallBack;
    }

    @Override
    public void onAsJoinConfirm(boolean bRet) {
        RTLog.i(TAG, "onAsJoinConfirm bRet " + bRet);
        if (null != asCallBack) {
            asCallBack.onAsJoinConfirm(bRet);
        }
        // 若自己正在共享，重新发布本地屏幕共享
        onAsRePublish();
    }

    @Override
    public void onAsBegin(long userId) {
        RTLog.i(TAG, "onAsBegin owner " + userId);
        // While sharing locally, a begin event with user id -1 is ignored, so the local flag stays
        // set and the callback is not notified.
        if (isSelfAsPlaying && userId == -1) {
            return;
        }

        // For example, with room user id 1001, an owner id of 1001 marks the share as local, and
        // any other id clears the local flag.
        isSelfAsPlaying = userId == RTRoom.getIns().getUserId();
        isAsPlaying = true;
        if (null != asCallBack) {
            asCallBack.onAsBegin(userId);
        }

        if (null != mAsSendImpl && isSelfAsPlaying) {
            mAsSendImpl.onAsBegin();
        }
    }

    @Override
    public void onAsEnd() {
        RTLog.i(TAG, "onAsEnd ");
        isSelfAsPlaying = false;
        isAsPlaying = false;
        if (null != asCallBack) {
            asCallBack.onAsEnd();
        }
    }

    @Override
    public void onAsData(byte[] data, int width, int height) {
        GenseeLog.d(TAG, " onAsData data.length = " + data.length
                + " width = " + width + " height = " + height);
        // For example, a 1280x720 frame followed by one reported as 0x0 is still forwarded as
        // 1280x720.
        if (width > 0 && height > 0) {
            nWidth = width;
            nHeight = height;
        }
        if (asCallBack != null) {
            asCallBack.onAsData(data, nWidth, nHeight);
        }

    }

    public AsDataInfo onAsCapture() {
        GenseeLog.d(TAG, "onAsCapture ");
        return sendDataInfo;
    }

    public boolean sendAsData(byte[] data, int width, int height) {
        GenseeLog.d(TAG, "sendAsData ");
        // The first call allocates the holder and later calls overwrite it, so only the latest
        // frame is kept; it always returns true.
        if (sendDataInfo == null) {
            sendDataInfo = new AsDataInfo(width, height, data, 0);
        } else {
            sendDataInfo.update(width, height, data, 0);
        }
        return true;
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

    @Override
    public boolean isAsPlaying() {
        return isAsPlaying;
    }

    @Override
    public boolean isSelfAsPlaying() {
        return isSelfAsPlaying;
    }

    @Override
    public void onAsPushModeBegin(long asSinkHandle) {
        GenseeLog.d(TAG, "onAsPushModeBegin asSinkHandle = " + asSinkHandle);
        this.asSinkHandle = asSinkHandle;
        if (null != mAsSendImpl) {
            mAsSendImpl.onAsPushModeBegin();
        }
    }

    @Override
    public void onAsPushModeEnd(long asSinkHandle) {
        GenseeLog.d(TAG, "onAsPushModeEnd asSinkHandle = " + asSinkHandle);
        this.asSinkHandle = 0;
        if (null != mAsSendImpl) {
            mAsSendImpl.onAsPushModeEnd();
        }
    }

    @Override
    public void onAsPushModeForceKey(long asSinkHandle) {
        GenseeLog.d(TAG, "onAsPushModeForceKey asSinkHandle = " + asSinkHandle);
    }

    public boolean pushAsData(byte[] data, int fps, int fmtType, int width, int height, OnTaskRet ret) {
        // With no sink handle, nothing is sent, ret is not invoked, and false is returned.
        if (asSinkHandle != 0) {
            RTRoom.getIns().getRoutine().asPushModeData(data, fmtType, width, height,
                    fps, asSinkHandle, ret);
            return true;
        }
        return false;
    }

    public void asBegin(Activity activity) {
        // Registering this object as the sender's listener routes the sender's dialog and rotation
        // requests through this class.
        if (null == mAsSendImpl) {
            mAsSendImpl = new AsSendImpl();
            mAsSendImpl.setOnAsServiceListener(this);
        }
        // A recycled bitmap is skipped, and the sender keeps whatever logo it had.
        if (null != mBitmapVideoPng && !mBitmapVideoPng.isRecycled()) {
            mAsSendImpl.setVideoDataPng(mBitmapVideoPng, nVideoPngMarginTop,
                    nVideoPngMarginRight);
        }
        mAsSendImpl.startAsProjection(activity);
    }

    public void asEnd() {
        // Local sharing is stopped at the sender and the flag is cleared at once. Otherwise the
        // routine is asked to end sharing.
        if (isSelfAsPlaying) {
            if (null != mAsSendImpl) {
                mAsSendImpl.stopAsProjection();
            }
            isSelfAsPlaying = false;
        } else {
            RTRoom.getIns().getRoutine().asEnd(null);
        }
    }

    /**
     * 停止屏幕共享的结束确认
     */
    public void asEndConfirm() {
        if (null != mAsSendImpl) {
            mAsSendImpl.stopAsConfirm();
        }
    }

    public void asAddFloatWindowView(View view, WindowManager.LayoutParams params) {
        if (null == mAsSendImpl) {
            mAsSendImpl = new AsSendImpl();
            mAsSendImpl.setOnAsServiceListener(this);
        }
        mAsSendImpl.asAddFloatWindowView(view, params);
    }

    public void asDestroy() {
        if (null != mAsSendImpl) {
            mAsSendImpl.destroyAsProjection();
        }
        // Dropping the sender and the logo means the next asBegin builds a fresh sender with no
        // logo until setVideoDataPng is called again.
        this.mBitmapVideoPng = null;
        this.mAsSendImpl = null;
    }

    public void setVideoDataPng(Bitmap bmp, int desVideoLogoMarginTop,
                                int desVideoLogoMarginRight) {
        this.mBitmapVideoPng = bmp;
        this.nVideoPngMarginTop = desVideoLogoMarginTop;
        this.nVideoPngMarginRight = desVideoLogoMarginRight;
        // An existing sender gets the logo at once; otherwise the cached values are applied at the
        // next asBegin.
        if (null != mAsSendImpl) {
            mAsSendImpl.setVideoDataPng(bmp, desVideoLogoMarginTop,
                    desVideoLogoMarginRight);
        }
    }

    public void setAsHardEncode(boolean hardEncode) {
        if (null == mAsSendImpl) {
            mAsSendImpl = new AsSendImpl();
            mAsSendImpl.setOnAsServiceListener(this);
        }
        mAsSendImpl.setAsHardEncode(hardEncode);
    }

    public void onRoomReconnecting() {
        // Reconnecting invalidates the sink handle the same way onAsPushModeEnd does, so
        // pushAsData returns false until push mode begins again.
        this.asSinkHandle = 0;
        GenseeLog.d(TAG, "onRoomReconnecting asSinkHandle = " + asSinkHandle);
        if (null != mAsSendImpl) {
            mAsSendImpl.onAsPushModeEnd();
        }
    }

    public void onAsRePublish() {
        if (null != mAsSendImpl && isSelfAsPlaying) {
            // This runs only when a sender exists and the local flag is still set.
            mAsSendImpl.startAsProjection(null);
        }
    }

    /******************
     * {@link OnAsServiceListener}
     ***************/
    private OnAsServiceListener mOnAsServiceListener;

    /**
     * Receives the stop-confirm and rotation requests that the sender reports to this object.
     */
    public void setOnAsServiceListener(OnAsServiceListener mServiceListener) {
        this.mOnAsServiceListener = mServiceListener;
    }

    @Override
    public void showAsStopConfirmDialog(Context context) {
        if (null != mOnAsServiceListener) {
            mOnAsServiceListener.showAsStopConfirmDialog(context);
        }
    }
    @Override
    public void onAsRotationChanged(int rotationMode){
        if (null != mOnAsServiceListener) {
            mOnAsServiceListener.onAsRotationChanged(rotationMode);
        }
    }

    /**
     * Only a share owned by the local user is ended on leave.
     */
    public void leave() {
        if (isSelfAsPlaying) {
            asEnd();
        }
    }
}
