/*
 * Sizes the root view either as a full-screen panel or as a 16:9 strip across the top, choosing
 * between them from a bitmask of UI flags that is saved to and restored from the instance-state
 * Bundle. The constructor starts an OrientationEventListener that sorts sensor angles into
 * portrait or landscape. Only while the full-screen flag is set does it ask the hosting Activity
 * to rotate. layout applies the saved or default mode, and onDestroy stops the listener.
 * Subclasses supply layoutRestore and showFullScreen.
 */
package com.gensee.fastsdk.ui.holder.topfloat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.utils.GenseeLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class TopFloatHolder extends BaseHolder {
    /**
     * The mode values are distinct bits (1, 2, 4), so several can be set together in uimode.
     */
    public static final int UI_FULLSCREEN = 1;
    public static final int UI_FULLSCREEN_SHOW_VIDEO = 2;
    public static final int UI_NORSCREEN_TOP_VIDEO = 4;


    public static final int OREITATION_PORTRAIT = 1;
    public static final int OREITATION_LANDSCAPE = 0;

    private static final String UI_MODE_KEY = "ui.mode.key";
    /**
     * Bitmask of the mode flags above; 0 means no flag is set.
     */
    protected int uimode = 0;

    private RelativeLayout.LayoutParams topFloatParam;
    private RelativeLayout.LayoutParams fullParam;

    public TopFloatHolder(View rootView, Object obj) {
        super(rootView, obj);
        startOrientation(getContext());
    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    public void onClick(View v) {

    }


    public void setRequestedOrientation(int orientation) {
        // Outside full-screen mode, rotation requests are ignored and the Activity keeps its
        // current orientation.
        if ((uimode & UI_FULLSCREEN) != UI_FULLSCREEN) {
            return;
        }

        if (orientation == OREITATION_PORTRAIT) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    @Override
    public void layout(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            // A fresh start adds the top-video bit while keeping any bits set earlier through
            // updateUIMode.
            uimode |= UI_NORSCREEN_TOP_VIDEO;
        } else {
            // A restore replaces the whole mask with the saved value, or 0 if none was saved.
            uimode = savedInstanceState.getInt(UI_MODE_KEY, 0);
        }

        if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {        //如果是全屏
            rootView.setLayoutParams(getFullParam());
        } else {
            rootView.setLayoutParams(getTopLayoutParam());
        }

        GenseeLog.i("TopFloatHolder layout uimode = " + uimode);
    }



    public void updateUIMode(int mode, boolean add) {
        // For example, with uimode 5 (1|4), updateUIMode(1, false) leaves 4.
        uimode = add ? (uimode | mode) : (uimode & (~mode));
    }

    public int getUIMode() {
        return uimode;
    }

    public RelativeLayout.LayoutParams getTopLayoutParam() {
        if (topFloatParam == null) {
            // The first call reuses the root view's own params object, which the cast requires to
            // be a RelativeLayout.LayoutParams, so later changes edit the view's params directly.
            topFloatParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        }
        topFloatParam.width = getContext().getResources().getDisplayMetrics().widthPixels;
        // Integer math rounds down: a width of 1080 gives 9720 / 16 = 607.
        topFloatParam.height = (topFloatParam.width * 9) / 16;       //16:9

        return topFloatParam;
    }

    public RelativeLayout.LayoutParams getFullParam() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        if (fullParam == null) {
            // The cached params are refreshed on every call, because the display size changes
            // after a rotation.
            fullParam = new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
        } else {
            fullParam.width = dm.widthPixels;
            fullParam.height = dm.heightPixels;
        }
        GenseeLog.i("create getFullParam = " + fullParam.width + " : " + fullParam.height);
        return fullParam;
    }

    


    @Override
    public void onSaveInstence(Bundle outState) {
        super.onSaveInstence(outState);
        outState.putInt(UI_MODE_KEY, uimode);
    }


    public abstract void layoutRestore();

    public abstract void showFullScreen(boolean isFull);

    //横竖屏切换监听
    private OrientationEventListener mOrientationListener;
    protected int mCurrentOrient = -1;
    protected boolean bEnable = false;

    public static String timeStamp2Date(long timestamp, String format, String gmt) {
        // A null or empty pattern falls back to the default date-time format; a null gmt keeps the
        // default time zone.
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        if (gmt != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(gmt));
        }
        return dateFormat.format(new Date(timestamp));
    }

    protected void startOrientation(Context context) {
        // Drops any earlier listener so only one is active at a time.
        stopOrientation();

        mOrientationListener = new OrientationEventListener(context) {
            public void onOrientationChanged(int rotation) {
                if (!bEnable) {
                    return;
                }

                // Angles 0–45, 135–225 and 315 and above count as portrait; 46–134 and 226–314
                // count as landscape. An angle of -1 (the sensor's unknown value) matches neither
                // branch.
                if (((rotation >= 0) && (rotation <= 45)) || (rotation >= 315) || ((rotation >= 135) && (rotation <= 225))) {
                    //竖屏
                    processSmallOrientation();
                } else if (((rotation > 45) && (rotation < 135)) || ((rotation > 225) && (rotation < 315))) {
                    processBigOrientation();
                }
            }
        };

        bEnable = true;
        mOrientationListener.enable();
    }


    protected void processSmallOrientation() {
        // The guard sends one request per change, so readings of 10 and then 30 degrees make a
        // single portrait request.
        if (mCurrentOrient != OREITATION_PORTRAIT) {
            mCurrentOrient = OREITATION_PORTRAIT;
            setRequestedOrientation(OREITATION_PORTRAIT);
        }
    }

    protected void processBigOrientation() {
        if (mCurrentOrient != OREITATION_LANDSCAPE) {
            mCurrentOrient = OREITATION_LANDSCAPE;
            setRequestedOrientation(OREITATION_LANDSCAPE);
        }
    }

    protected void stopOrientation() {
        if (null == mOrientationListener) {
            return;
        }

        bEnable = false;
        mOrientationListener.disable();
        // Resetting to -1 makes the first reading after a restart issue a request again.
        mCurrentOrient = -1;
        mOrientationListener = null;
    }

    public void onDestroy() {
        stopOrientation();
    }
}
