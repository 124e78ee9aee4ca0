/*
 * Base activity for watching a live broadcast. onCreate sets up preferences and resources,
 * resolves the GSFastConfig, initialises the PlayerLive singleton and takes its Player and chat
 * object. It then installs a main-thread Handler through which PlayerLive reports join, leave,
 * error, caching, publish and mic-invite events. Joining starts only from joinCheckNetwork, which
 * asks the user first unless the network type is 4. The join result sets bJoinSuccess, which gates
 * the exit confirmation and the audio calls in onPause and onResume. Subclasses supply the layout
 * and views and override the empty hooks to update the UI, and reward payment runs through
 * startAliPay and onGotoPay.
 */
package com.gensee.fastsdk.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.receiver.ConnectionReceiver;
import com.gensee.fastsdk.ui.holder.RewardHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.util.PayResult;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.media.IVideoIndication;
import com.gensee.player.Player;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;

import java.util.ArrayList;

/**
 * 观看页面基类
 */
public abstract class BaseWatchActivity extends BaseActivity implements ConnectionReceiver.OnNetSwitchListener {

    public final static int STATUS_ON_VIDEO = 1001;
    /**
     * Taken from PlayerLive in onCreate; every use here checks it for null first, since PlayerLive
     * may not provide one.
     */
    private Player mPlayer;
    /**
     * Set true only when onRoomJoin accepts a successful result, and cleared at the start of each
     * join result and in onDestroy. While false, back presses leave directly and onPause and
     * onResume skip the audio calls.
     */
    private boolean bJoinSuccess;
    /**
     * Created in onCreate and handed to PlayerLive, so room events and onAudioMicInvite are all
     * handled on the thread that created it.
     */
    private Handler mHandler;

    private ArrayList<IdcWhiteHolder.FastIdc> idcList; // idc列表

    /**
     * 直播状态定义
     */
    // 直播未开始
    public static final int LIVE_STATUS_NOT_START = 0;
    // 直播进行中
    public static final int LIVE_STATUS_ING = 1;
    // 直播暂停
    public static final int LIVE_STATUS_PAUSE = 2;
    // 直播结束
    public static final int LIVE_STATUS_END = 3;

    /**
     * Written by WHAT_PUBLISH messages, by a too-early join (NOT_START), by a closed-room leave
     * (END) and by a reconnect (NOT_START); read by isLiveStart and the caching branch.
     */
    protected int live_status;

    /**
     * 直播状态<br/>
     * 不为{@link #LIVE_STATUS_NOT_START},表示已经开始直播<br/>
     * 等于{@link #LIVE_STATUS_ING} 表示直播中<br/>
     * 等于{@link #LIVE_STATUS_PAUSE} 表示直播暂停中<br/>
     * 等于{@link #LIVE_STATUS_END} 表示直播结束<br/>
     */
    public int getLiveStatus() {
        return live_status;
    }

    /**
     * 直播是否已经开始
     */
    public boolean isLiveStart() {
        return live_status != LIVE_STATUS_NOT_START;
    }

    protected RewardHolder rewardHolder; // 打赏模块

    public void setRewardHolder(RewardHolder rewardHolder) {
        this.rewardHolder = rewardHolder;
    }

    public RewardHolder getRewardHolder() {
        return rewardHolder;
    }

    public ArrayList<IdcWhiteHolder.FastIdc> getIdcList() {
        return idcList;
    }

    public Player getmPlayer() {
        return mPlayer;
    }

    /**
     * Read by onCreate before any view is looked up, so it must return a valid layout as soon as
     * the activity is created.
     */
    protected abstract int getContentViewResId();

    protected abstract void updateTitle(String title);

    /**
     * Called after PlayerLive is initialised and mPlayer and chatImpl are set, but before the room
     * handler exists and before joining starts.
     */
    protected abstract void findViews(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences and ResManager are set up before any ResManager.getStringId lookup, since
        // every dialog text below is resolved through it.
        PreferUtil.initPref(this);
        ResManager.getIns().init(this);

        setContentView(getContentViewResId());

        GSFastConfig config = null;
        InitParam initParam = null;
        if (null != getIntent()) {
            // Config lookup falls back in order: intent extra, then the config PlayerLive already
            // holds, then the one retained across a configuration change.
            config = (GSFastConfig) getIntent().getSerializableExtra(
                    "GS_FAST_CONFIG");
            initParam = (InitParam) getIntent().getSerializableExtra(
                    "GS_INIT_PARAM");
        }
        if (null == config) config = PlayerLive.getIns().getGsFastConfig();
        // A screen made anew (a configuration change) gets the config its last instance held.
        if (null == config) config = (GSFastConfig) getLastNonConfigurationInstance();

        // The init param may be null when the intent carries no extras; PlayerLive.init
        // receives it as it is.
        PlayerLive.getIns().init(this, config, initParam);

        mPlayer = PlayerLive.getIns().getmPlayer();
        chatImpl = PlayerLive.getIns().getChatImpl();

        findViews(savedInstanceState);
        // This Handler has no explicit Looper, so it binds to the main thread that runs onCreate,
        // and every branch below can touch views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PlayerLive.WHAT_ERROR:
                        onError((Integer) msg.obj);
                        break;
                    case PlayerLive.WHAT_JOIN:
                        onRoomJoinStatus();
                        onRoomJoin((Integer) msg.obj);
                        break;
                    case PlayerLive.WHAT_RECONNECT:
                        onRoomReconnect();
                        break;
                    case PlayerLive.WHAT_VIDEO_START:
                        onVideoStart();
                        break;
                    case PlayerLive.WHAT_VIDEO_END:
                        onVideoOver();
                        break;
                    case PlayerLive.WHAT_SUBJECT:
                        updateTitle((String) msg.obj);
                        break;
                    case PlayerLive.WHAT_PUBLISH:
                        // The published status is stored before the hook runs, so receiveState
                        // overrides already see it in getLiveStatus and isLiveStart.
                        live_status = (int) msg.obj;
                        receiveState((int) msg.obj);
                        break;
                    case PlayerLive.WHAT_LEAVE:
                        onRoomLeave((Integer) msg.obj);
                        break;
                    case PlayerLive.WHAT_SIZE_CHANGE:
                        adjustReceiverUI((Float) msg.obj);
                        break;
                    case PlayerLive.WHAT_CACHING:
                        if ((Boolean) msg.obj) {
                            // While the live is paused, a caching start does not show the loading
                            // view, but a caching end always hides it.
                            if (live_status != LIVE_STATUS_PAUSE) {
                                showLoadingView(true);
                            }
                        } else {
                            showLoadingView(false);
                        }
                        break;
                    case PlayerLive.WHAT_INVITE_AUDIO: {
                        // 麦克风邀请开关
                        Bundle bundle = (Bundle) msg.obj;
                        boolean isOpen = bundle.getBoolean("isOpen");
                        if (isOpen) {
                            acceptInviteMic();
                        } else {
                            // When the invite is withdrawn, any open invite dialog is dismissed
                            // and the mic is turned off.
                            if (null != customDialog && customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                            PlayerLive.getIns().micControl(false);
                        }
                        break;
                    }
                    case PlayerLive.WHAT_ON_LIVE_INFO:
                        onLiveInfo(msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        // The handler is registered before joinCheckNetwork so that a join result cannot arrive
        // with no receiver.
        PlayerLive.getIns().setRoomHandler(mHandler);

        joinCheckNetwork();
    }

    protected abstract void showLoadingView(boolean showOrHide);

    protected abstract void showReconnectView(boolean show);

    protected abstract void showReconnectText(int netClassType);

    protected void onLiveInfo(Object msg) {

    }

    private void join() {
        GenseeLog.i(TAG, "start playerJoin");
        joinLoading();
        PlayerLive.getIns().playerJoin();
    }

    /**
     * 检查当前网络状态
     */
    protected void joinCheckNetwork() {
        // Any PlayerLive status other than S_IDLE, for example S_JOINED after a successful join,
        // makes repeated calls do nothing.
        if (PlayerLive.getIns().getLiveStatus() != PlayerLive.S_IDLE) {
            GenseeLog.e(TAG,
                    "joinCheckNetwork getLiveStatus() != PlayerLive.S_IDLE return!");
            return;
        }

        int netClassType = ConnectionReceiver.getNetType(this);
        // The type is saved so onSwitchMobile reacts only to a later change and isNoNet and
        // showLinLoadPbView read the current value.
        this.netStatus = netClassType;
        // Type 4 joins at once, type 5 shows the gs_net_no_network error and never joins, and any
        // other type waits for the user to press continue.
        if (netClassType == 4) {
            join();
        } else if (netClassType == 5) {
            showErrDialog(getString(ResManager.getStringId("gs_net_no_network")),
                    getString(ResManager.getStringId("gs_i_known")));
        } else {
            showDialogByNet(getNetTip(netClassType),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            join();
                        }
                    });

        }
    }

    @Override
    public void onSwitchMobile(final int newStatus) {
        GenseeLog.d(TAG, "onSwitchMobile newStatus:" + newStatus
                + ",netStatus:" + netStatus);

        // A repeated report of the same type is ignored. Type 4 hides the reconnect view and type
        // 5 shows the reconnect text. Other types show the reconnect text only before the live has
        // started, then a dialog whose continue button does nothing and whose exit button finishes
        // the page.
        if (newStatus != netStatus) {
            this.netStatus = newStatus;
            if (newStatus == 4) {
                showReconnectView(false);
            } else if (newStatus == 5) {

                showReconnectText(newStatus);
            } else {
                if (!isLiveStart()) {
                    showReconnectText(newStatus);
                }
                showDialogByNet(getNetTip(newStatus),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        }
    }

    /**
     * 显示网络状态对话框
     */
    private void showDialogByNet(String message,
                                 DialogInterface.OnClickListener onContinueClick) {
        // The exit button always dismisses and finishes the activity; the continue button runs the
        // listener the caller passes.
        showDialog(null, message, getString(ResManager.getStringId("gs_exit")),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                }, getString(ResManager.getStringId("gs_continues")), onContinueClick, null);
    }

    private String getNetTip(int netStatus) {
        String tip = null;
        // Types 1, 2 and 3 map to the 2G, 3G and 4G tips and 5 to the disconnect tip; any other
        // value, 4 included, falls back to the 2G tip.
        switch (netStatus) {
            case 1:
                tip = getString(ResManager.getStringId("gs_net_2g"));
                break;
            case 2:
                tip = getString(ResManager.getStringId("gs_net_3g"));
                break;
            case 3:
                tip = getString(ResManager.getStringId("gs_net_4g"));
                break;
            case 5:
                tip = getString(ResManager.getStringId("gs_net_disconnect"));
                break;
            default:
                tip = getString(ResManager.getStringId("gs_net_2g"));
                break;
        }
        return tip;
    }

    @Override
    public void onBackPressed() {
        // Before a successful join, back leaves at once. After it, a dialog asks for confirmation,
        // and exit then shows the relExit view while the page finishes.
        if (!bJoinSuccess) {
            super.onBackPressed();
        } else {
            String content = getString(ResManager.getStringId("gs_exit_webcast"));
            showDialog("", content, getString(ResManager.getStringId("gs_cancel")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(ResManager.getStringId("gs_exit")),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exit();
                            relExit.setVisibility(View.VISIBLE);
                        }
                    }, null);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Paired with getLastNonConfigurationInstance in onCreate, so the same config survives a
        // configuration change when neither the intent nor PlayerLive supplies one.
        return PlayerLive.getIns().getGsFastConfig();
    }

    @Override
    protected void onDestroy() {
        // Pending publish messages are dropped so that receiveState cannot run on a destroyed
        // page; other queued messages are not removed.
        mHandler.removeMessages(PlayerLive.WHAT_PUBLISH);
        unRegisterReceiver();
        stopLogService();

        bJoinSuccess = false;
        // PlayerLive is released after bJoinSuccess is cleared, so a later onPause or onResume
        // makes no audio call.
        PlayerLive.getIns().release();
        super.onDestroy();
    }

    /**
     * 麦克风开关
     */
    public void closeMic(boolean open) {

        // The flag goes straight to PlayerLive.micControl, so true opens the mic despite the
        // method name.
        PlayerLive.getIns().micControl(open);
    }

    /**
     * 弹出开启麦克风邀请
     */
    private void acceptInviteMic() {
        String message = getString(ResManager.getStringId("gs_reminder_open_mic"));
        // The refuse button passes false and the open button passes true to micControl; both first
        // dismiss the dialog.
        showDialog("", message, getString(ResManager.getStringId("gs_accept_mic_refuse")),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PlayerLive.getIns().micControl(false);
                    }
                }, getString(ResManager.getStringId("gs_accept_mic_open")),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PlayerLive.getIns().micControl(true);
                    }
                }, null);
    }

    private void onRoomJoin(int result) {
        int resId = 0;
        // Cleared first so that any failed result leaves the join marked unsuccessful.
        bJoinSuccess = false;
        switch (result) {
            case 7:
                // Result 7 sets the marker value 1, which skips both the success steps and the
                // error dialog, so that result is silently ignored here.
                resId = 1;
                break;
            case Player.JOIN_ERR:
                resId = ResManager.getStringId("gs_net_disconnect");
                break;
            case 9:
                resId = ResManager.getStringId("gs_join_webcast_timeout");
                break;
            case Player.JOIN_TOO_EARLY: // 提前进入直播
                // A too-early join marks the live as not started and tells the subclass before the
                // error dialog appears.
                live_status = LIVE_STATUS_NOT_START;
                receiveState(LIVE_STATUS_NOT_START);
                resId = ResManager.getStringId("gs_join_webcast_err_too_early");
                break;
            case Player.JOIN_IP_DENY:
                resId = ResManager.getStringId("gs_join_webcast_err_ip");
                break;
            case Player.JOIN_LICENSE:
                resId = ResManager.getStringId("gs_join_webcast_err_license");
                break;
            case Player.JOIN_OK:
                break;
            default:
                resId = ResManager.getStringId("gs_join_webcast_err_unknown");
                break;
        }
        // resId stays 0 only for result 6, the successful join, which sets the player status to 3.
        if (resId == 0) {
            PlayerLive.getIns().setLiveStatus(
                    result == Player.JOIN_OK ? PlayerLive.S_JOINED : PlayerLive.S_IDLE);
            bJoinSuccess = true;
            showLoadingView(false);
            onRoomJoinSuccess();
            // App receivers are registered only after a successful join; onRoomLeave and onDestroy
            // unregister them.
            registerAppReceiver();
        } else if (resId != 1) {
            showErrDialog(getString(resId), getString(ResManager.getStringId("gs_i_known")));
        }
    }

    protected void onRoomJoinSuccess() {

    }

    protected void onRoomJoinStatus() {
        showReconnectView(false);
    }

    protected void joinLoading() {

    }

    public void onError(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errStr = "";
                // Code -108 has its own third-party auth message; every other code is turned into
                // text by getErrStr. The dialog is posted to the UI thread, so this may be called
                // from any thread.
                if (errorCode == -108) {
                    errStr = getString(ResManager.getStringId("gs_join_webcast_err_third_auth"));
                } else {
                    errStr = getErrStr(errorCode);
                }
                showErrDialog(errStr, getString(ResManager.getStringId("gs_i_known")));
            }
        });
    }

    private void onRoomLeave(int result) {
        int resId = 0;
        if (result == Player.LEAVE_NORMAL) {
            // Result 1 is a normal leave: the page closes with no dialog, and onDestroy unregisters
            // the receivers.
            relExit.setVisibility(View.GONE);
            exit();
            return;
        }
        String sTip = getString(ResManager.getStringId("gs_i_known"));
        // LEAVE_UNKNOWN and any unlisted result show the same unknown-reason text.
        if (result == Player.LEAVE_EJECTED) {
            resId = ResManager.getStringId("gs_leave_err_eject_tip");
        } else if (result == Player.LEAVE_CLOSED) {
            // A closed room marks the live as ended and notifies the subclass before the dialog.
            live_status = LIVE_STATUS_END;
            receiveState(LIVE_STATUS_END);
            resId = ResManager.getStringId("gs_leave_err_close_tip");
        } else if (result == Player.LEAVE_DUPLICATE) {
            resId = ResManager.getStringId("gs_leave_other_place_login");
        } else if (result == Player.LEAVE_UNKNOWN) {
            resId = ResManager.getStringId("gs_leave_unknow_reason");
        } else {
            resId = ResManager.getStringId("gs_leave_unknow_reason");
        }

        // Receivers are unregistered for every abnormal leave before the dialog is shown.
        unRegisterReceiver();
        showErrDialog(getString(resId), sTip);
    }

    public void onRedBagTip(RewardResult rewardResult) {
        GenseeLog.i(TAG, "onRedBagTip rewardResult:" + rewardResult);
        // Only results whose message type is "tip" are handled; anything else, null included, is
        // only logged.
        if (null != rewardResult
                && "tip".equals(rewardResult.getMsgType())) {
            // The tip text is the payer's name followed by the gs_tip_tiped string, for example a
            // name "Ann" becomes "Ann" plus that suffix.
            String tipSay = rewardResult.getName()
                    + getString(ResManager.getStringId("gs_tip_tiped"));

            // The chat object is cast to PlayerChatImpl, so a chat object of another type would
            // throw a ClassCastException here.
            if (null != chatImpl) {
                ((PlayerChatImpl) chatImpl).addTipMessage(tipSay);
            }
            // The danmaku hook gets the name and total even when no chat object exists.
            addTipDanma(rewardResult.getName(), rewardResult.getTotal());
        }
    }

    protected void addTipDanma(String name, long total) {

    }

    /**
     * The stopLoading, error-message and hideRewardPanel steps are posted to the UI thread.
     * PayTask.pay blocks until the payment returns, so this method must not be called on the main
     * thread.
     */
    public void onGotoPay(final PayInfo payInfo) {
        GenseeLog.i(TAG, "onGotoPay payInfo:" + payInfo);

        // Loading is stopped before anything else, so the spinner started by startAliPay ends
        // whether payment info arrived or not.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        });

        // Null payment info shows the server-failure message and makes no payment attempt.
        if (null == payInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCancelErrMsg(getString(ResManager.getStringId("gs_tip_server_fail")),
                            getString(ResManager.getStringId("gs_i_known")));
                }
            });
            return;
        }
        String orderInfo = payInfo.getOrderInfo();
        PayTask alipay = new PayTask(this);
        String result = alipay.pay(orderInfo, true);
        GenseeLog.i(TAG, "alipay.pay result:" + result);
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        // Status "9000" hides the reward panel; "8000" and every other status are only logged, and
        // the panel stays open.
        if (TextUtils.equals(resultStatus, "9000")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideRewardPanel();
                }
            });
            GenseeLog.i(TAG, "alipay success");
        } else if (TextUtils.equals(resultStatus, "8000")) {
            GenseeLog.i(TAG, "alipay not complete...");
        } else {
            GenseeLog.i(TAG, "alipay fail");
        }
    }

    protected void hideRewardPanel() {

    }

    public void showRewardBtn(boolean show) {

    }

    public void startAliPay(final int money, String userName) {
        // The loading view starts even when mPlayer is null, in which case no reward request is
        // sent.
        startLoading();

        if (null != mPlayer) {
            // userName is only logged; the reward carries the amount with fixed comment and
            // description texts.
            GenseeLog.i(TAG, "startAliPay money:" + money + ",info:" + userName);
            Reward reward = new Reward();
            reward.setMoney(money);
            reward.setComment("congratulation");
            reward.setDesc("goodluck");

            mPlayer.reward(reward);
        }
    }

    protected void exit() {
        finish();
    }

    protected void onRoomReconnect() {
        // Resetting to NOT_START makes isLiveStart false during the reconnect, so onSwitchMobile
        // shows the reconnect text again for non-4, non-5 network types.
        live_status = LIVE_STATUS_NOT_START;
        showLinLoadPbView(true);
    }

    protected void onVideoStart() {

    }

    protected void onVideoOver() {

    }

    protected void receiveState(int state) {

    }

    /**
     * 设置播放视图
     */
    public void setVideoView(IVideoIndication mVideoView) {
        if (null != mPlayer) {
            mPlayer.setGSVideoView(mVideoView);
        }
    }

    /**
     * 设置播放文档视图
     */
    public void setDocView(GSDocViewGx gsDocViewGx) {
        if (null != mPlayer) {
            mPlayer.setGSDocViewGx(gsDocViewGx);
        }
    }

    @Override
    protected void onPause() {
        // After a successful join, audioSet is passed true on pause and false on resume.
        if (null != mPlayer && bJoinSuccess) {
            mPlayer.audioSet(true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (null != mPlayer && bJoinSuccess) {
            mPlayer.audioSet(false);
        }
        super.onResume();
    }

    public void showLinLoadPbView(boolean isReconnectView) {
        // The saved network type from the last check or switch is passed to the overload, so
        // subclasses can choose the view by network.
        showLinLoadPbView(netStatus, isReconnectView);
    }

    protected void showLinLoadPbView(int netSt, boolean isReconnectView) {

    }

    protected void adjustReceiverUI(Float ratio) {

    }

    public boolean isNoNet() {
        // True only when the last recorded network type is 5, the same value that blocks joining
        // in joinCheckNetwork.
        return netStatus == 5;
    }

    /**
     * 显示声音开启按钮
     */
    public void audioOpenUI() {

    }

    public void audioCloseUI() {

    }

    /**
     * 收到邀请开启麦克风
     */
    public void onAudioMicInvite(boolean isInvite) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOpen", isInvite);
        // The invite goes through the handler, so acceptInviteMic's dialog opens on the handler's
        // thread whatever thread calls this.
        mHandler.sendMessage(mHandler.obtainMessage(PlayerLive.WHAT_INVITE_AUDIO, bundle));
    }

    /**
     * 收到邀请打开摄像头
     */
    public void onVideoCameraInvite(boolean isInvite) {

    }

    public void videoOpenUI() {

    }

    public void videoCloseUI() {

    }
}
