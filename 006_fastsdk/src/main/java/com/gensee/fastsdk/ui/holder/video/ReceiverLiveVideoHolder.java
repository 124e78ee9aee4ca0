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
import com.gensee.fastsdk.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.fastsdk.ui.view.PipViewTouchHolder;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.media.IVideoIndication;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSVideoViewEx;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 接收端处理视频控件
 *
 * @ClassName ReceiverLiveVideoHolder
 */
public class ReceiverLiveVideoHolder extends AbstractLiveVideoHolder implements
        VideoViewTouchHolder.OnVideoViewTouchListener, PlayerLive.OnLocalVideoListener,
        ReceiverVDBarHolder.OnVdBarListener, PipViewTouchHolder.OnPipFullScreenSmallListener,
        PlayerLive.OnAudioVideoListener {
    protected final static String TAG = "ReceiverLiveVideoHolder";
    private GSVideoViewEx mVideoView;
    private RelativeLayout rlAllVideoView;
    private View txtVideoDef;
    private View mPauseView;
    private ReceiverVDBarHolder mVdBarHolder;
    private View livePauseTv;

    private RelativeLayout rlActived;
    private ReceiverLocalVideoHolder receiverLocalVideoHolder;
    /**
     * Set by onResume and cleared by onStop; local video callbacks and status updates are ignored
     * or shown as loading while it is false.
     */
    private AtomicBoolean bResume = new AtomicBoolean(false);
    private View defView;
    private ImageView imgAudioDefView;
    /**
     * Both notify flags latch true on the first audio or video frame so the status refresh runs
     * once, and are reset on reconnect, resume, video end and caching.
     */
    private boolean bReceiverAudioNotify = false;
    private boolean bReceiverVideoNotify = false;
    /**
     * While caching, onReceiverVideo is ignored so the loading view stays up until caching ends.
     */
    private boolean bReceiverAvCaching = false;

    private boolean isPIPVideo;
    private ImageView mPipSwitch;
    private PipViewTouchHolder mPipViewTouchHolder;
    public ReceiverLiveVideoHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        rlAllVideoView = (RelativeLayout) findViewById(ResManager.getId("rlVideoView"));
        mPipSwitch = (ImageView) findViewById(ResManager.getId("iv_pip_switch"));
        // The holder itself is the click listener; onClick only reacts to this switch.
        mPipSwitch.setOnClickListener(this);
        mVideoView = (GSVideoViewEx) findViewById(ResManager.getId("videoView"));
        ((BaseWatchActivity) getContext()).setVideoView(mVideoView);
        txtVideoDef = findViewById(ResManager.getId("txtVideoDef"));
        rlAllVideoView.setLongClickable(true);
        showVideoDefTxt(false);
        mPipViewTouchHolder = new PipViewTouchHolder(rootView, value);
        mPipViewTouchHolder.setOnVideoViewTouchListener(this);
        mPipViewTouchHolder.setOnPadFullScreenSmallListener(this);
        rlAllVideoView.setOnTouchListener(mPipViewTouchHolder);
        // 视频栏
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
    }

    public void renderDefault(){
        mVideoView.renderDefault();
    }

    private void setImgAudoiDefViewSelect(boolean bSelect) {
        imgAudioDefView.setSelected(bSelect);
    }

    public void layout(RelativeLayout.LayoutParams p) {
        super.layout(p);
        // Delayed 50 ms so the video area is resized from rootView's params after the new layout
        // params have been applied.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                showVideoView(true);
            }
        }, 50);
    }

    public IVideoIndication getVideoView() {
        return mVideoView;
    }

    public void showFullScreen() {
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        showVideoView(true);
        mVdBarHolder.selectImgFullScreen(true);
        mPipSwitch.setVisibility(View.GONE);
    }

    public void showNormalScreen(){
        // 这里控制图标的显示和隐藏
        mPipSwitch.setVisibility(View.GONE);
    }

    public void show(boolean isShow) {
        GenseeLog.d(TAG, "show isShow = " + isShow);
        // uiMode bit 1 marks full-screen switching and bit 2 excludes picture-in-picture; isMove
        // and isTouch test the same bits.
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // 全屏切换
        imgAudioDefView.setSelected(true);
        isPIPVideo = false;
        livePauseTv.setVisibility(View.VISIBLE);
        // In picture-in-picture with a document shown, the video is forced visible as a small
        // window whatever isShow was.
        if ((uiMode & 1) == 1) {
            // 画中画模式
            if (PlayerLive.getIns().isShowPIP() && PlayerLive.getIns().isShowDoc()
                    && ((uiMode & 2) != 2)) {
                isShow = true;
                isPIPVideo = true;
                showPIPVideoSmallView();
                imgAudioDefView.setSelected(false);
                livePauseTv.setVisibility(View.GONE);
            }
        }
        showVideoView(isShow);
        super.show(isShow);
    }

    private void showPIPVideoSmallView() {
        // Assumes rootView's parent is a RelativeLayout that also holds docLayout.
        RelativeLayout relRoot = (RelativeLayout) rootView.getParent();

        int videoViewIndex = relRoot.indexOfChild(rootView);
        //这里要找到pad文档的ViewId，即docLayout
        View docView = relRoot.findViewById(ResManager.getId("docLayout"));
        int docViewIndex = relRoot.indexOfChild(docView);
        //视频层在pad上面
        if (videoViewIndex <= docViewIndex) {
            //先移除再添加，在docLayout下面
            relRoot.removeView(rootView);
            relRoot.addView(rootView, docViewIndex);
        }

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        // Width is taken as the longer screen side, height as the shorter, whatever the current
        // rotation; portrait swaps them below.
        int nScreenWidth = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.widthPixels : mDisplayMetrics.heightPixels;
        int nScreenHeight = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.heightPixels : mDisplayMetrics.widthPixels;
        Activity act = (Activity) getContext();
        if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            nScreenWidth = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.heightPixels : mDisplayMetrics.widthPixels;
            nScreenHeight = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.widthPixels : mDisplayMetrics.heightPixels;
        }
        // The small window is 30% of the width at 16:9, e.g. width 1920 gives 576 x 324.
        int nViewWidth = (int) (nScreenWidth * 0.3);
        int nViewHeight = nViewWidth * 9 / 16;

        RelativeLayout.LayoutParams mNormalLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mNormalLayoutParam.width = nViewWidth;
        mNormalLayoutParam.height = nViewHeight;
        // -1 means no saved position; the saved margins come from onFullScreenSmallMoveTo.
        mNormalLayoutParam.leftMargin = PreferUtil.getIns().getInt("KEY_PIP_LEFT_MARGIN", -1);
        if (mNormalLayoutParam.leftMargin == -1) {
            mNormalLayoutParam.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_left_margin"));
        }
        mNormalLayoutParam.topMargin = PreferUtil.getIns().getInt("KEY_PIP_TOP_MARGIN", -1);
        if (mNormalLayoutParam.topMargin == -1) {
            // Default top places the window's bottom edge pip_bottom_margin above the screen
            // bottom.
            mNormalLayoutParam.topMargin = nScreenHeight - getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_bottom_margin")) - nViewHeight;
        }
        layout(mNormalLayoutParam);
        // Gives the drag handler the start position so later moves are relative to where the
        // window was placed.
        mPipViewTouchHolder.initPosition(mNormalLayoutParam.leftMargin, mNormalLayoutParam.topMargin);

        // 这里控制图标的显示和隐藏
        mPipSwitch.setVisibility(View.VISIBLE);
        dismissOwnBtn();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResManager.getId("iv_pip_switch")){
            // Asks the listener to switch full content to type 1; assumes a listener has been set
            // on the bar.
            mVdBarHolder.getListener().onFullContentSwitch(1);
        }
    }

    private void showVideoDefTxt(boolean isShow) {
        txtVideoDef.setVisibility(View.GONE);
    }

    public void onHandClick() {
    }

    public void onRewardClick() {
    }

    public void onShowFloatTitle(int id) {
        mVdBarHolder.getListener().onFloatBtnShow(1, id);
    }

    public void onShowInputDialog() {
        ((LiveActivity) getContext()).showInputDialog();
    }

    public void onRoomJoinSuccess() {
        // The default-video text is always hidden, whatever the argument.
        showVideoDefTxt(true);
        setReceiverLocalTextureVideoView();
        // false here means the video view is shown, since switchVideoView inverts its argument.
        switchVideoView(false);
    }

    public void onRoomReconnect() {
        showVideoDefTxt(false);
        showVideoSwitchBtn(false);
        bReceiverAudioNotify = false;
        bReceiverVideoNotify = false;
        // Called directly rather than posted, so it must run on the UI thread.
        _processHaveAudioOpen();
    }

    public void onVideoStart() {
        showVideoView(true);
        renderDefault();
        showDefView(false);
    }

    public void onVideoEnd() {
        bReceiverVideoNotify = false;
        showDefView(true);
        bReceiverVideoNotify = false;
        _processHaveAudioOpen();
    }

    private void showDefView(boolean isShow) {
        defView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    public void onMicOpen() {
    }

    private void switchVideoView(boolean bVisible) {
        showVideoView(!bVisible);
    }

    private void showVideoView(boolean bVisible) {
        boolean bCurVisible = bVisible;
        rlAllVideoView.setVisibility(bCurVisible ? View.VISIBLE : View.GONE);
        // Keeps the video area the same size as rootView's current layout params.
        if (rlAllVideoView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams vl = rlAllVideoView.getLayoutParams();
            vl.width = rootView.getLayoutParams().width;
            vl.height = rootView.getLayoutParams().height;
            rlAllVideoView.setLayoutParams(vl);
        }
    }

    public void setOrientation(int orientation) {
        if (receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.setOrientation(orientation);
        }

        // Reapplies the show logic so the picture-in-picture layout follows the new orientation.
        show(rootView.getVisibility() == View.VISIBLE);
    }

    public void onResume() {
        bResume.set(true);
        if (PlayerLive.getIns().isVideoCameraOpen()) {
            activedSelf(false);
        } else {
            // Without the camera open, the local preview is shrunk to 1 x 1 pixel rather than
            // removed; assumes receiverLocalVideoHolder has been set.
            receiverLocalVideoHolder.restoreView();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) receiverLocalVideoHolder
                    .getRootView().getLayoutParams();
            lp.width = 1;
            lp.height = 1;
            receiverLocalVideoHolder.getRootView().setLayoutParams(lp);
        }
        bReceiverAudioNotify = false;
        bReceiverVideoNotify = false;
        _processHaveAudioOpen();
    }

    public void activedSelf(boolean bSelfActived) {
        if (receiverLocalVideoHolder != null) {
            // Does nothing while stopped, so a late callback cannot reattach the local view in the
            // background.
            if (!bResume.get()) {
                return;
            }

            // 摄像头开关打开
            if (PlayerLive.getIns().isVideoCameraOpen()) {
                receiverLocalVideoHolder.show(true);
            }
            // Detaches the local view from the active container before it is restored.
            rlActived.removeView(receiverLocalVideoHolder.getRootView());
            receiverLocalVideoHolder.restoreView();
        }
    }

    public void onStop() {
        bResume.set(false);
        rlActived.removeAllViews();
        // Dereferences receiverLocalVideoHolder without a null check, unlike activedSelf.
        receiverLocalVideoHolder.removeView();
    }

    public void onDestroy() {
        receiverLocalVideoHolder.getlocalTextureVideoView();
    }

    public void setReceiverLocalVideoHolder(
            ReceiverLocalVideoHolder receiverLocalVideoHolder) {
        this.receiverLocalVideoHolder = receiverLocalVideoHolder;
    }

    private void setReceiverLocalTextureVideoView() {
        // Clears the previous local texture view before the local holder registers its own.
        PlayerLive.getIns().setLocalTextureVideoView(null);
        if (receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.setLocalTextureVideoView();
        }
    }

    public void onLocalVideoOpen() {
        if (!bResume.get()) {
            return;
        }
        receiverLocalVideoHolder.onVideoOpen();
    }

    public void onLocalVideoClose() {
        // The default position is reset even when paused; only the hide step below depends on
        // resume state.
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

    public void showVideoFloatBtn(int nValue) {
        mVdBarHolder.showVideoFloatBtn(nValue);
    }

    public void setFloatBottomBtnsVisible(boolean isShow) {
        mVdBarHolder.setFloatBottomBtnsVisible(isShow);
    }

    public void setFloatRightBtnsVisible(boolean isShow) {
        mVdBarHolder.setFloatRightBtnsVisible(isShow);
    }

    public void dismisssFloatBtns() {
    }

    private void showVideoSwitchBtn(boolean bVisible) {
    }

    @Override
    public void setVDListener(IVDClickListener l) {
        mVdBarHolder.setVDListener(l);
    }

    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
    }

    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
    }

    public void delayDismissFloatBottomBtns() {
        mVdBarHolder.delayDismissFloatBottomBtns();
    }

    public void continueShowBottomBtns() {
        mVdBarHolder.continueShowBottomBtns();
    }

    public void dismissOwnBtn() {
        mVdBarHolder.dismissOwnBtn();
    }

    public void setImageHandVisible(boolean bVisible) {
        mVdBarHolder.setImageHandVisible(bVisible);
    }

    public void showRewardBtn(boolean isShow) {
        mVdBarHolder.showRewardBtn(isShow);
    }

    public void updateHand(String name, boolean handUp) {
        mVdBarHolder.updateHand(name, handUp);
    }

    public boolean isTouch() {
        if (mVdBarHolder.getListener() == null) {
            return false;
        }
        int uimode = mVdBarHolder.getListener().getUIMode();
        if ((uimode & 1) != 1) {
            return false;
        }
        if ((uimode & 2) == 2) {
            return true;
        }

        return false;
    }

    public void onVideoViewSingleClick() {
        if (isPIPVideo) return;
        mVdBarHolder.showFloatBtns();
    }

    public void onVideoViewDoubleClick() {
        long nCurrentTime = Calendar.getInstance().getTimeInMillis();
        // Double clicks less than 500 ms after the last switch are ignored; the timestamp lives on
        // the bar holder.
        if (nCurrentTime - mVdBarHolder.nLastTime >= 500) {
            onSwitchToFullScreen();
            mVdBarHolder.nLastTime = nCurrentTime;
        }
    }

    private void processLoadingView(boolean bTrue) {
        mVdBarHolder.showDefView(bTrue);
        ((LiveActivity) getContext()).showLinLoadPbView(bTrue);
    }

    public void onSwitchToFullScreen() {
        mVdBarHolder.getListener().onSwitchToFull(1);
    }

    private boolean isIFrame(byte[] data) {
        // Reads the byte after a 4-byte start code as an H.264 NAL header; the low 5 bits give the
        // unit type, and types 7 and 8 are SPS and PPS. data must hold at least 5 bytes.
        int frameType = data[4] & 0x1f;
        if (frameType == 7 || frameType == 8) {
            return true;
        }

        return false;
    }

    /**
     * Order matters: a paused live (status 2) overrides everything, then background state, then
     * the audio and video flags. Audio without video shows the audio placeholder; neither shows
     * loading.
     */
    private void _processHaveAudioOpen() {
        // 直播暂停
        if (((LiveActivity) getContext()).getLiveStatus() == 2) {
            bReceiverVideoNotify = false;
            bReceiverVideoNotify = false;
            mPauseView.setVisibility(View.VISIBLE);
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(false);
            return;
        }
        mPauseView.setVisibility(View.GONE);
        // 处于后台
        if (!bResume.get()) {
            processLoadingView(true);
            mVdBarHolder.showAudioDefView(false);
            return;
        }
        if (bReceiverAudioNotify && !bReceiverVideoNotify) {
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(true);
        } else if (!bReceiverVideoNotify && !bReceiverAudioNotify) {
            processLoadingView(true);
            mVdBarHolder.showAudioDefView(false);
        } else {
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(false);
        }
    }

    private void processHaveAudioOpen() {
        // Posted so network callbacks can trigger the refresh from any thread while view changes
        // happen on the UI thread.
        post(new Runnable() {

            @Override
            public void run() {
                _processHaveAudioOpen();
            }
        });
    }

    public void onReceiverAudio() {
        // Only the first audio notification after a reset refreshes the status.
        if (!bReceiverAudioNotify) {
            GenseeLog.d(TAG, " onReceiverAudio bReceiverAudioNotify = "
                    + bReceiverAudioNotify);
            bReceiverAudioNotify = true;
            processHaveAudioOpen();
        }
    }

    public void onReceiverVideo() {
        if (!bReceiverVideoNotify && !bReceiverAvCaching) {
            GenseeLog.d(TAG, " onReceiverVideo bReceiverVideoNotify = "
                    + bReceiverVideoNotify);
            bReceiverVideoNotify = true;
            processHaveAudioOpen();
        }
    }

    public void onCaching(boolean isCaching) {
        GenseeLog.d(TAG, " onCaching isCaching = " + isCaching);
        // Entering caching clears both flags so loading shows again and the next frames after
        // caching trigger a refresh.
        if (isCaching) {
            bReceiverVideoNotify = false;
            bReceiverAudioNotify = false;
        }
        bReceiverAvCaching = isCaching;
        processHaveAudioOpen();
    }

    public void updateStatus(int status) {
        // A non-zero status selects the audio placeholder image.
        setImgAudoiDefViewSelect(status != 0);
        _processHaveAudioOpen();

    }

    @Override
    public boolean isMove() {
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // 全屏切换
        if ((uiMode & 1) == 1) {
            // 画中画模式
            if ((uiMode & 2) != 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFullScreenSmallMoveTo(int left, int top) {
        // Reuses rootView's current params; rightMargin is cleared so only left and top place the
        // window, and both are saved for the next picture-in-picture layout.
        RelativeLayout.LayoutParams mNormalLayoutParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        mNormalLayoutParam.leftMargin = left;
        mNormalLayoutParam.topMargin = top;
        mNormalLayoutParam.rightMargin = 0;
        rootView.setLayoutParams(mNormalLayoutParam);
        PreferUtil.getIns().putInt("KEY_PIP_TOP_MARGIN", mNormalLayoutParam.topMargin);
        PreferUtil.getIns().putInt("KEY_PIP_LEFT_MARGIN", mNormalLayoutParam.leftMargin);
    }

}
