/*
 * Drives the live room's title bar and keeps the video holder and the doc holder in step through
 * the inherited uimode bit flags. isTop reads those flags to decide which holder is in front, and
 * that answer chooses the holder that shows the raise-hand countdown, keeps its floating buttons
 * up while a popup is open, and has its floating buttons control the title bar. Full-screen
 * switching, content swapping and layoutRestore all rewrite the flags and then lay out or show
 * both holders. It also handles the quality and more popups, a tip banner that can close itself,
 * and mic open, close and invite prompts from PlayerLive. Many methods use both holders without
 * null checks, so setVideoHolder and setDocHolder must be called first.
 */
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
import android.widget.Toast;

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
    private TextView txtStatus;

    private AbstractLiveVideoHolder mVideoHolder;
    private AbstractLiveDocHolder mdDocHolder;
    /**
     * Seconds left on the raise-hand countdown; 0 means no hand is raised, and the value is passed
     * as text to whichever holder is shown.
     */
    private int handCount = 0;
    private Runnable handUpdateRunnable;
    private Runnable micTimeRunnable;
    private LiveTopFloatHolder.MyRunnable micVlolumeRun;
    /**
     * Taken from the constructor's value in initComp, which must therefore implement
     * IVideoDocSwitcher.
     */
    private IVideoDocSwitcher switcher;
    private IdcBaseHolder mIdcHolder;
    private RelativeLayout rlVideoHave;
    private ImageView ivVideoHaveClose;
    private TextView tvVideoHave;
    private boolean isHaveNewHongbao;

    private ImageView imgMic;
    private View linMicBar;
    private ImageView imgDanmaku;
    private View imgQuality;
    private PopQuality popQuality;

    /**
     * Current quality choice; it is passed to each new PopQuality and updated by onQuality.
     */
    private boolean isHD = true;
    /**
     * Set while the top holder's floating buttons have hidden the title bar; both popup methods
     * return early while it is set.
     */
    private boolean bTitleBarExit = false;

    public LiveTopFloatHolder(View rootView, Object value) {
        super(rootView, value);
    }

    public void setVideoHolder(AbstractLiveVideoHolder holder) {
        mVideoHolder = holder;
        // Registers this holder as the video holder's listener, so its float-button and switch
        // events arrive in onFloatBtnShow, onFullContentSwitch and onSwitchToFull.
        mVideoHolder.setVDListener(this);
    }

    public void setDocHolder(AbstractLiveDocHolder holder) {
        mdDocHolder = holder;
        mdDocHolder.setVDLisener(this);
    }

    public void setIdcHolder(IdcBaseHolder idcHolder) {
        this.mIdcHolder = idcHolder;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResManager.getId("video_have_close_iv")) {
            rlVideoHave.setVisibility(View.GONE);
            // Also cancels the pending auto-hide, so a later tip is not hidden early by this
            // timer.
            removeCallbacks(videoHaveRunnable);
        } else if (v.getId() == ResManager.getId("imgDanmaku")) {
            // Toggles the selected state first, then passes the new state on; the context must be
            // a LiveActivity.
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

    public void showQualityWindow(View v) {
        if (bTitleBarExit) {
            return;
        }

        // A new popup is built on every call and replaces the field; when it closes, the video
        // holder's delayed hiding of floating buttons starts again.
        popQuality = new PopQuality(getContext(), this, isHD);
        popQuality.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mVideoHolder.delayDismissFloatBtns();
            }
        });

        if (!popQuality.isShowing()) {
            popQuality.showWindow(v);
            // Keeps the front holder's floating buttons visible while the popup is open, so the
            // title bar does not slide away under it.
            if (isTop(TYPE_VIDEO))
                mVideoHolder.continueShowBtn();
            else
                mdDocHolder.continueShowBtn();
        }
    }

    //重置小视频窗口的边距
    public void processSmallVideoPosition() {
        if (mVideoHolder instanceof ReceiverLiveVideoHolder) {
            ((ReceiverLiveVideoHolder) mVideoHolder).setBottomAndLeftMargin(0, 0);
        }
    }

    public void showMoreWindow(View v) {
        if (bTitleBarExit) {
            return;
        }

        // Only a click on imgMore keeps the floating buttons up; the popup is anchored to imgMore
        // whichever view was passed.
        boolean isMoreBtn = v.getId() == ResManager.getId("imgMore");
        popMore = new PopMore(getContext(), this, PlayerLive.getIns().getExtraGSMoreItems());
        popMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mVideoHolder.delayDismissFloatBtns();
            }
        });

        if (!popMore.isShowing()) {
            popMore.showWindow(imgMore, true);
            if (isMoreBtn) {
                if (isTop(TYPE_VIDEO))
                    mVideoHolder.continueShowBtn();
                else
                    mdDocHolder.continueShowBtn();
            }

        }
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        // Throws ClassCastException if the value does not implement IVideoDocSwitcher.
        switcher = (IVideoDocSwitcher) value;

        titleBar = findViewById(ResManager.getId("titleLayout"));
        // Back, more, title and status views are looked up inside the title bar; the banner,
        // danmaku, quality and mic views are looked up from the holder root.
        imgBack = (ImageView) titleBar.findViewById(ResManager.getId("imgBack"));
        imgMore = (ImageView) titleBar.findViewById(ResManager.getId("imgMore"));
        txtTitle = (TextView) titleBar.findViewById(ResManager.getId("gs_tv_title"));
        txtStatus = (TextView) titleBar.findViewById(ResManager.getId("gs_tv_topState"));
        imgBack.setOnClickListener(this);
        imgMore.setOnClickListener(this);

        rlVideoHave = (RelativeLayout) findViewById(ResManager.getId("video_have_rl"));
        tvVideoHave = (TextView) findViewById(ResManager.getId("video_have_tv"));
        ivVideoHaveClose = (ImageView) findViewById(ResManager.getId("video_have_close_iv"));
        ivVideoHaveClose.setOnClickListener(this);

        imgDanmaku = (ImageView) findViewById(ResManager.getId("imgDanmaku"));
        imgDanmaku.setSelected(false);
        imgDanmaku.setOnClickListener(this);
        // The danmaku button appears only when PlayerLive allows both the danmaku button and chat.
        boolean isShowDanmu = PlayerLive.getIns().isShowDanmuBtn() && PlayerLive.getIns().isShowChat();
        imgDanmaku.setVisibility(isShowDanmu ? View.VISIBLE : View.GONE);

        imgQuality = findViewById(ResManager.getId("imgQuality"));
        imgQuality.setOnClickListener(this);

        // Hand-up changes from PlayerLive then arrive in onRoomHandup.
        PlayerLive.getIns().setOnRoomHandupListener(this);

        linMicBar = findViewById(ResManager.getId("gs_linMicBar"));
        imgMic = (ImageView) linMicBar.findViewById(ResManager.getId("gs_imgMic"));
        imgMic.setOnClickListener(this);
    }

    public void updateTitle(String title) {
        // Only non-empty titles go through formatText with limit 8; null or empty is set
        // unchanged.
        if (!TextUtils.isEmpty(title)) {
            title = GenseeUtils.formatText(title, 8);
        }
        txtTitle.setText(title);
    }

    private void showHand() {
        mVideoHolder.setImageHandVisible(true);
        mdDocHolder.setImageHandVisible(true);
    }


    @Override
    public void showFullScreen(boolean isFull) {
        if (isFull) {
            // Resizes the holder root for the new mode, then resets both stored picture-in-picture
            // margins to -1 on every switch before the superclass swaps the back icon.
            rootView.setLayoutParams(getFullParam());
        } else {
            rootView.setLayoutParams(getTopLayoutParam());
        }
        PreferUtil.getIns().putInt("KEY_PIP_TOP_MARGIN", -1);
        PreferUtil.getIns().putInt("KEY_PIP_LEFT_MARGIN", -1);
        super.showFullScreen(isFull);
    }

    /**
     * 收到状态
     *
     * @param state
     */
    public void receiveState(int state) {
        // Calls that come before initComp are ignored.
        if (txtStatus == null) {
            return;
        }
        txtStatus.setVisibility(View.VISIBLE);

        // States 0 to 3 map to not started, live, paused and ended; 1 and 2 also show the hand
        // image on both holders. Any other value leaves the old text but is still passed on below.
        if (state == 0) {
            // 未开始
            txtStatus.setText(ResManager.getStringId("gs_cast_status_notstart"));
        } else if (state == 1) {
            // 正在直播
            showHand();
            txtStatus.setText(ResManager.getStringId("gs_cast_status_ing"));
        } else if (state == 2) {
            // 直播暂停
            txtStatus.setText(ResManager.getStringId("gs_cast_status_pause"));
            showHand();
        } else if (state == 3) {
            // 直播结束
            txtStatus.setText(ResManager.getStringId("gs_cast_status_end"));
        }

        if (mVideoHolder != null) {
            // The video holder must be a ReceiverLiveVideoHolder here, or the cast throws.
            ReceiverLiveVideoHolder holder = (ReceiverLiveVideoHolder) mVideoHolder;
            holder.updateStatus(state);
        }
    }


    public void dismissPopMore() {
        // Each popup is closed and its reference cleared only if it is showing.
        if (popMore != null && popMore.isShowing()) {
            popMore.dismiss();
            popMore = null;
        }

        if (popQuality != null && popQuality.isShowing()) {
            popQuality.dismiss();
            popQuality = null;
        }
    }

    public void showAutoCloseTip(final String msg, final boolean needAutoClose) {
        post(new Runnable() {
            @Override
            public void run() {
                // A pending hide is cancelled first, so a 5-second timer left from an earlier tip
                // cannot hide this one early.
                removeCallbacks(videoHaveRunnable);
                tvVideoHave.setText(msg);
                rlVideoHave.setVisibility(View.VISIBLE);
                if (needAutoClose) {
                    postDelayed(videoHaveRunnable, 5000);
                }
                // The close icon shows only for tips that close themselves; INVISIBLE keeps its
                // layout space.
                ivVideoHaveClose.setVisibility(needAutoClose ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * 隐藏提示布局
     */
    private Runnable videoHaveRunnable = new Runnable() {
        @Override
        public void run() {
            // One shared instance, so removeCallbacks in onClick and showAutoCloseTip can cancel
            // exactly this pending hide.
            rlVideoHave.setVisibility(View.GONE);
        }
    };

    public interface IVideoDocSwitcher {

        void onVideoTop(boolean bTop);
    }

    abstract class MyRunnable implements Runnable {
        protected int intTmp;
    }


    @Override
    public void onRoomHandup(boolean onHandup) {
        // Entry point from PlayerLive for hand-up changes.
        onHandup(onHandup);
    }

    private void onHandup(boolean isHandup) {
        if (isHandup) {
            // A positive stored HAND_STATUS resumes a countdown and is then set to -1 so it is
            // used only once; otherwise the countdown starts at 60, e.g. stored 25 counts down
            // from 25.
            handCount = PreferUtil.getIns().getInt("HAND_STATUS");
            if (handCount <= 0) {
                handCount = 60;
            } else {
                PreferUtil.getIns().putInt("HAND_STATUS", -1);
            }
            // Clears any running tick first so two timers cannot decrement the same count;
            // updateHandTime(0) then shows the first value straight away.
            removeCallbacks(handUpdateRunnable);
            updateHandTime(0);
        } else {
            removeCallbacks(handUpdateRunnable);
            handCount = 0;
            // Lowering the hand clears the indicator on both holders, not only the front one.
            mVideoHolder.updateHand("", false);
            mdDocHolder.updateHand("", false);
        }
    }

    private void updateHandTime(long delay) {
        if (handUpdateRunnable == null) {
            // Created once and reused; each tick reads handCount at that moment, so onHandup can
            // change or reset it.
            handUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    GenseeLog.d(TAG, "updateHandTime " + handCount);
                    if (isTop(TYPE_VIDEO)) {
                        mVideoHolder.updateHand(handCount + "", true);
                    } else {
                        mdDocHolder.updateHand(handCount + "", true);
                    }
                    // Shows the count, then goes down by one a second; starting from 60 it shows
                    // 60 to 0, and after showing 0 it asks PlayerLive to lower the hand.
                    if (handCount > 0) {
                        --handCount;
                        postDelayed(this, 1 * 1000);
                    } else {
                        PlayerLive.getIns().roomHandlUp(false);
                    }
                }
            };
        }
        postDelayed(handUpdateRunnable, delay);
    }


    @Override
    public void layoutRestore() {
        // Nothing happens until a doc holder is set; the doc holder's own layout params serve as
        // the bottom slot for whichever holder sits below.
        if (mdDocHolder != null) {
            RelativeLayout.LayoutParams bottomParam = mdDocHolder.getLayoutParam();
            // Full screen has both holders go full and shows only one of them, chosen by the
            // UI_FULLSCREEN_SHOW_VIDEO bit.
            if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
                mVideoHolder.showFullScreen();

                mVideoHolder.showVideoFloatBtn(LOC_FULL);
                mdDocHolder.showDocFloatBtn(LOC_FULL);
                mdDocHolder.showFullScreen();

                if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {
                    mVideoHolder.show(true);
                    mdDocHolder.show(false);

                } else {
                    mVideoHolder.show(false);
                    mdDocHolder.show(true);
                }

            } else if ((uimode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO) {
                // 视频和文档相互切换的模式 双显示，视频在上，文档在下
                mVideoHolder.layout(getTopLayoutParam());
                mVideoHolder.showVideoFloatBtn(LOC_NOR_TOP);

                mdDocHolder.layout(bottomParam);
                mdDocHolder.showDocFloatBtn(LOC_NOR_BOTTOM);


            } else {
                //双显示，文档在上，视频在下的布局
                mVideoHolder.layout(bottomParam);
                mVideoHolder.showVideoFloatBtn(LOC_NOR_BOTTOM);

                mdDocHolder.show(true);
                mdDocHolder.showDocFloatBtn(LOC_NOR_TOP);
                mdDocHolder.layout(getTopLayoutParam());
            }
        }
    }

    /**
     * 发送错误日志
     */
    @Override
    public void onItemSendErrorMsg() {
        GenseeUtils.directSendLog(getContext(), false);
    }

    /**
     * Full screen with SHOW_VIDEO or normal screen with TOP_VIDEO puts video in front; otherwise
     * the doc is in front. Any other holder type gives false.
     */
    @Override
    public boolean isTop(int holderType) {
        int uimode = getUIMode();
        if (holderType == TYPE_DOC) {
            if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
                if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {
                    return false;
                } else {
                    return true;
                }
            } else if ((uimode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO) {
                return false;
            } else {
                return true;
            }
        } else if (holderType == TYPE_VIDEO) {
            if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
                if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {
                    return true;
                } else {
                    return false;
                }
            } else if ((uimode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean onBackNorScreen() {
        GenseeLog.i(TAG, "onBackNorScreen");
        Activity act = (Activity) getContext();
        // Only full screen is handled; clearing the full bit comes first so the mode passed on
        // below is already the normal one.
        if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
            uimode &= ~UI_FULLSCREEN;

            // When already in portrait the activity redraws at once; otherwise only portrait is
            // requested here.
            if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ((LiveActivity) getContext()).showNorScreen(uimode);
            } else {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Restarts both holders' floating buttons and their delayed hiding so the controls
            // briefly show again in normal screen.
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            mdDocHolder.continueShowBtn();
            mdDocHolder.delayDismissFloatBtns();
            imgMore.setVisibility(View.VISIBLE);
            return true;
        }

        // False means the view was not full screen, so the caller can go on with its own back
        // handling.
        return false;
    }

    @Override
    public void onQuality(boolean isHD) {
        this.isHD = isHD;
        // The quality button is drawn as selected when not in HD.
        imgQuality.setSelected(!isHD);
        PlayerLive.getIns().switchQuality(isHD);
    }

    @Override
    public void onSelectIdc() {
        if (mIdcHolder != null) {
            mIdcHolder.selectIdc();
        }

    }

    @Override
    public void onSelectCloseVideo(View view) {
        if (null != mVideoHolder) {
            mVideoHolder.onSelectCloseVideo(view);
        }
    }

    @Override

    public void onFloatBtnShow(int holderType, int visibility) {
        // Only the front holder's floating buttons drive the title bar; events from the holder
        // behind it are ignored.
        if (!isTop(holderType))
            return;

        if (visibility == View.VISIBLE) {
            bTitleBarExit = false;
            onTitleBarShow();
        } else if (titleBar.getVisibility() != View.GONE) {
            bTitleBarExit = true;
            AnimationUtils.enterBottom2Up(titleBar);
        }
    }

    /**
     * 标题栏出现
     */
    private void onTitleBarShow() {
        // The enter animation runs only when the bar was not already visible.
        if (titleBar.getVisibility() != View.VISIBLE) {
            titleBar.setVisibility(View.VISIBLE);
            AnimationUtils.enterUp2Bottom(titleBar);
        }
    }

    /**
     * 全屏时视频与文档内容交换
     *
     * @param type
     */
    @Override
    public void onFullContentSwitch(int type) {
        int uimode = getUIMode();
        // The type argument is ignored; the SHOW_VIDEO bit is flipped and the holder brought to
        // the front gets the current hand count, with visibility false when the count is 0.
        if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {
            // 切换到文档
            updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, false);
            mVideoHolder.show(false);
            mdDocHolder.updateHand(handCount + "", handCount != 0); // 更新举手

            mdDocHolder.showFullScreen();
            mdDocHolder.show(true);
            mdDocHolder.continueShowBtn();
            mdDocHolder.delayDismissFloatBtns();
        } else {
            updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, true);
            mdDocHolder.show(false);
            mVideoHolder.updateHand(handCount + "", handCount != 0); // 更新举手

            mVideoHolder.showFullScreen();
            mVideoHolder.show(true);
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
        }
    }

    @Override
    public void onSwitchToFull(int type) {
        GenseeLog.i(TAG, "onSwitchToFull type:" + type + ",uimode:" + uimode);
        // While already full screen this acts like the back button.
        if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
            onBackNorScreen();
        } else {
            // The SHOW_VIDEO bit is set from the requested type before the screen change, so the
            // matching holder ends up in front.
            updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, type == TYPE_VIDEO);
            if (type == TYPE_VIDEO) {
                mVideoHolder.updateHand(handCount + "", handCount != 0);// 更新举手
            } else {
                mdDocHolder.updateHand(handCount + "", handCount != 0);// 更新举手
            }

            // In portrait the activity is told to show full screen and then normal screen with the
            // same mode; otherwise landscape is only requested here.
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
                // Toast first, then the video holder's mic handling, then the mic bar appears.
                GenseeToast.showToast(getContext(), getString(ResManager.getStringId("gs_audio_opened")), true, ResManager.getDrawableId("gs_warming_bg"), Toast.LENGTH_SHORT);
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
                GenseeToast.showToast(getContext(), getString(ResManager.getStringId("gs_audio_closed")), true, ResManager.getDrawableId("gs_warming_bg"), Toast.LENGTH_SHORT);
            }
        });
    }

    public void onAudioMicInvite(final boolean bOpen) {
        post(new Runnable() {
            @Override
            public void run() {
                // Refusing or accepting both close the dialog, pass the choice to micControl, and
                // then call restoreVideoCameraInvite.
                if (bOpen) {
                    ((BaseActivity) getContext()).showDialog("", getString(ResManager.getStringId("gs_reminder_open_mic_normal")), getString(ResManager.getStringId("gs_accept_mic_refuse")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().micControl(false);
                                    PlayerLive.getIns().restoreVideoCameraInvite();
                                }
                            }, getString(ResManager.getStringId("gs_accept_mic_open")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().micControl(true);
                                    PlayerLive.getIns().restoreVideoCameraInvite();
                                }
                            }, null);
                } else {
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    // Withdrawing the invite closes any open dialog and calls
                    // restoreVideoCameraInvite just as an answer would.
                    PlayerLive.getIns().restoreVideoCameraInvite();
                }
            }
        });
    }
}
