/*
 * Shows the local camera preview as a small floating box inside a parent RelativeLayout. The user
 * can drag the box, tap it to reveal a border with close and camera-switch icons, and the box can
 * be detached and reattached. Box and preview sizes come from 30% of the longer screen side,
 * rounded up to a multiple of 16. The position is held in portraitLeft and portraitTop and written
 * into the box's margins by setPosition; initDefaultPosition, setBottomAndLeftMargin, dragging and
 * restoreView all feed it. bRemoveFlag marks a detached box, and setOrientation and onVideoOpen
 * skip relayout while it is set.
 */
package com.gensee.fastsdk.ui.holder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.topfloat.TopFloatHolder;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.LocalTextureVideoView;

import java.util.Calendar;

/**
 * 本地摄像头视频
 */
public class ReceiverLocalVideoHolder extends BaseHolder implements
        ILocalVideoView.OnCameraPermissionListener, OnTouchListener {
    private final static String TAG = "ReceiverLocalVideoHolder";
    // 本地视频
    private LocalTextureVideoView localTextureVideoView;
    private RelativeLayout rlBorder; // 边框、按钮布局
    /**
     * Rebuilt on every call to the matching setter, copying the preview's current params, so they
     * only remember the last size applied.
     */
    private LayoutParams portraitLayoutParams;
    private LayoutParams landScapeLayoutParams;
    /**
     * Container the box lives in, taken from the constructor's value; drag bounds use its right
     * and bottom edges, and removeView and restoreView detach and reinsert the box here.
     */
    private RelativeLayout parentRootView;
    /**
     * Left and top margins of the box for whichever orientation is active, applied only through
     * setPosition; they stay -1 until initDefaultPosition, setBottomAndLeftMargin or a drag
     * assigns them.
     */
    private int portraitLeft = -1;
    private int portraitTop = -1;

    private GestureDetector detector;
    private GSListener gsListener;
    /**
     * Hides the border; queued 3000 ms after the border is shown and cancelled whenever it is
     * hidden.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            showBorder(false);
        }
    };
    // 关闭图标
    private ImageView ivClose;
    // 切换摄像头
    private ImageView ivSwitchCamera;

    /**
     * Left and bottom insets of the parent that dragging and setBottomAndLeftMargin keep the box
     * clear of; zero until setBottomAndLeftMargin is called.
     */
    private int nBottomMargin = 0;
    private int nLeftMargin = 0;

    /**
     * Stores the new insets and, only while the camera is open, pulls the current position back
     * inside them. For example, with a box height of 324, a parent bottom of 1000 and a bottom
     * inset of 100, any top above 576 is clamped to 576.
     */
    public void setBottomAndLeftMargin(int nBottom, int nLeft){
        nBottomMargin = nBottom;
        nLeftMargin = nLeft;
        if(PlayerLive.getIns().isVideoCameraOpen()) {
            if (portraitLeft < nLeftMargin) {
                portraitLeft = nLeftMargin;
            }

            if (portraitTop + rootView.getHeight() > parentRootView.getBottom() - nBottomMargin) {
                portraitTop = parentRootView.getBottom() - rootView.getHeight() - nBottomMargin;
            }
            setPosition();
        }
    }

    /**
     * Each call queues another hide, so two calls within 3 s leave two pending hides until
     * showBorder(false) removes them.
     */
    private void delayDismissRunnable() {
        postDelayed(dismissRunnable, 3000);
    }

    /**
     * Showing restarts the auto-hide timer; hiding also drops any pending hide so a stale one
     * cannot fire later.
     */
    private void showBorder(boolean bVisible) {
        rlBorder.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        if (bVisible)
            delayDismissRunnable();
        else
            removeCallbacks(dismissRunnable);

    }

    @Override
    public void onCameraPermission() {
        // The permission check and error dialog run from the view's message queue, so the callback
        // may come from any thread; no dialog appears while CAMERA is granted.
        post(new Runnable() {
            @Override
            public void run() {
                if (!GenseeUtils.checkPackagePermission(getContext(), Manifest.permission.CAMERA)) {
                    ((BaseActivity) getContext()).showCancelErrMsg(getString(ResManager.getStringId("fs_package_no_camera_perssmion")),
                            getString(ResManager.getStringId("fs_gs_i_known")));
                }
            }
        });
    }

    /**
     * Fed every touch event at the end of onTouch; its only job is to toggle the border on a
     * single tap.
     */
    private class GSListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap flips the border state. onTouch runs its icon hit test before passing the same
            // up event here, so a tap on an icon while the border shows triggers the icon and then
            // hides the border.
            showBorder(rlBorder.getVisibility() != View.VISIBLE);
            return false;
        }


    }

    public ReceiverLocalVideoHolder(View root, Object value) {
        super(root, value);
        parentRootView = (RelativeLayout) value;
    }

    @Override
    public void onClick(View view) {
        // The close icon declines the camera via PlayerLive and hides the whole box; switching
        // only acts once the preview view has been found.
        if (view.getId() == ResManager.getId("receiverLocalVideoCloseIv")) { // 关闭按钮
            PlayerLive.getIns().acceptOpenCamera(false);
            rootView.setVisibility(View.GONE);
        } else if (view.getId() == ResManager.getId("receiverLocalVideoSwitchIv")) { // 切换摄像头
            if (null != localTextureVideoView)
                localTextureVideoView.doCameraSwitch();
        }
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        // The preview must be assigned before setOrientation below, which calls into it; that call
        // can also size and position the box if the camera is already open.
        localTextureVideoView = (LocalTextureVideoView) findViewById(ResManager.getId("receiverlocalvideoview"));
        localTextureVideoView.setOnCameraPermissionListener(this);
        // 关闭图标
        ivClose = (ImageView) findViewById(ResManager.getId("receiverLocalVideoCloseIv"));
        // 切换图标
        ivSwitchCamera = (ImageView) findViewById(ResManager.getId("receiverLocalVideoSwitchIv"));
        setOrientation(LinearLayout.VERTICAL);
        // The detector is created only once even if initComp runs again.
        if (null == detector) {
            gsListener = new GSListener();
            detector = new GestureDetector(getContext(), gsListener);
        }
        rlBorder = (RelativeLayout) findViewById(ResManager.getId("border_rl"));
        // Touches are taken on the whole box, not the icons; onTouch decides clicks itself by
        // hit-testing the icons' screen rectangles.
        rootView.setOnTouchListener(this);
    }

    public void setLocalTextureVideoView() {
        PlayerLive.getIns().setLocalTextureVideoView(localTextureVideoView);
    }

    /**
     * The capture orientation is always forwarded to the preview, but the layout is recomputed
     * only while the camera is open and the box is attached; otherwise position and size keep
     * their old values.
     */
    public void setOrientation(int orientation) {
        GenseeLog.i(TAG, "setOrientation orientation:" + orientation);
        GenseeLog.i(TAG, "setOrientation isVideoCameraOpen:" + PlayerLive.getIns().isVideoCameraOpen());
        GenseeLog.i(TAG, "setOrientation bRemoveFlag:" + bRemoveFlag);
        localTextureVideoView.setOrientation(GenseeUtils.getVideoCaptureOrientation(orientation));
        if (PlayerLive.getIns().isVideoCameraOpen()) {
            if (!bRemoveFlag) { // 视频可视化时候
                if (orientation == LinearLayout.VERTICAL) { // 竖屏
                    setPotraitLayoutParams();
                } else { // 横屏
                    setLandScapeParams();
                }
                initDefaultPosition();
            }
        }
    }


    /**
     * Sizes the preview for portrait and centres it in the box; the negative margins let it extend
     * past the box height, so only the middle band shows.
     */
    private void setPotraitLayoutParams() {
        portraitLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Width is 30% of the longer screen side, rounded up to a multiple of 16; e.g. 2340 gives
        // 702, and 702 % 16 = 14, so the width becomes 704.
        int screenWidth = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        screenWidth = (int) (screenWidth * 0.3);
        int modWidth = (screenWidth % 16);
        if (modWidth > 0) {
            screenWidth += (16 - modWidth);
        }
        portraitLayoutParams.width = screenWidth;
        // Portrait uses a 3:4 preview inside a 16:9 band. With width 576: height 768, band 324,
        // margin (768-324)/2 = 222, so each of the top and bottom margins is -222.
        int needHeight = portraitLayoutParams.width * 4 / 3;
        int nHeigth = portraitLayoutParams.width * 9 / 16;
        int margin = (needHeight - nHeigth) / 2;
        portraitLayoutParams.height = needHeight;
        portraitLayoutParams.topMargin = -margin;
        portraitLayoutParams.bottomMargin = -margin;

        portraitLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        localTextureVideoView.setLayoutParams(portraitLayoutParams);
    }

    /**
     * Landscape variant of the same sizing, with a 4:3 preview instead of 3:4.
     */
    private void setLandScapeParams() {
        landScapeLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay().getMetrics(mDisplayMetrics);
        int screenWidth = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        screenWidth = (int) (screenWidth * 0.3);
        int modWidth = (screenWidth % 16);
        if (modWidth > 0) {
            screenWidth += (16 - modWidth);
        }
        landScapeLayoutParams.width = screenWidth;
        // With width 576: height 432, band 324, margin 54, so 54 px are cut from each of the top
        // and bottom.
        int needHeight = landScapeLayoutParams.width * 3 / 4;
        int nHeigth = landScapeLayoutParams.width * 9 / 16;
        int margin = (needHeight - nHeigth) / 2;
        landScapeLayoutParams.height = needHeight;
        landScapeLayoutParams.topMargin = -margin;
        landScapeLayoutParams.bottomMargin = -margin;

        landScapeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        localTextureVideoView.setLayoutParams(landScapeLayoutParams);
    }

    /**
     * Sets the outer box to the same rounded width and a 16:9 height (704 wide gives 396 tall),
     * which is the band the preview params centre within.
     */
    private void processLocalViewSize() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay().getMetrics(mDisplayMetrics);
        int screenWidth = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        screenWidth = (int) (screenWidth * 0.3);
        int modWidth = (screenWidth % 16);
        if (modWidth > 0) {
            screenWidth += (16 - modWidth);
        }
        int nWidth = screenWidth;
        int nHeigth = nWidth * 9 / 16;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        lp.width = nWidth;
        lp.height = nHeigth;
        rootView.setLayoutParams(lp);
    }

    /**
     * Places the box at its starting spot and applies it. In the first branch the box sits at the
     * left edge, at a top supplied by LiveActivity. In the other branch it sits above the bottom
     * insets.
     */
    public void initDefaultPosition() {
        Activity act = (Activity) getContext();
        int uimode = ((LiveActivity) getContext()).getUIMode();
        // The requested orientation is compared with LinearLayout.VERTICAL, whose value 1 equals
        // the portrait request constant; the fullscreen bit of the UI mode sends portrait to the
        // second branch too.
        if (act.getRequestedOrientation() == LinearLayout.VERTICAL && (uimode & TopFloatHolder.UI_FULLSCREEN) != TopFloatHolder.UI_FULLSCREEN) {
            portraitLeft = 0;
            portraitTop = ((LiveActivity) getContext()).getReceiveLocalVideoTop();
        } else {
            // Left is the larger of the configured inset and the dimension resource, so the box
            // never starts inside the inset.
            int nInitLeftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("fs_fullscreen_small_show_left"));
            portraitLeft = Math.max(nLeftMargin, nInitLeftMargin);
            // 默认居左
            int screenWidth = Math.max(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels);
            int nWidth = screenWidth * 3 / 10;
            int nHeight = nWidth * 9 / 16;
            // Top leaves room for two box heights plus two dimension gaps above the screen bottom.
            // With a 1920×1080 screen the width is 576 and the height 324, so top = 1080 − 648 −
            // bottom − mid. This width is not rounded to 16.
            portraitTop = getContext().getResources().getDisplayMetrics().heightPixels - (nHeight * 2)
                    - getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("fs_fullscreen_small_show_bottom"))
                    - getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("fs_fullscreen_small_show_mid"));
        }
        setPosition();
    }

    /**
     * Posted so it runs after pending layout; it returns early if the box was detached meanwhile.
     * The order is: size the box, size the preview, position, show, then start the border's
     * auto-hide timer.
     */
    public void onVideoOpen() {
        post(new Runnable() {
            @Override
            public void run() {
                if (bRemoveFlag) {
                    return;
                }
                processLocalViewSize();
                Activity act = (Activity) getContext();
                if (act.getRequestedOrientation() == LinearLayout.VERTICAL) {
                    setPotraitLayoutParams();
                } else {
                    setLandScapeParams();
                }
                initDefaultPosition();
                show(true);
                delayDismissRunnable();
            }
        });
    }

    @Override
    public void show(boolean isShow) {
        // Hiding shrinks the box and preview to 1×1 instead of removing or changing visibility,
        // and does nothing if the box has no parent. Showing defers to the base class and leaves
        // the 1×1 size in place until sizes are set again.
        if (!isShow) {
            if (null != rootView.getParent()) {
                if (null != localTextureVideoView && null != localTextureVideoView.getParent()) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, 1);
                    localTextureVideoView.setLayoutParams(lp);
                }
                LayoutParams lp = (LayoutParams) rootView.getLayoutParams();
                lp.width = 1;
                lp.height = 1;
                rootView.setLayoutParams(lp);

            }
        } else {
            super.show(isShow);
        }
    }

    /**
     * Reuses the box's existing RelativeLayout params, so only the left and top margins change;
     * width and height stay as they were.
     */
    private void setPosition() {
        RelativeLayout.LayoutParams lp = (LayoutParams) rootView.getLayoutParams();
        lp.leftMargin = portraitLeft;
        lp.topMargin = portraitTop;
        rootView.setLayoutParams(lp);
    }


    /**
     * Raw screen coordinates of the previous touch sample, used to compute each drag step.
     */
    private int lastLeft = 0;
    private int lastTop = 0;

    // 点击最大位移(防手抖)
    private static int SINGLE_CLICK_TIME_INTERVER = 300;
    /**
     * A touch counts as a click only if it moves at most 10 px on each axis between down and up
     * and lasts at most 300 ms.
     */
    private static int SINGLE_CLICK_DISTANCE = 10;
    private int nDownx;
    private int nDowny;
    private long nDownTimeStamp;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastLeft = (int) event.getRawX();
                lastTop = (int) event.getRawY();
                nDownx = lastLeft;
                nDowny = lastTop;
                // Raw coordinates and time of the down event are kept for the click test on up.
                nDownTimeStamp = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The icon hit test runs only while the border is visible, so a tap on a bare box
                // just toggles the border through the detector.
                if (rlBorder.getVisibility() == View.VISIBLE) {
                    int nUpx = (int) event.getRawX();
                    int nUpy = (int) event.getRawY();
                    long nUpTimeStamp = Calendar.getInstance().getTimeInMillis();
                    // Example: down at (200,300) and up at (205,296) after 120 ms passes; a 12 px
                    // move or a 400 ms hold does not.
                    if (Math.abs(nUpx - nDownx) <= SINGLE_CLICK_DISTANCE && Math.abs(nUpy - nDowny) <= SINGLE_CLICK_DISTANCE
                            && nUpTimeStamp - nDownTimeStamp <= SINGLE_CLICK_TIME_INTERVER) {
                        boolean closeClicked = false;
                        int closeScreenPosition[] = new int[2];
                        ivClose.getLocationOnScreen(closeScreenPosition);
                        // The down point, not the up point, is tested against the icon's on-screen
                        // rectangle, edges inclusive; close is checked first, and switch only if
                        // close missed.
                        if (nDownx >= closeScreenPosition[0] && nDownx <= (closeScreenPosition[0] + ivClose.getWidth())
                                && nDowny >= closeScreenPosition[1] && nDowny <= (closeScreenPosition[1] + ivClose.getHeight())) {
                            onClick(ivClose);
                            closeClicked = true;
                        }
                        if (!closeClicked) {
                            int switchScreenPosition[] = new int[2];
                            ivSwitchCamera.getLocationOnScreen(switchScreenPosition);
                            if (nDownx >= switchScreenPosition[0] && nDownx <= (switchScreenPosition[0] + ivSwitchCamera.getWidth())
                                    && nDowny >= switchScreenPosition[1] && nDowny <= (switchScreenPosition[1] + ivSwitchCamera.getHeight())) {
                                onClick(ivSwitchCamera);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // Moves by the change since the last sample; e.g. lastLeft 100 and x 130 move the
                // box 30 px right.
                int moveX = x - lastLeft;
                int moveY = y - lastTop;
                // 左右移动不出左右边界
                portraitLeft += moveX;
                // Horizontal clamp: the left edge stays at or past the left inset, and the right
                // edge at or before the parent's right edge.
                if (portraitLeft < nLeftMargin) {
                    portraitLeft = nLeftMargin;
                }

                if (portraitLeft + rootView.getWidth() > parentRootView.getRight()) {
                    portraitLeft = parentRootView.getRight() - rootView.getWidth();
                }

                portraitTop += moveY;
                // 上下移动也不出上下边界
                if (portraitTop < 0) {
                    portraitTop = 0;
                }

                // Vertical clamp: the top edge stays at or below 0, and the bottom edge at or
                // above the parent bottom minus the bottom inset.
                if (portraitTop + rootView.getHeight() > parentRootView.getBottom() - nBottomMargin) {
                    portraitTop = parentRootView.getBottom() - rootView.getHeight() - nBottomMargin;
                }

                lastLeft = x;
                lastTop = y;
                setPosition();
                break;
            default:
                break;
        }
        // Every event, including drags, also goes to the gesture detector. Returning true keeps
        // the box receiving the rest of the gesture.
        detector.onTouchEvent(event);
        return true;
    }

    /**
     * True between removeView and restoreView; while set, layout recomputation and onVideoOpen are
     * skipped.
     */
    private boolean bRemoveFlag = false;

    /**
     * Hides the border first so its pending hide is cancelled, and drops the touch listener before
     * detaching the box from the parent.
     */
    public void removeView() {
        showBorder(false);
        rootView.setOnTouchListener(null);
        parentRootView.removeView(rootView);
        bRemoveFlag = true;
    }

    /**
     * Does nothing unless the box was removed. It reattaches the box with the stored margins and
     * shows the border, which starts the 3 s auto-hide.
     */
    public void restoreView() {
        if (bRemoveFlag) {
            showBorder(true);
            rootView.setOnTouchListener(this);
            // The new params wrap content instead of the sizes processLocalViewSize would set, and
            // only the stored margins are reapplied.
            LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Activity act = (Activity) getContext();
            if (act.getRequestedOrientation() == LinearLayout.VERTICAL) {
                setPotraitLayoutParams();
            } else {
                setLandScapeParams();
            }
            rp.topMargin = portraitTop;
            rp.leftMargin = portraitLeft;

            View lotterView = parentRootView.findViewById(ResManager.getId("lottery_ly"));
            // If the lottery view is a child of the parent, the box is inserted just before it.
            // Later children draw on top, so the lottery view stays above the box; otherwise the
            // box is appended last.
            int index = parentRootView.indexOfChild(lotterView);
            if (index >= 0)
                parentRootView.addView(rootView, index, rp);
            else
                parentRootView.addView(rootView, rp);
            bRemoveFlag = false;
        }
    }

    public LocalTextureVideoView getlocalTextureVideoView() {
        return localTextureVideoView;
    }

    public void doCameraSwitch() {
        if (null != localTextureVideoView)
            localTextureVideoView.doCameraSwitch();
    }

    public void showLocalVideoScreen(boolean isShow) {
        localTextureVideoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Posted so show runs on the view's message queue whichever thread reports the camera opening.
     */
    public void onVideoCameraOpen() {
        post(new Runnable() {
            @Override
            public void run() {
                show(true);
            }
        });
    }

    /**
     * Posted like onVideoCameraOpen; hiding shrinks the box to 1×1 rather than removing it.
     */
    public void onVideoCameraClose() {
        post(new Runnable() {
            @Override
            public void run() {
                show(false);
            }
        });
    }

    /**
     * An invite to open shows a two-button dialog, and a withdrawn invite cancels the dialog.
     * Every path ends with restoreAudioMicInvite.
     */
    public void onVideoCameraInvite(final boolean bOpen) {
        post(new Runnable() {
            @Override
            public void run() {
                if (bOpen) {
                    ((BaseActivity) getContext()).showDialog("", getString(ResManager.getStringId("fs_gs_reminder_open_camera_normal")),
                            getString(ResManager.getStringId("fs_gs_accept_mic_refuse")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // First button: dismiss, refuse the camera, then restore the
                                    // audio invite.
                                    PlayerLive.getIns().cameraControl(false);
                                    PlayerLive.getIns().restoreAudioMicInvite();
                                }
                            }, getString(ResManager.getStringId("fs_gs_accept_mic_open")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Second button: dismiss, accept the camera, then restore the
                                    // audio invite.
                                    PlayerLive.getIns().cameraControl(true);
                                    PlayerLive.getIns().restoreAudioMicInvite();
                                }
                            }, null);
                } else {
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    // Withdrawn invite: the custom dialog is cancelled without any camera call
                    // before the audio invite is restored.
                    PlayerLive.getIns().restoreAudioMicInvite();
                }
            }
        });
    }

    @Override
    public int onCameraPermissionCheck(Context context, String permission) {
        return 0;
    }
}
