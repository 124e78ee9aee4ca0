/*
 * The shared state is mContext. Only startAsProjection with an activity sets it, and only
 * destroyAsProjection clears it. It marks that capture was set up, which lets a null restart
 * proceed, and it supplies the WindowManager for the floating view. Showing and hiding that view
 * are posted to the main thread, and isFloatShown is only changed there. The floating view must be
 * registered through asAddFloatWindowView before the room confirms, or onAsBegin has nothing to
 * show.
 */
package com.gensee.as;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.gensee.room.RTRoom;
import com.gensee.utils.GenseeLog;

/**
 * The local screen share. Starting asks the system for screen capture (when an Activity is given)
 * and tells the room the share begins; once the room confirms, the floating stop window is shown
 * and push mode is requested. Stopping hides the window and ends the share in the room.
 */
public class AsSendImpl {
    private static final String TAG = "AsSendImpl";
    /**
     * Request code sent with the capture intent; the system result comes back to the activity
     * under this code.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 0x4153;

    private OnAsServiceListener mListener;
    private Context mContext;
    private Bitmap mVideoPng;
    private int nPngMarginTop;
    private int nPngMarginRight;
    private boolean isHardEncode;
    private boolean isPushMode;

    private View mFloatView;
    private WindowManager.LayoutParams mFloatParams;
    private boolean isFloatShown;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setOnAsServiceListener(OnAsServiceListener listener) {
        this.mListener = listener;
    }

    public void setVideoDataPng(Bitmap bmp, int marginTop, int marginRight) {
        this.mVideoPng = bmp;
        this.nPngMarginTop = marginTop;
        this.nPngMarginRight = marginRight;
    }

    public void setAsHardEncode(boolean hardEncode) {
        this.isHardEncode = hardEncode;
    }

    /**
     * With an Activity, asks the system for screen capture; with null, reuses the capture already
     * granted (after a reconnect). Either way the room is told the share begins.
     */
    public void startAsProjection(Activity activity) {
        // The room is told the share begins right after the capture request is launched, without
        // waiting for the user's answer.
        if (activity != null) {
            mContext = activity.getApplicationContext();
            MediaProjectionManager manager = (MediaProjectionManager) activity
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // Without a projection manager, no request is made, but the room is still told the
            // share begins.
            if (manager != null) {
                activity.startActivityForResult(manager.createScreenCaptureIntent(),
                        REQUEST_MEDIA_PROJECTION);
            }
        } else if (mContext == null) {
            GenseeLog.w(TAG, "startAsProjection no projection to reuse");
            return;
        }
        GenseeLog.d(TAG, "startAsProjection hardEncode = " + isHardEncode);
        RTRoom.getIns().getRoutine().asBegin(false, null);
    }

    /**
     * The room confirmed this user's share.
     */
    public void onAsBegin() {
        GenseeLog.d(TAG, "onAsBegin");
        // The show request is queued on the main thread. It does nothing unless a float view and a
        // context are present by the time it runs.
        showFloatView();
        RTRoom.getIns().getRoutine().asPushModeEnable(true, null);
    }

    public void onAsPushModeBegin() {
        GenseeLog.d(TAG, "onAsPushModeBegin hardEncode = " + isHardEncode + " logo = "
                + (mVideoPng != null) + " margin " + nPngMarginTop + "," + nPngMarginRight);
        isPushMode = true;
    }

    public void onAsPushModeEnd() {
        GenseeLog.d(TAG, "onAsPushModeEnd");
        isPushMode = false;
    }

    public void stopAsProjection() {
        GenseeLog.d(TAG, "stopAsProjection isPushMode = " + isPushMode);
        isPushMode = false;
        // The view is hidden before the room is told the share ends. Both happen on every stop,
        // whether or not push mode had begun.
        hideFloatView();
        RTRoom.getIns().getRoutine().asEnd(null);
    }

    /**
     * The user confirmed the stop dialog.
     */
    public void stopAsConfirm() {
        stopAsProjection();
    }

    public void asAddFloatWindowView(View view, WindowManager.LayoutParams params) {
        // The old view is hidden first. hideFloatView captures it now, so its queued removal still
        // targets the old view after the fields are replaced below.
        hideFloatView();
        mFloatView = view;
        mFloatParams = params;
        if (mFloatView != null) {
            // A click on the floating view asks the listener for the stop dialog, and its
            // confirmation comes back through stopAsConfirm.
            mFloatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.showAsStopConfirmDialog(v.getContext());
                    }
                }
            });
        }
    }

    public void destroyAsProjection() {
        GenseeLog.d(TAG, "destroyAsProjection");
        isPushMode = false;
        // Hide runs while the view and context are still set, since it captures them before they
        // are cleared below. With mContext cleared, a later startAsProjection(null) returns early.
        hideFloatView();
        mFloatView = null;
        mFloatParams = null;
        mVideoPng = null;
        mContext = null;
    }

    private void showFloatView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFloatShown || mFloatView == null || mContext == null) {
                    return;
                }
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // The layout params are read when this runs, so the params from the latest
                // asAddFloatWindowView are used.
                wm.addView(mFloatView, mFloatParams);
                isFloatShown = true;
            }
        });
    }

    private void hideFloatView() {
        // Copied into locals so that reassigning or clearing the fields afterwards does not change
        // which view this posted removal acts on.
        final View view = mFloatView;
        final Context context = mContext;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFloatShown || view == null || context == null) {
                    return;
                }
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(view);
                isFloatShown = false;
            }
        });
    }
}
