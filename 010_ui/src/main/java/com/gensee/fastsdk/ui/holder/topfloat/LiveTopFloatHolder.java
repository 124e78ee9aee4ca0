package com.gensee.fastsdk.ui.holder.topfloat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.IVDClickListener;
import com.gensee.fastsdk.ui.holder.doc.AbstractLiveDocHolder;
import com.gensee.fastsdk.ui.holder.idc.IdcBaseHolder;
import com.gensee.fastsdk.ui.holder.video.AbstractLiveVideoHolder;
import com.gensee.fastsdk.ui.holder.video.ReceiverLiveVideoHolder;
import com.gensee.fastsdk.ui.view.PopMore;
import com.gensee.fastsdk.ui.view.PopQuality;
import com.gensee.fastsdk.util.AnimationUtils;
import com.gensee.fastsdk.util.GenseeToast;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;

public class LiveTopFloatHolder extends AbstractViewTopFloatHolder implements PopMore.OnMoreItemClick, IVDClickListener, PlayerLive.OnRoomHandupListener, PopQuality.OnQualityClick {
    protected static final String TAG = "LiveTopFloatHolder";
    private PopMore popMore;

    private IVideoDocSwitcher switcher;

    private AbstractLiveVideoHolder mVideoHolder;
    private AbstractLiveDocHolder mdDocHolder;

    private int handCount = 0;

    private Runnable micTimeRunnable;
    private MyRunnable micVlolumeRun;

    //直播状态
    private TextView txtStatus;

    private RelativeLayout rlVideoHave;
    private TextView tvVideoHave;
    private ImageView ivVideoHaveClose;
    private boolean isHaveNewHongbao;

    private ImageView imgMic;

    private View linMicBar;

    private ImageView imgDanmaku;

    private View imgQuality;
    private PopQuality popQuality;
    private boolean isHD = true;

    public LiveTopFloatHolder(View rootView, Object obj) {
        super(rootView, obj);
    }

    public void setVideoHolder(AbstractLiveVideoHolder holder) {
        this.mVideoHolder = holder;
        mVideoHolder.setVDListener(this);
    }

    public void setDocHolder(AbstractLiveDocHolder holder) {
        this.mdDocHolder = holder;
        mdDocHolder.setVDLisener(this);
    }

    private IdcBaseHolder mIdcHolder;

    public void setIdcHolder(IdcBaseHolder idcHolder) {
        mIdcHolder = idcHolder;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResManager.getId("video_have_close_iv")) {
            rlVideoHave.setVisibility(View.GONE);
            removeCallbacks(videoHaveRunnable);
        } else if (v.getId() == ResManager.getId("imgDanmaku")) {
            imgDanmaku.setSelected(!imgDanmaku.isSelected());
            ((LiveActivity) getContext()).showDanmaku(imgDanmaku.isSelected());
        } else if (v.getId() == ResManager.getId("imgMore")) {
            showMoreWindow(v);
        } else if (v.getId() == ResManager.getId("gs_imgMic")) {
            PlayerLive.getIns().acceptOpenMic(false);
        } else if (v.getId() == ResManager.getId("imgQuality")) {
            showQualityWindow(v);
        }
    }

    /**
     * A new popup is built on each call, so the isShowing check before it is always true.
     */
    public void showQualityWindow(View v) {
        if (bTitleBarExit) {
            return;
        }
        popQuality = new PopQuality(getContext(), this, isHD);
        popQuality.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mVideoHolder.delayDismissFloatBtns();
            }
        });
        if (!popQuality.isShowing()) {
            popQuality.showWindow(v);
            if (isTop(1)) {
                mVideoHolder.continueShowBtn();
            } else {
                mdDocHolder.continueShowBtn();
            }
        }
    }

    //重置小视频窗口的边距
    public void processSmallVideoPosition() {
        if (mVideoHolder instanceof ReceiverLiveVideoHolder) {
            ((ReceiverLiveVideoHolder) mVideoHolder).setBottomAndLeftMargin(0, 0);
        }
    }

    /**
     * The float buttons stay up only when the more button itself opened the popup; dismissing it
     * schedules them to hide again.
     */
    public void showMoreWindow(View v) {
        if (bTitleBarExit) {
            return;
        }
        boolean isMoreBtn = (v.getId() == ResManager.getId("imgMore"));
        popMore = new PopMore(getContext(), this, PlayerLive.getIns().getExtraGSMoreItems());
        popMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mVideoHolder.delayDismissFloatBtns();
            }
        });

        if (!popMore.isShowing()) {
            // Always anchored to imgMore, whatever view was passed in.
            popMore.showWindow(imgMore, true);
            if (isMoreBtn) {
                if (isTop(1)) {
                    mVideoHolder.continueShowBtn();
                } else {
                    mdDocHolder.continueShowBtn();
                }
            }
        }
    }


    @Override
    protected void initData(Object obj) {

    }

    @Override
    protected void initComp(Object obj) {
        switcher = (IVideoDocSwitcher) obj;
        titleBar = findViewById(ResManager.getId("titleLayout"));
        imgBack = (ImageView) titleBar.findViewById(ResManager.getId("imgBack"));
        imgMore = (ImageView) titleBar.findViewById(ResManager.getId("imgMore"));
        txtTitle = (TextView) titleBar.findViewById(ResManager.getId("gs_tv_title"));
        txtStatus = (TextView) titleBar.findViewById(ResManager.getId("gs_tv_topState"));

        imgBack.setOnClickListener(this);
        imgMore.setOnClickListener(this);

        //视频区域提示
        rlVideoHave = (RelativeLayout) findViewById(ResManager.getId("video_have_rl"));
        tvVideoHave = (TextView) findViewById(ResManager.getId("video_have_tv"));
        ivVideoHaveClose = (ImageView) findViewById(ResManager.getId("video_have_close_iv"));
        ivVideoHaveClose.setOnClickListener(this);

        imgDanmaku = (ImageView) findViewById(ResManager.getId("imgDanmaku"));
        imgDanmaku.setSelected(false);
        imgDanmaku.setOnClickListener(this);
        boolean isShowDanmu = PlayerLive.getIns().isShowDanmuBtn() && PlayerLive.getIns().isShowChat();
        imgDanmaku.setVisibility(isShowDanmu ? View.VISIBLE : View.GONE);

        imgQuality = findViewById(ResManager.getId("imgQuality"));
        imgQuality.setOnClickListener(this);
        PlayerLive.getIns().setOnRoomHandupListener(this);

        linMicBar = findViewById(ResManager.getId("gs_linMicBar"));
        imgMic = (ImageView) linMicBar.findViewById(ResManager.getId("gs_imgMic"));
        imgMic.setOnClickListener(this);
    }

    /**
     * A non-empty title is passed through formatText with 8.
     */
    public void updateTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            title = GenseeUtils.formatText(title, 8);
        }
        txtTitle.setText(title);
    }

    private void showHand() {
        mVideoHolder.setImageHandVisible(true);
        mdDocHolder.setImageHandVisible(true);
    }


    /**
     * Switching screen mode resets the stored picture-in-picture margins to -1.
     */
    @Override
    public void showFullScreen(boolean isFull) {
        if (isFull) {
            rootView.setLayoutParams(getFullParam());
        } else {
            rootView.setLayoutParams(getTopLayoutParam());
        }
        PreferUtil.getIns().putInt("KEY_PIP_TOP_MARGIN", -1);
        PreferUtil.getIns().putInt("KEY_PIP_LEFT_MARGIN", -1);

        super.showFullScreen(isFull);
    }

    /**
     * Status codes: 0 not started, 1 live, 2 paused, 3 ended. Any other value only shows the label
     * and passes the status on to the video holder.
     */
    public void receiveState(int status) {
        if (txtStatus == null) {
            return;
        }
        txtStatus.setVisibility(View.VISIBLE);

        if (status == 0) {// notstart
            txtStatus.setText(ResManager.getStringId("gs_cast_status_notstart"));
        } else if (status == 1) {// ing
            showHand();
            txtStatus.setText(ResManager.getStringId("gs_cast_status_ing"));
        } else if (status == 2) {// pause
            txtStatus.setText(ResManager.getStringId("gs_cast_status_pause"));
            showHand();
        } else if (status == 3) {// end
            txtStatus.setText(ResManager.getStringId("gs_cast_status_end"));
        }
        // Cast assumes the video holder is a ReceiverLiveVideoHolder.
        if (null != mVideoHolder) {
            ((ReceiverLiveVideoHolder) mVideoHolder).updateStatus(status);
        }
    }

    /**
     * References are dropped only for popups that were showing.
     */
    public void dismissPopMore() {
        if (null != popMore && popMore.isShowing()) {
            popMore.dismiss();
            popMore = null;
        }
        if (null != popQuality && popQuality.isShowing()) {
            popQuality.dismiss();
            popQuality = null;
        }
    }

    /**
     * Runs on the view's queue, so it can be called from any thread. Each call cancels the pending
     * hide first, so a new tip is never cut short by an old timer.
     */
    public void showAutoCloseTip(final String msg, final boolean needAutoClose) {
        post(new Runnable() {
            @Override
            public void run() {
                removeCallbacks(videoHaveRunnable);
                tvVideoHave.setText(msg);
                rlVideoHave.setVisibility(View.VISIBLE);
                // Only auto-closing tips hide after 5 s and get a close button; the other tips
                // stay until closed some other way.
                if (needAutoClose) {
                    postDelayed(videoHaveRunnable, 5000);
                }
                ivVideoHaveClose.setVisibility(needAutoClose ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private Runnable videoHaveRunnable = new Runnable() {

        @Override
        public void run() {
            rlVideoHave.setVisibility(View.GONE);
        }
    };


    @Override
    public void onRoomHandup(boolean onHandup) {
        onHandup(onHandup);
    }

    public interface IVideoDocSwitcher {
        void onVideoTop(boolean isVideoTop);
    }

    abstract class MyRunnable implements Runnable {
        protected int intTmp;
    }

    /**
     * Raise-hand countdown. A positive stored "HAND_STATUS" resumes that many seconds and is then
     * cleared to -1, so it is used only once; zero or below starts a fresh 60-second countdown.
     */
    private void onHandup(boolean isHandup) {
        if (isHandup) {
            this.handCount = PreferUtil.getIns().getInt("HAND_STATUS");
            if (this.handCount <= 0) {
                this.handCount = 60;
            } else {
                PreferUtil.getIns().putInt("HAND_STATUS", -1);
            }
            // Drop any tick already queued before starting again, so two handups in a row never
            // run two countdowns at once.
            removeCallbacks(this.handUpdateRunnable);
            updateHandTime(0L);
        } else {
            // Lowering the hand stops the countdown and clears the badge on both video and doc,
            // since either one may be showing it.
            removeCallbacks(this.handUpdateRunnable);
            this.handCount = 0;
            mVideoHolder.updateHand("", false);
            mdDocHolder.updateHand("", false);
        }
    }

    private Runnable handUpdateRunnable;

    /**
     * The runnable is built once and reused, which lets removeCallbacks find and cancel it by
     * reference.
     */
    private void updateHandTime(long delay) {
        if (this.handUpdateRunnable == null) {
            this.handUpdateRunnable = new Runnable() {
                public void run() {
                    GenseeLog.d(LiveTopFloatHolder.TAG, "updateHandTime " + LiveTopFloatHolder.this.handCount);
                    // Only the pane on top shows the live count; the other pane's badge is
                    // refreshed when the user switches content.
                    if (LiveTopFloatHolder.this.isTop(1)) {
                        LiveTopFloatHolder.this.mVideoHolder.updateHand(String.valueOf(LiveTopFloatHolder.this.handCount), true);
                    } else {
                        LiveTopFloatHolder.this.mdDocHolder.updateHand(String.valueOf(LiveTopFloatHolder.this.handCount), true);
                    }
                    // Counts down one a second, so 60 shows "60" through "0" over about 60
                    // seconds; at zero the hand is lowered in the room instead of posting again.
                    if (LiveTopFloatHolder.this.handCount > 0) {
                        LiveTopFloatHolder.this.handCount--;
                        LiveTopFloatHolder.this.postDelayed(this, 1000);
                    } else {
                        PlayerLive.getIns().roomHandlUp(false);
                    }
                }
            };
        }
        postDelayed(this.handUpdateRunnable, delay);
    }

    /**
     * Only runs once a doc holder is set; its layout params are the bottom slot. In full screen
     * both panes get full-screen layout and the mode bit picks which one is shown.
     */
    @Override
    public void layoutRestore() {
        if (null != mdDocHolder) {
            RelativeLayout.LayoutParams bottomParam = mdDocHolder.getLayoutParam();
            if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {                    //全屏
                // 只显示一个
                mVideoHolder.showFullScreen();
                mVideoHolder.showVideoFloatBtn(3);

                mdDocHolder.showDocFloatBtn(3);
                mdDocHolder.showFullScreen();

                if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {                 //全屏视频
                    mVideoHolder.show(true);
                    mdDocHolder.show(false);
                } else {
                    mVideoHolder.show(false);
                    mdDocHolder.show(true);
                }
            } else {
                if ((uimode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO) {    //视频顶部
                    //设置视频部分的大小
                    mVideoHolder.layout(getTopLayoutParam());
                    mVideoHolder.showVideoFloatBtn(1);

                    mdDocHolder.layout(bottomParam);
                    mdDocHolder.showDocFloatBtn(2);
                } else {
                    mVideoHolder.layout(bottomParam);
                    mVideoHolder.showVideoFloatBtn(2);

                    mdDocHolder.show(true);
                    mdDocHolder.showDocFloatBtn(1);
                    mdDocHolder.layout(getTopLayoutParam());
                }
            }
        }
    }


    @Override
    public void onItemSendErrorMsg() {
        GenseeUtils.directSendLog(getContext(), false);
    }

    /**
     * topIndex 1 means video, 2 means doc. In full screen the UI_FULLSCREEN_SHOW_VIDEO bit picks
     * the visible pane; otherwise UI_NORSCREEN_TOP_VIDEO picks the top one. Any other index
     * returns false.
     */
    @Override
    public boolean isTop(int topIndex) {
        int uimode = getUIMode();
        if (topIndex == 2) {
            if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {   //只显示单个
                return (uimode & UI_FULLSCREEN_SHOW_VIDEO) != UI_FULLSCREEN_SHOW_VIDEO;
            }
            return (uimode & UI_NORSCREEN_TOP_VIDEO) != UI_NORSCREEN_TOP_VIDEO;
        } else if (topIndex == 1) {
            if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {    //全屏
                return (uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO;
            }
            return (uimode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO;       //视频置顶
        }
        return false;
    }

    public boolean onBackNorScreen() {
        GenseeLog.i(TAG, "onBackNorScreen");

        Activity act = (Activity) getContext();
        // Only leaves full screen if the UI_FULLSCREEN bit is set; returns false otherwise so the
        // caller can handle back itself.
        if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
            uimode &= ~UI_FULLSCREEN;

            // If already portrait, no configuration change will come, so the normal layout is
            // applied directly; otherwise the orientation request drives it.
            if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ((LiveActivity) getContext()).showNorScreen(uimode);
            } else {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();

            mdDocHolder.continueShowBtn();
            mdDocHolder.delayDismissFloatBtns();

            imgMore.setVisibility(View.VISIBLE);

            return true;
        }

        return false;
    }

    /**
     * The quality button is shown selected when HD is off.
     */
    @Override
    public void onQuality(boolean isHD) {
        this.isHD = isHD;
        imgQuality.setSelected(!isHD);
        PlayerLive.getIns().switchQuality(isHD);
    }

    @Override
    public void onSelectIdc() {
        if (null != mIdcHolder) {
            mIdcHolder.selectIdc();
        }
    }

    @Override
    public void onSelectCloseVideo(View view) {
        if (null != mVideoHolder) {
            mVideoHolder.onSelectCloseVideo(view);
        }
    }

    /**
     * Only the top pane's float buttons drive the title bar. bTitleBarExit, once set, makes the
     * quality and more popups do nothing.
     */
    @Override
    public void onFloatBtnShow(int topIndex, int visibility) {
        if (isTop(topIndex)) {      //是上部分
            if (visibility == View.VISIBLE) {       //显示标题
                bTitleBarExit = false;
                onTitleBarShow();
            } else if (titleBar.getVisibility() != View.GONE) {   //隐藏标题
                bTitleBarExit = true;
                AnimationUtils.enterBottom2Up(titleBar);
            }
        }
    }

    private boolean bTitleBarExit = false;

    private void onTitleBarShow() {
        if (titleBar.getVisibility() != View.VISIBLE) {
            titleBar.setVisibility(View.VISIBLE);
            AnimationUtils.enterUp2Bottom(titleBar);
        }
    }

    @Override
    public void onFullContentSwitch(int topIndex) {
        int uimode = getUIMode();
        // 切换视频和文档的时候，记得把举手时间更新一下
        if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {  //全屏显示视频
            updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, false);          //文档全屏

            mVideoHolder.show(false);

            // A count of 0 hides the badge.
            mdDocHolder.updateHand(handCount + "", handCount != 0);
            mdDocHolder.showFullScreen();
            mdDocHolder.show(true);
            // 显示浮动按钮
            mdDocHolder.continueShowBtn();
            mdDocHolder.delayDismissFloatBtns();
        } else {
            updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, true);

            mdDocHolder.show(false);

            mVideoHolder.updateHand(handCount + "", handCount != 0);
            mVideoHolder.showFullScreen();
            mVideoHolder.show(true);
            // 显示浮动按钮
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
        }
    }

    @Override
    public void onSwitchToFull(int topIndex) {
        // This logs the field uimode; the local below shadows it with the same value from
        // getUIMode().
        GenseeLog.i(TAG, "onSwitchToFull type:" + topIndex + ",uimode:" + uimode);
        int uimode = getUIMode();
        if ((uimode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN) {       //全屏切到普通模式
            onBackNorScreen();
        } else {
            updateUIMode(TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO, topIndex == 1);

            if (topIndex == 1) {
                mVideoHolder.updateHand(handCount + "", handCount != 0);
            } else {
                mdDocHolder.updateHand(handCount + "", handCount != 0);
            }

            // Already portrait: show the full-screen layout, then the normal one at once, with the
            // same mode. Otherwise asking for landscape rotates the activity, and the layout
            // follows from the rotation.
            if (mCurrentOrient == OREITATION_PORTRAIT) {
                ((LiveActivity) getContext()).showFullScreen(getUIMode());

                ((LiveActivity) getContext()).showNorScreen(getUIMode());
            } else {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    public void onAudioMicOpen() {
        post(new Runnable() {

            @Override
            public void run() {
                GenseeToast.showToast(getContext(), getString(ResManager.getStringId("gs_audio_opened")), true, ResManager.getDrawableId("gs_warming_bg"), 0);
                mVideoHolder.onMicOpen();
                linMicBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onAudioMicClose() {
        post(new Runnable() {

            @Override
            public void run() {
                linMicBar.setVisibility(View.GONE);
                GenseeToast.showToast(getContext(), getString(ResManager.getStringId("gs_audio_closed")), true, ResManager.getDrawableId("gs_warming_bg"), 0);
            }
        });
    }

    /**
     * bOpen true asks the user whether to open the mic. False cancels any open dialog. Every path
     * restores the video camera invite.
     */
    public void onAudioMicInvite(final boolean bOpen) {
        post(new Runnable() {

            @Override
            public void run() {
                if (bOpen) {
                    ((BaseActivity) getContext()).showDialog("",
                            getString(ResManager.getStringId("gs_reminder_open_mic_normal")), getString(ResManager.getStringId("gs_accept_mic_refuse")), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().micControl(false);
                                    PlayerLive.getIns().restoreVideoCameraInvite();
                                }
                            }, getString(ResManager.getStringId("gs_accept_mic_open")), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().micControl(true);
                                    PlayerLive.getIns().restoreVideoCameraInvite();
                                }
                            }, null);
                } else {
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    PlayerLive.getIns().restoreVideoCameraInvite();
                }
            }
        });
    }
}
