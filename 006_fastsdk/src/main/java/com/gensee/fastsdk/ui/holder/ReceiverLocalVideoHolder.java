package com.gensee.fastsdk.ui.holder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.LocalTextureVideoView;

import java.util.Calendar;

/**
 * 接收端本地摄像头视频窗口的封装，可拖动
 */
public class ReceiverLocalVideoHolder extends BaseHolder implements ILocalVideoView.OnCameraPermissionListener, View.OnTouchListener {
    private static final String TAG = "ReceiverLocalVideoHolder";
    private LocalTextureVideoView localTextureVideoView;
    private RelativeLayout.LayoutParams portraitLayoutParams;//竖屏布局参数
    private RelativeLayout.LayoutParams landScapeLayoutParams;//横屏布局参数
    private ImageView ivBg, ivClose;
    private RelativeLayout rlTmpTop;//占位用
    private RelativeLayout rlBorder;
    private int portraitLeft = -1, portraitTop = -1;//窗口位置
    private RelativeLayout parentRootView;
    private GestureDetector detector;// 手势事件处理器
    private GSListener gsListener;

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            showBorder(false);
        }
    };

    /**
     * 延迟关闭边框
     */
    private void delayDismissRunnable() {
        postDelayed(dismissRunnable, 3000);
    }

    /**
     * 显示或者隐藏边框
     *
     * @param bVisible
     */
    private void showBorder(boolean bVisible) {
        ivBg.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        rlBorder.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        if (bVisible) {
            int[] point = new int[2];
            rlBorder.getLocationOnScreen(point);
            int[] parentPoint = new int[2];
            parentRootView.getLocationOnScreen(parentPoint);
            // If the border would hang past the parent's bottom edge, the window is pulled up so
            // the border ends at the parent's bottom. Both the border height and the placeholder
            // height are subtracted.
            if (point[1] + rlBorder.getMeasuredHeight() > parentPoint[1] + parentRootView.getHeight()) {
                portraitTop = parentRootView.getHeight() - rlTmpTop.getMeasuredHeight() - rlBorder.getMeasuredHeight();
                setPosition();
            }
            // Each time the border is shown, the 3-second auto-hide restarts. Hiding removes the
            // pending callback so a stale hide cannot fire later.
            delayDismissRunnable();
        } else {
            removeCallbacks(dismissRunnable);
        }
    }

    @Override
    public void onCameraPermission() {
        post(new Runnable() {

            @Override
            public void run() {
                // The check runs on the UI thread via post because it may show a dialog, and the
                // listener may be called from elsewhere.
                if (!GenseeUtils.checkPackagePermission(getContext(), "android.permission.RECORD_VIDEO")) {
                    ((BaseActivity) getContext()).showCancelErrMsg(getString(ResManager.getStringId("package_no_camera_perssmion")), getString(ResManager
                            .getStringId("gs_i_known")));
                }

            }
        });
    }

    private class GSListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            showBorder(ivBg.getVisibility()!=View.VISIBLE);
            return false;
        }

    }

    public ReceiverLocalVideoHolder(View rootView, Object obj) {
        super(rootView, obj);
        parentRootView = (RelativeLayout) obj;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("receiverLocalVideoCloseIv")) {
            PlayerLive.getIns().acceptOpenCamera(false);
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    protected void initComp(Object obj) {
        localTextureVideoView = (LocalTextureVideoView) findViewById(ResManager.getId("receiverlocalvideoview"));
        localTextureVideoView.setOnCameraPermissionListener(this);
        ivBg = (ImageView) findViewById(ResManager.getId("receiverlocalvideoviewIv"));
        ivClose = (ImageView) findViewById(ResManager.getId("receiverLocalVideoCloseIv"));
        rlTmpTop = (RelativeLayout) findViewById(ResManager.getId("tmpTop"));
        // This runs before the detector and rlBorder are assigned, so it relies on the camera not
        // being open yet when initComp runs. Otherwise setPosition and its helpers would see
        // uninitialised fields.
        setOrientation(Configuration.ORIENTATION_PORTRAIT);//先设置为竖屏
        if (detector == null) {
            gsListener = new GSListener();
            detector = new GestureDetector(getContext(), gsListener);
        }
        rlBorder = (RelativeLayout) findViewById(ResManager.getId("border_rl"));
        rootView.setOnTouchListener(this);
    }

    /**
     * 将本地视频控件设置给PlayerLive
     */
    public void setLocalTextureVideoView() {
        PlayerLive.getIns().setLocalTextureVideoView(localTextureVideoView);
    }

    /**
     * 根据屏幕方向设置采集方向，摄像头打开时同时调整布局和位置
     *
     * @param orientation
     */
    public void setOrientation(int orientation) {
        GenseeLog.i(TAG, "setOrientation orientation:" + orientation);
        GenseeLog.i(TAG, "setOrientation isVideoCameraOpen:" + PlayerLive.getIns().isVideoCameraOpen());
        GenseeLog.i(TAG, "setOrientation bRemoveFlag:" + bRemoveFlag);
        localTextureVideoView.setOrientation(GenseeUtils.getVideoCaptureOrientation(orientation));
        // Layout and position change only while the camera is open and the view is attached. The
        // capture orientation above is updated in every case.
        if (PlayerLive.getIns().isVideoCameraOpen()&&!bRemoveFlag) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setPotraitLayoutParams();
            } else {
                setLandScapeParams();
            }
            initDefaultPosition();
        }
    }

    /**
     * 设置竖屏布局显示模式
     */
    private void setPotraitLayoutParams() {
        if (portraitLayoutParams == null) {
            portraitLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());
            // Sizing is done once and cached, using the screen width at first use. Width is 30% of
            // the screen. The view is made 4:3 tall but its displayed height is 16:9, with equal
            // negative top and bottom margins cropping the excess. For example, 1080 px gives
            // width 324, needHeight 432, nHeigth 182, margin 125.
            portraitLayoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels * 3 / 10;
            int needHeight = portraitLayoutParams.width * 4 / 3;
            int nHeigth = portraitLayoutParams.width * 9 / 16;
            int margin = (needHeight - nHeigth) / 2;
            portraitLayoutParams.height = needHeight;
            portraitLayoutParams.topMargin = -margin;
            portraitLayoutParams.bottomMargin = -margin;
            portraitLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        }
        localTextureVideoView.setLayoutParams(portraitLayoutParams);
        int nHeigth = portraitLayoutParams.width * 9 / 16;
        int otherSize = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("receiver_localvideo_bianjie"));
        RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
        // The background and the placeholder are sized to the visible 16:9 area plus the border
        // dimension on each axis, not to the full 4:3 view height.
        tmp.width = portraitLayoutParams.width + otherSize;
        tmp.height = nHeigth + otherSize;
        ivBg.setLayoutParams(tmp);
        rlTmpTop.setLayoutParams(new RelativeLayout.LayoutParams(tmp.width, tmp.height));
    }

    /**
     * 设置横屏布局显示模式
     */
    private void setLandScapeParams() {
        if (landScapeLayoutParams == null) {
            landScapeLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());
            landScapeLayoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels * 3 / 10;
            GenseeLog.i(TAG, "setLandScapeParams width:" + getContext().getResources().getDisplayMetrics().widthPixels);
            GenseeLog.i(TAG, "setLandScapeParams height:" + getContext().getResources().getDisplayMetrics().heightPixels);
            // In landscape the view is made 3:4 of its width, which is shorter than 16:9, so
            // margin comes out negative and the negative margins become positive ones. For
            // example, width 576 gives needHeight 432, nHeigth 324, margin -54.
            int needHeight = landScapeLayoutParams.width * 3 / 4;
            int nHeigth = landScapeLayoutParams.width * 9 / 16;
            int margin = (needHeight - nHeigth) / 2;
            landScapeLayoutParams.height = needHeight;
            landScapeLayoutParams.topMargin = -margin;
            landScapeLayoutParams.bottomMargin = -margin;
            landScapeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        }
        localTextureVideoView.setLayoutParams(landScapeLayoutParams);
        int nHeigth = landScapeLayoutParams.width * 9 / 16;
        int otherSize = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("receiver_localvideo_bianjie"));
        RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
        tmp.width = landScapeLayoutParams.width + otherSize;
        tmp.height = nHeigth + otherSize;
        ivBg.setLayoutParams(tmp);
        rlTmpTop.setLayoutParams(new RelativeLayout.LayoutParams(tmp.width, tmp.height));
    }

    /**
     * 计算默认出现的位置
     */
    public void initDefaultPosition() {
        Activity act = (Activity) getContext();
        if (act.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            int uimode = ((LiveActivity) getContext()).getUIMode();
            portraitLeft = 0;
            int top = ((LiveActivity) getContext()).getReceiveLocalVideoTop();
            portraitTop = top;
            // Bit 0 of the UI mode marks picture-in-picture. Only then is the top recomputed;
            // otherwise the activity-supplied top is used as is.
            if ((uimode & 1) == 1) {//画中画模式下按画中画重新计算位置
                processPIP();
            }
        } else { //横屏
            portraitLeft = 0;
            portraitTop = 0;
            processPIP();
        }
        setPosition();
    }

    private void processPIP() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int nScreenHeight;
        int nScreenWidth;
        int nViewHeight;
        int nViewWidth;

        // This normalises to landscape, so width is the longer side. Portrait mode swaps it back
        // below, because the metrics may not yet reflect the requested orientation.
        nScreenWidth = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.widthPixels : mDisplayMetrics.heightPixels;
        nScreenHeight = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.heightPixels : mDisplayMetrics.widthPixels;
        Activity act = (Activity) getContext();
        if (act.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            nScreenHeight = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.widthPixels : mDisplayMetrics.heightPixels;
            nScreenWidth = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.heightPixels : mDisplayMetrics.widthPixels;
        }

        nViewWidth = (int) (nScreenWidth * 0.3);
        nViewHeight = nViewWidth * 9 / 16;
        int bottom1 = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_bottom_margin"));
        int centerbottom2 = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_center_margin"));
        int localVideoBottom = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("local_video_bottom_height"));
        // The top is chosen so the window sits above the stacked bottom margins and the video
        // height. The placeholder height must already be set by the layout methods, so they have
        // to run before this.
        portraitTop = nScreenHeight - bottom1 - centerbottom2 - nViewHeight - localVideoBottom - rlTmpTop.getLayoutParams().height;
    }

    /**
     * 视频打开时候，需要做的操作
     */
    public void onVideoOpen() {
        post(new Runnable() {
            @Override
            public void run() {
                // This is posted, so the view may have been removed in the meantime. The flag
                // check stops layout changes on a detached view.
                if (bRemoveFlag)
                    return;
                Activity act = (Activity) getContext();
                if (act.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    setPotraitLayoutParams();
                } else {
                    setLandScapeParams();
                }
                initDefaultPosition();
                showBorder(true);
                show(true);
                delayDismissRunnable();
            }
        });
    }

    /**
     * 显示或隐藏窗口，隐藏时将窗口缩为1像素
     *
     * @param isShow
     */
    @Override
    public void show(boolean isShow) {
        // Hiding shrinks the window to 1x1 pixel instead of changing its visibility, so the
        // texture view stays attached. If the view has been removed from its parent, this does
        // nothing.
        if (!isShow) {
            if (rootView.getParent() != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                lp.width = 1;
                lp.height = 1;
                rootView.setLayoutParams(lp);
            }
        } else {
            super.show(isShow);
        }
    }

    private void setPosition() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.leftMargin = portraitLeft;
        layoutParams.topMargin = portraitTop;
        // Restoring WRAP_CONTENT here also undoes the 1x1 size used by show(false).
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(layoutParams);
    }

    private int lastLeft = 0, lastTop = 0;

    /**
     * 按下时候的位置和时间
     */
    private int nDownx;
    private int nDowny;
    private long nDownTimeStamp;
    private static int SINGLE_CLICK_TIME_INTERVER = 300;
    private static int SINGLE_CLICK_DISTANCE = 10;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastLeft = (int) event.getRawX();
                lastTop = (int) event.getRawY();
                nDownx = lastLeft;
                nDowny = lastTop;
                nDownTimeStamp = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int nUpx = (int) event.getRawX();
                int nUpy = (int) event.getRawY();
                long nUpTimeStamp = Calendar.getInstance().getTimeInMillis();
                // Only a short, nearly stationary touch counts as a tap: at most 10 px of movement
                // on each axis and at most 300 ms between down and up. ACTION_CANCEL goes through
                // the same test, so a cancelled gesture that meets both limits still triggers the
                // close.
                if (Math.abs(nUpx - nDownx) <= SINGLE_CLICK_DISTANCE && Math.abs(nUpy - nDowny) <= SINGLE_CLICK_DISTANCE && (nUpTimeStamp - nDownTimeStamp) <= SINGLE_CLICK_TIME_INTERVER) {//点击事件关闭操作
                    int point[] = new int[2];
                    ivClose.getLocationOnScreen(point);
                    // The hit test uses the down point, not the up point. The close icon is drawn
                    // inside this draggable window and is not reached by normal click dispatch, so
                    // it is hit-tested by hand against its on-screen bounds.
                    if (nDownx >= point[0] && nDownx <= (point[0] + ivClose.getWidth()) && nDowny >= point[1] && nDowny <= (point[1] + ivClose.getHeight())) {
                        onClick(ivClose);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 获取当前位置。
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // 计算移动的距离。
                int moveX = x - lastLeft;
                int moveY = y - lastTop;

                // 更新窗口位置，并限制在父布局内。
                portraitLeft += moveX;
                if (portraitLeft < 0) {
                    portraitLeft = 0;
                }
                // The clamp compares against the parent's right edge, which is in the
                // grandparent's coordinates. It matches the margin space only while the parent
                // sits at left 0; the same holds for the bottom check below.
                if (portraitLeft + rootView.getWidth() > parentRootView.getRight()) {
                    portraitLeft = parentRootView.getRight() - rootView.getWidth();
                }
                portraitTop += moveY;
                if (portraitTop < 0) {
                    portraitTop = 0;
                }
                if (portraitTop + rootView.getHeight() > parentRootView.getBottom()) {
                    portraitTop = parentRootView.getBottom() - rootView.getHeight();
                }


                // 更新位移。
                lastLeft = x;
                lastTop = y;
                setPosition();
                break;
        }
        //内部的触摸事件拦截掉
        int point[] = new int[2];
        rlBorder.getLocationOnScreen(point);
        if (nDownx >= point[0] && nDownx <= (point[0] + rlBorder.getWidth()) && nDowny >= point[1] && nDowny <= (point[1] + rlBorder.getHeight())) {
            return true;
        }
        detector.onTouchEvent(event);
        // Always returning true keeps this view receiving the whole gesture. Without it, MOVE and
        // UP events would not arrive after DOWN.
        return true;
    }

    private boolean bRemoveFlag = false;

    /**
     * 移除当前View
     */
    public void removeView() {
        // The border is hidden first so its pending dismiss callback is cancelled before
        // detaching. Touch handling is cleared too, and the flag blocks later posted layout work.
        showBorder(false);
        rootView.setOnTouchListener(null);
        parentRootView.removeView(rootView);
        bRemoveFlag = true;
    }

    /**
     * 重新添加被移除的View，并恢复布局和位置
     */
    public void restoreView() {
        if (bRemoveFlag) {
            showBorder(true);
            rootView.setOnTouchListener(this);
            // The saved left and top are reused, so the window comes back where it was last
            // dragged or placed.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            Activity act = (Activity) getContext();
            if (act.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                setPotraitLayoutParams();
            } else {
                setLandScapeParams();
            }
            rp.topMargin = portraitTop;
            rp.leftMargin = portraitLeft;
            parentRootView.addView(rootView, rp);
            bRemoveFlag = false;
        }
    }

    /**
     * 获取本地视频View
     */
    public LocalTextureVideoView getlocalTextureVideoView() {
        return localTextureVideoView;
    }

    /**
     * 获取中间占位所用view
     */
    public RelativeLayout getTmpTop() {
        return rlTmpTop;
    }

    /**
     * 切换摄像头
     */
    public void doCameraSwitch() {
        if (localTextureVideoView != null) {
            localTextureVideoView.doCameraSwitch();
        }
    }

    public void showLocalVideoScreen(boolean isShow) {
        localTextureVideoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void onVideoCameraOpen() {
        post(new Runnable() {
            @Override
            public void run() {
                show(true);
            }
        });
    }

    public void onVideoCameraClose() {
        post(new Runnable() {
            @Override
            public void run() {
                show(false);
            }
        });
    }

    public void onVideoCameraInvite(final boolean bOpen) {
        post(new Runnable() {
            @Override
            public void run() {
                if (bOpen) {
                    ((BaseActivity)getContext()).showDialog("", getString(ResManager.getStringId("gs_reminder_open_camera_normal")), getString(ResManager.getStringId("gs_accept_mic_refuse")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Refusing sends cameraControl(false). Both buttons, and the
                                // cancel path, restore the pending microphone invite afterwards.
                                PlayerLive.getIns().cameraControl(false);
                                PlayerLive.getIns().restoreAudioMicInvite();
                            }
                        }, getString(ResManager.getStringId("gs_accept_mic_open")), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PlayerLive.getIns().cameraControl(true);
                                PlayerLive.getIns().restoreAudioMicInvite();
                            }
                        }, null);
                } else {
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    PlayerLive.getIns().restoreAudioMicInvite();
                }
            }
        });
    }
}
