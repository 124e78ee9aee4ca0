/*
 * Runs the viewer-side live video panel: it finds the video area views, connects a
 * picture-in-picture touch holder and a video bar holder, and registers itself with PlayerLive for
 * local-video and audio/video callbacks. Audio, video and caching callbacks set notify flags that
 * _processHaveAudioOpen turns into one overlay state: pause screen, loading, audio-only
 * placeholder or plain video. When the activity is fullscreen showing the document, show() shrinks
 * the panel into a small draggable window whose margins are kept in PreferUtil. initComp must run
 * first, and several methods use the local-video holder without a null check, so
 * setReceiverLocalVideoHolder must be called before onResume, onStop or the local-video callbacks.
 */
package com.gensee.fastsdk.ui.holder.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.IVDClickListener;
import com.gensee.fastsdk.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.fastsdk.ui.holder.topfloat.TopFloatHolder;
import com.gensee.fastsdk.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.fastsdk.ui.view.PipViewTouchHolder;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.media.IVideoIndication;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSVideoViewEx;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReceiverLiveVideoHolder extends AbstractLiveVideoHolder implements VideoViewTouchHolder.OnVideoViewTouchListener,
        PlayerLive.OnLocalVideoListener, ReceiverVDBarHolder.OnVdBarListener, PipViewTouchHolder.OnPipFullScreenSmallListener, PlayerLive.OnAudioVideoListener {
    protected static final String TAG = "ReceiverLiveVideoHolder";

    private View txtVideoDef;
    private GSVideoViewEx mVideoView;
    private RelativeLayout rlActived;
    /**
     * Set true by onResume and false by onStop; while false, local-video callbacks and activedSelf
     * do nothing and _processHaveAudioOpen shows loading.
     */
    private AtomicBoolean bResume = new AtomicBoolean(false);
    private RelativeLayout mRlAllVideoView;
    private ImageView mPipSwitch;
    private ReceiverVDBarHolder mVdBarHolder;

    /**
     * Set by the first onReceiverAudio or onReceiverVideo after a reset; reconnect, resume, pause
     * and the start of caching clear them.
     */
    private boolean bReceiverAudioNotify = false;
    private boolean bReceiverVideoNotify = false;
    /**
     * While true, onReceiverVideo is ignored, so no video flag can be raised mid-cache.
     */
    private boolean bReceiverAvCaching = false;

    private ImageView imgAudioDefView;
    private View defView;
    private View mPauseView;
    private PipViewTouchHolder mPipViewTouchHolder;
    /**
     * Set in show(); while true, single taps do not bring up the float buttons.
     */
    private boolean isPIPVideo;//是否以画中画小窗显示
    private ReceiverLocalVideoHolder receiverLocalVideoHolder;
    private View livePauseTv;

    private View llHaveNoVideo;
    private boolean bVideoSwitchClicke;
    /**
     * Mirrors the loading overlay; while true, processHaveNoVideo hides the no-video banner.
     */
    private boolean isShowLoadingView;

    public ReceiverLiveVideoHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    public void onClick(View v) {
        // The PIP switch asks the bar's listener to swap the full content to the video panel.
        if (v.getId() == ResManager.getId("iv_pip_switch")) {
            mVdBarHolder.getListener().onFullContentSwitch(IVDClickListener.TYPE_VIDEO);
        }
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        mRlAllVideoView = (RelativeLayout) findViewById(ResManager.getId("rlVideoView"));
        mPipSwitch = (ImageView) findViewById(ResManager.getId("iv_pip_switch"));
        mPipSwitch.setOnClickListener(this);
        mVideoView = (GSVideoViewEx) findViewById(ResManager.getId("videoView"));
        ((BaseWatchActivity) getContext()).setVideoView(mVideoView);
        txtVideoDef = findViewById(ResManager.getId("txtVideoDef"));
        mRlAllVideoView.setLongClickable(true);
        // showVideoDefTxt hides the text whatever its argument.
        showVideoDefTxt(false);

        mPipViewTouchHolder = new PipViewTouchHolder(rootView, value);
        mPipViewTouchHolder.setOnVideoViewTouchListener(this);
        mPipViewTouchHolder.setOnPipFullScreenSmallListener(this);
        // Touches on the whole video area go to the PIP holder, which calls back here for single
        // taps, double taps and small-window drags.
        mRlAllVideoView.setOnTouchListener(mPipViewTouchHolder);

        mVdBarHolder = new ReceiverVDBarHolder(getRootView(), null);
        mVdBarHolder.setOnVdBarListener(this);
        rlActived = (RelativeLayout) findViewById(ResManager.getId("actived_rl"));

        PlayerLive.getIns().setOnLocalVideoListener(this);

        imgAudioDefView = (ImageView) findViewById(ResManager.getId("ivAudioDef"));
        imgAudioDefView.setSelected(false);
        defView = findViewById(ResManager.getId("relDef"));

        PlayerLive.getIns().setOnAudioVideoListener(this);
        mPauseView = findViewById(ResManager.getId("live_pause_ly"));
        livePauseTv = findViewById(ResManager.getId("live_pause_tv"));

        llHaveNoVideo = findViewById(ResManager.getId("ll_have_no_video"));
        // Each init resets the closed-video preference to false, so a new panel starts without the
        // no-video banner.
        PreferUtil.getIns().putBoolean("KEY_VIDEO_CLOSED", false);
    }


    public boolean isReceiverVideoNotify() {
        return bReceiverVideoNotify;
    }

    public void setBottomAndLeftMargin(int bottomMargin, int leftMargin) {
        // Throws if setReceiverLocalVideoHolder has not been called.
        receiverLocalVideoHolder.setBottomAndLeftMargin(bottomMargin, leftMargin);
    }


    public void renderDefault() {
        mVideoView.renderDefault();
    }

    private void setImgAudoiDefViewSelect(boolean bSelect) {
        imgAudioDefView.setSelected(bSelect);
    }

    @Override
    public void layout(final RelativeLayout.LayoutParams p) {
        super.layout(p);
        // After 50 ms, showVideoView makes the video area visible and copies rootView's layout
        // width and height onto it.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                showVideoView(true);
            }
        }, 50);
    }

    @Override
    public IVideoIndication getVideoView() {
        return mVideoView;
    }

    @Override
    public void showFullScreen() {
        //整个视频区放大覆盖区域
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showVideoView(true);
        mVdBarHolder.selectImgFullScreen(true);
        mPipSwitch.setVisibility(View.GONE);
    }

    public void showNormalScreen() {
        // Only hides the PIP switch; it does not restore the layout.
        mPipSwitch.setVisibility(View.GONE);
    }

    @Override
    public void show(boolean isShow) {
        GenseeLog.d(TAG, "show isShow = " + isShow);
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        imgAudioDefView.setSelected(true);
        isPIPVideo = false;
        livePauseTv.setVisibility(View.VISIBLE);
        // Small-window case: fullscreen bit set, PIP and doc enabled, and the show-video bit
        // clear, meaning the document fills the screen. The panel is then forced visible as a
        // small overlay, with the audio icon deselected and the pause text hidden.
        if ((uiMode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN &&
                PlayerLive.getIns().isShowPIP() && PlayerLive.getIns().isShowDoc() && (uiMode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) != TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) {
            isShow = true;
            isPIPVideo = true;
            showPIPVideoSmallView();
            imgAudioDefView.setSelected(false);
            livePauseTv.setVisibility(View.GONE);
        }
        showVideoView(isShow);
        super.show(isShow);
    }

    /**
     * Moves the panel above the document in z-order, then sizes and places it as a small window.
     */
    private void showPIPVideoSmallView() {
        RelativeLayout relRoot = (RelativeLayout) rootView.getParent();
        int videoViewIndex = relRoot.indexOfChild(rootView);
        View docView = relRoot.findViewById(ResManager.getId("docLayout"));
        int docViewIndex = relRoot.indexOfChild(docView);
        // After removeView the children behind the panel shift down by one, so re-adding at the
        // old doc index places the panel just after the doc. Example: video 1, doc 3 → doc becomes
        // 2, video goes to 3 and draws on top.
        if (videoViewIndex <= docViewIndex) {
            relRoot.removeView(rootView);
            relRoot.addView(rootView, docViewIndex);
        }
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Width is the longer display side and height the shorter, treating the screen as
        // landscape whatever the current rotation.
        int nScreenWidth = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.widthPixels : mDisplayMetrics.heightPixels;
        int nScreenHeight = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.heightPixels : mDisplayMetrics.widthPixels;
        // 30% of the long side with a 16:9 shape; 1920 px gives 576 × 324.
        int nViewWidth = (int) (nScreenWidth * 0.3);
        int nViewHeight = nViewWidth * 9 / 16;

        RelativeLayout.LayoutParams mNormalLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mNormalLayoutParam.width = nViewWidth;
        mNormalLayoutParam.height = nViewHeight;
        // -1 means no position was saved by onFullScreenSmallMoveTo, so the dimension resource is
        // used.
        mNormalLayoutParam.leftMargin = PreferUtil.getIns().getInt("KEY_PIP_LEFT_MARGIN", -1);
        if (mNormalLayoutParam.leftMargin == -1) {
            mNormalLayoutParam.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_left_margin"));
        }
        mNormalLayoutParam.topMargin = PreferUtil.getIns().getInt("KEY_PIP_TOP_MARGIN", -1);
        Activity act = (Activity) getContext();
        // With portrait requested, the real display height is used for bottom alignment instead of
        // the short side.
        if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            nScreenHeight = mDisplayMetrics.heightPixels;
        }
        if (mNormalLayoutParam.topMargin == -1) {
            // Places the window a fixed distance above the bottom: height 1080, bottom margin 40,
            // view 324 gives topMargin 716.
            mNormalLayoutParam.topMargin = nScreenHeight
                    - getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_bottom_margin")) - nViewHeight;
        }
        layout(mNormalLayoutParam);
        // The touch holder starts from the same position, so drags begin where the window is
        // drawn.
        mPipViewTouchHolder.initPosition(mNormalLayoutParam.leftMargin, mNormalLayoutParam.topMargin);
        mPipSwitch.setVisibility(View.VISIBLE);
        dismissOwnBtn();
    }

    private void showVideoDefTxt(boolean isShow) {
        txtVideoDef.setVisibility(View.GONE);
    }

    @Override
    public void onHandClick() {
    }

    @Override
    public void onRewardClick() {
        ((LiveActivity) getContext()).onRewardBtnOnclick();
    }

    @Override
    public void onShowFloatTitle(int visibility) {
        mVdBarHolder.getListener().onFloatBtnShow(IVDClickListener.TYPE_VIDEO, visibility);
    }

    @Override
    public void onShowInputDialog() {
        ((LiveActivity) getContext()).showInputDialog();
    }

    @Override
    public void onRoomJoinSuccess() {
        showVideoDefTxt(true);
        // On join, PlayerLive's local texture view is cleared and handed to the local holder, the
        // video area is shown, and the overlay is re-evaluated.
        setReceiverLocalTextureVideoView();
        switchVideoView(false);
        _processHaveAudioOpen();
    }

    @Override
    public void onRoomReconnect() {
        showVideoDefTxt(false);
        showVideoSwitchBtn(false);
        // Clearing both flags makes the overlay fall back to loading until fresh audio or video
        // arrives.
        bReceiverAudioNotify = false;
        bReceiverVideoNotify = false;
        _processHaveAudioOpen();
    }

    public void onVideoStart() {
        showVideoView(true);
        renderDefault();
        showDefView(false);
        _processHaveAudioOpen();
    }

    public void onVideoEnd() {
        bReceiverVideoNotify = false;
        showDefView(true);
        bReceiverVideoNotify = false;
        _processHaveAudioOpen();
    }

    private void showDefView(boolean isShow) {
        // INVISIBLE keeps the placeholder's layout space, unlike GONE.
        defView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onMicOpen() {
    }

    private void switchVideoView(boolean bVisible) {
        // The argument is inverted: false shows the video area.
        showVideoView(!bVisible);
    }

    private void showVideoView(boolean bVisible) {

        mRlAllVideoView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        // Sizes are copied only when the area is visible; rootView's params must be set by then.
        if (mRlAllVideoView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams vl = mRlAllVideoView.getLayoutParams();
            vl.width = rootView.getLayoutParams().width;
            vl.height = rootView.getLayoutParams().height;
            mRlAllVideoView.setLayoutParams(vl);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        if (null != receiverLocalVideoHolder) {
            receiverLocalVideoHolder.setOrientation(orientation);
        }
        // Re-runs show with the current visibility so the small-window check is redone for the new
        // orientation.
        show(rootView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onResume() {
        bResume.set(true);
        // bResume is already true here, so activedSelf passes its gate; with no camera, the local
        // preview is restored and shrunk to 1 × 1 px.
        if (PlayerLive.getIns().isVideoCameraOpen()) {
            activedSelf(false);
        } else {
            receiverLocalVideoHolder.restoreView();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) receiverLocalVideoHolder.getRootView().getLayoutParams();
            lp.width = 1;
            lp.height = 1;
            receiverLocalVideoHolder.getRootView().setLayoutParams(lp);
        }
        // Resume starts the overlay from loading until audio or video is reported again.
        bReceiverAudioNotify = false;
        bReceiverVideoNotify = false;
        _processHaveAudioOpen();
    }

    public void activedSelf(boolean bSelfActived) {
        if (null != receiverLocalVideoHolder) {
            // Ignored before onResume or after onStop.
            if (!bResume.get()) {
                return;
            }

            if (PlayerLive.getIns().isVideoCameraOpen()) {
                receiverLocalVideoHolder.show(true);
            }

            // Detaches the local preview from the active container before restoreView.
            rlActived.removeView(receiverLocalVideoHolder.getRootView());
            receiverLocalVideoHolder.restoreView();
        }
    }

    @Override
    public void onStop() {
        bResume.set(false);
        // Clears the active container and removes the local preview; the holder must be set.
        rlActived.removeAllViews();
        receiverLocalVideoHolder.removeView();
    }

    @Override
    public void onDestroy() {
        if (null != receiverLocalVideoHolder.getlocalTextureVideoView()) {
        }
    }

    public void setReceiverLocalVideoHolder(ReceiverLocalVideoHolder receiverLocalVideoHolder) {
        this.receiverLocalVideoHolder = receiverLocalVideoHolder;
    }

    private void setReceiverLocalTextureVideoView() {
        // PlayerLive's texture view is cleared before the local holder supplies its own.
        PlayerLive.getIns().setLocalTextureVideoView(null);
        if (null != receiverLocalVideoHolder) {
            receiverLocalVideoHolder.setLocalTextureVideoView();
        }
    }


    @Override
    public void onLocalVideoOpen() {
        if (!bResume.get()) {
            return;
        }
        receiverLocalVideoHolder.onVideoOpen();
    }

    @Override
    public void onLocalVideoClose() {
        // The reset to the default position is posted even when paused; only the hide step needs
        // bResume.
        post(new Runnable() {
            @Override
            public void run() {
                receiverLocalVideoHolder.initDefaultPosition();
            }
        });
        if (!bResume.get()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                receiverLocalVideoHolder.show(false);
            }
        });
    }

    public void initReceiverLocalPosition() {
        receiverLocalVideoHolder.initDefaultPosition();
    }


    @Override
    public void showVideoFloatBtn(int loc) {
        mVdBarHolder.showVideoFloatBtn(loc);
    }

    public void setFloatBottomBtnsVisible(boolean isShow) {
        mVdBarHolder.setFloatBottomBtnsVisible(isShow);
    }

    public void setFloatRightBtnsVisible(boolean isShow) {
        mVdBarHolder.setFloatRightBtnsVisible(isShow);
    }

    @Override
    public void dismisssFloatBtns() {

    }

    private void showVideoSwitchBtn(boolean bVisible) {
    }


    @Override
    public void setVDListener(IVDClickListener listener) {
        mVdBarHolder.setVDListener(listener);
    }

    @Override
    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
    }

    @Override
    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
    }

    @Override
    public void delayDismissFloatBottomBtns() {
        mVdBarHolder.delayDismissFloatBottomBtns();
    }

    @Override
    public void continueShowBottomBtns() {
        mVdBarHolder.continueShowBottomBtns();
    }

    @Override
    public void dismissOwnBtn() {
        mVdBarHolder.dismissOwnBtn();
    }

    @Override
    public void setImageHandVisible(boolean bVisible) {
        mVdBarHolder.setImageHandVisible(bVisible);
    }

    public void showRewardBtn(boolean isShow) {
        mVdBarHolder.showRewardBtn(isShow);
    }


    @Override
    public void updateHand(String time, boolean handUp) {
        mVdBarHolder.updateHand(time, handUp);
    }

    @Override
    public boolean isTouch() {
        // No listener means no UI mode can be read, so touches are not claimed.
        if (mVdBarHolder.getListener() == null) {
            return false;
        }
        int uimode = mVdBarHolder.getListener().getUIMode();
        // True only in fullscreen with the video as main content: for UI_FULLSCREEN alone it
        // returns false, with both bits true.
        if ((uimode & TopFloatHolder.UI_FULLSCREEN) != TopFloatHolder.UI_FULLSCREEN) return false;
        return (uimode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) == TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO;
    }

    @Override
    public void onVideoViewSingleClick() {
        // The small window ignores single taps so the float buttons stay hidden.
        if (isPIPVideo) {
            return;
        }
        mVdBarHolder.showFloatBtns();


    }

    @Override
    public void onVideoViewDoubleClick() {
        long nCurrentTime = Calendar.getInstance().getTimeInMillis();
        // Taps closer than 500 ms to the last switch are dropped; the timestamp lives on the bar
        // holder, so other switches share the window.
        if (nCurrentTime - mVdBarHolder.nLastTime >= 500L) {
            onSwitchToFullScreen();
            mVdBarHolder.nLastTime = nCurrentTime;
        }

    }

    private void processLoadingView(boolean show) {
        // The flag is set before processHaveNoVideo so the banner check sees the new loading
        // state.
        isShowLoadingView = show;
        processHaveNoVideo();
        mVdBarHolder.showDefView(show);
        ((LiveActivity) getContext()).showLinLoadPbView(show);
    }

    public void processLoadingViewStatus(boolean bTrue) {
        // The argument is ignored; it always clears the loading flag and rechecks the banner.
        isShowLoadingView = false;
        processHaveNoVideo();
    }

    @Override
    public void onSwitchToFullScreen() {
        mVdBarHolder.getListener().onSwitchToFull(IVDClickListener.TYPE_VIDEO);
    }

    private boolean isIFrame(byte[] data) {
        // Reads the low five bits of the fifth byte and returns true for 7 or 8; arrays under five
        // bytes throw ArrayIndexOutOfBoundsException.
        int frameType = data[4] & 0x1f;
        if (frameType == 7 || frameType == 8) {
            return true;
        }
        return false;
    }


    @Override
    public void onSelectCloseVideo(View v) {
        GenseeLog.i(TAG, "CloseVideo button onClick");
        // Toggles the button's selected state, mirrors it into PlayerLive's video-close setting
        // and the preference, then updates the banner.
        if (v.isSelected()) {
            v.setSelected(false);
            PlayerLive.getIns().setVideoClose(false);
        } else {
            v.setSelected(true);
            PlayerLive.getIns().setVideoClose(true);
        }

        PreferUtil.getIns().putBoolean("KEY_VIDEO_CLOSED", v.isSelected());
        processHaveNoVideo();
    }


    /**
     * Decides the overlay in order: no network (banner only), paused, not resumed, then the notify
     * flags.
     */
    private void _processHaveAudioOpen() {
        processHaveNoVideo();
        boolean isNoNet = ((LiveActivity) getContext()).isNoNet();
        if (isNoNet) {
            return;
        }
        // Pause clears both flags, so resuming the stream passes through loading.
        if (((LiveActivity) getContext()).getLiveStatus() == BaseWatchActivity.LIVE_STATUS_PAUSE) {
            bReceiverVideoNotify = false;
            bReceiverAudioNotify = false;
            mPauseView.setVisibility(View.VISIBLE);
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(false);
            return;
        }
        mPauseView.setVisibility(View.GONE);

        if (!bResume.get()) {
            processLoadingView(true);
            mVdBarHolder.showAudioDefView(false);
            return;
        }

        // Audio without video shows the audio placeholder; any video hides it; neither shows
        // loading.
        if (bReceiverAudioNotify && !bReceiverVideoNotify) {
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(true);
        } else if (bReceiverVideoNotify || bReceiverAudioNotify) {
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(false);
        } else {
            processLoadingView(true);
            mVdBarHolder.showAudioDefView(false);

        }
    }

    public void processHaveNoVideo() {
        boolean isVideoClose = PreferUtil.getIns().getBoolean("KEY_VIDEO_CLOSED");
        // The banner shows only when joined, not loading, and the user closed video.
        if (PlayerLive.getIns().getLiveStatus() == PlayerLive.S_JOINED && !isShowLoadingView) {
            llHaveNoVideo.setVisibility(isVideoClose ? View.VISIBLE : View.GONE);
        } else {
            llHaveNoVideo.setVisibility(View.GONE);
        }
    }

    private void processHaveAudioOpen() {
        // Callbacks post the update to the view's message queue rather than running it inline.
        post(new Runnable() {
            @Override
            public void run() {
                _processHaveAudioOpen();
            }
        });
    }

    @Override
    public void onReceiverAudio() {
        // Only the first audio callback after a reset triggers an update.
        if (!bReceiverAudioNotify) {
            GenseeLog.d(TAG, " onReceiverAudio bReceiverAudioNotify = " + bReceiverAudioNotify);
            bReceiverAudioNotify = true;
            processHaveAudioOpen();
        }
    }

    @Override
    public void onReceiverVideo() {
        if (!bReceiverVideoNotify && !bReceiverAvCaching) {
            GenseeLog.d(TAG, " onReceiverVideo bReceiverVideoNotify = " + bReceiverVideoNotify);
            bReceiverVideoNotify = true;
            processHaveAudioOpen();
        }
    }

    @Override
    public void onCaching(boolean isCaching) {
        GenseeLog.d(TAG, " onCaching isCaching = " + isCaching);
        // Caching start clears both flags; caching end clears only the caching flag, so loading
        // remains until the next audio or video callback.
        if (isCaching) {
            bReceiverVideoNotify = false;
            bReceiverAudioNotify = false;
        }
        bReceiverAvCaching = isCaching;
        processHaveAudioOpen();
    }

    public void updateStatus(int status) {
        // Any non-zero status selects the audio icon.
        setImgAudoiDefViewSelect(status != 0);
        _processHaveAudioOpen();
    }

    @Override
    public boolean isMove() {
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // Dragging is allowed only as the small window: fullscreen on with the show-video bit
        // clear.
        return (uiMode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN && (uiMode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) != TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO;
    }

    @Override
    public void onFullScreenSmallMoveTo(int left, int top) {
        RelativeLayout.LayoutParams mNormalLayoutParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        mNormalLayoutParam.leftMargin = left;
        mNormalLayoutParam.topMargin = top;
        // rightMargin is zeroed so leftMargin alone sets the horizontal position; both margins are
        // saved for the next showPIPVideoSmallView.
        mNormalLayoutParam.rightMargin = 0;
        rootView.setLayoutParams(mNormalLayoutParam);
        PreferUtil.getIns().putInt("KEY_PIP_TOP_MARGIN", mNormalLayoutParam.topMargin);
        PreferUtil.getIns().putInt("KEY_PIP_LEFT_MARGIN", mNormalLayoutParam.leftMargin);
    }

}
