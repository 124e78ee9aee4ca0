/*
 * Keeps a single shared state for a fast-SDK live session. It picks and launches the watch or
 * publish activity, builds a Player subclass, and adapts every OnPlayListener callback in one of
 * three ways: as a Message posted to roomHandler, as a call to a registered listener, or as a
 * direct call on the stored context cast to BaseWatchActivity. startLive only launches the
 * activity. init must run before playerJoin or any player call, because it creates mPlayer and
 * stores the context. setRoomHandler must come before callbacks that post messages. Mic and camera
 * state live in two bit masks: avFlag and the pending-invite mask. release turns off open devices,
 * resets that state and leaves the room.
 */
package com.gensee.fastsdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.gensee.common.GenseeConfig;
import com.gensee.common.RTSharedPref;
import com.gensee.common.ServiceType;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.landscape.LandscapePubActivity;
import com.gensee.fastsdk.ui.portrait.PublishActivity;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.ui.portrait.WatchActivity;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.player.VideoRate;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ChatEditText;
import com.gensee.view.LocalTextureVideoView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerLive implements OnPlayListener, ChatEditText.OnSensitiveWordFilter {
    private GSFastConfig gsFastConfig;

    public GSFastConfig getGsFastConfig() {
        return gsFastConfig;
    }

    public void setGsFastConfig(GSFastConfig gsFastConfig) {
        this.gsFastConfig = gsFastConfig;
    }

    //直播id
    private String liveId;

    public String getLiveId() {
        return liveId;
    }

    //投票提交监听
    private GSFastConfig.onPlayerVoteCommitListener onPlayerVoteCommitListener;

    public GSFastConfig.onPlayerVoteCommitListener getOnPlayerVoteCommitListener() {
        return onPlayerVoteCommitListener;
    }

    //扩展：更多菜单项
    private List<GSMoreItem> extraGSMoreItems;

    public List<GSMoreItem> getExtraGSMoreItems() {
        return extraGSMoreItems;
    }

    //抽奖监听
    private OnLotteryListener onLotteryListener;


    public void setOnLotteryListener(OnLotteryListener onLotteryListener) {
        this.onLotteryListener = onLotteryListener;
    }

    private static final String TAG = "PlayerLive";

    private static PlayerLive ins;

    /**
     * Lazily creates the singleton with a double check, so every caller shares the same player,
     * flags and listeners for the life of the process.
     */
    public static PlayerLive getIns() {
        if (null == ins) {
            synchronized (RTLive.class) {
                if (ins == null) {
                    ins = new PlayerLive();
                }
            }
        }
        return ins;
    }

    // idc ping回调好的数据
    private ArrayList<IdcWhiteHolder.FastIdc> idcList;

    /**
     * Created in init as a PlayerChatImpl. onPublicMsg and init cast it back to that type, so it
     * stays null until init runs.
     */
    private AbsChatImpl chatImpl;

    private InitParam initParam;

    private int skinType;

    public int getSkinType() {
        return skinType;
    }

    //是否显示聊天
    public boolean isShowChat() {
        return isShowChat;
    }

    //是否显示问答
    public boolean isShowQa() {
        return isShowQa;
    }

    //是否显示直播简介
    public boolean isShowIntro() {
        return isShowIntro;
    }

    //是否显示举手
    public boolean isShowHand() {
        return isShowHand;
    }

    //是否显示码率切换
    public boolean isShowRateSwitch() {
        return isShowRateSwitch;
    }

    //是否显示切换网络显示
    public boolean isShownetSwitch() {
        return isShownetSwitch;
    }

    //是否显示弹幕开关
    public boolean isShowDanmuBtn() {
        return isShowDanmuBtn;
    }

    public boolean isShowFixMoneyPanel() {
        return isShowFixMoneyPanel;
    }

    public boolean isShowCloseVideo() {
        return isShowCloseVideo;
    }

    public void setShowCloseVideo(boolean showCloseVideo) {
        isShowCloseVideo = showCloseVideo;
    }

    public void setShowFixMoneyPanel(boolean showFixMoneyPanel) {
        isShowFixMoneyPanel = showFixMoneyPanel;
    }

    /**
     * Display switches read by the UI. They start true except isShowFixMoneyPanel, which is only
     * set through its setter and is never read from the config. initPlayParams overwrites them
     * only in non-portrait watch mode.
     */
    private boolean isShowDoc = true;
    private boolean isShowChat = true;
    private boolean isShowQa = true;
    private boolean isShowIntro = true;
    private boolean isShowPIP = true;
    private boolean isShowHand = true;
    private boolean isShowRateSwitch = true;
    private boolean isShownetSwitch = true;
    private boolean isShowDanmuBtn = true;
    private boolean isShowCloseVideo = true;
    private boolean isShowFixMoneyPanel;

    private int[] fixedMoneyArray;

    private ServiceType serviceType;//服务类型，直播/培训

    public int[] getFixedMoneyArray() {
        return fixedMoneyArray;
    }

    private boolean isPublishMode;
    private boolean isHardEncode;
    private int publishMode;
    private int publishQuality;

    private int watchMode;

    private boolean bBarrageEnable;

    private int dashangEnable;

    private RTLive.OnDashangEnableListener onDashangEnableListener;

    private Handler roomHandler;


    private Context context;

    public static final String GS_INIT_PARAM = "GS_INIT_PARAM";
    public static final String GS_FAST_CONFIG = "GS_FAST_CONFIG";

    public void setOnAudioVideoListener(OnAudioVideoListener onAudioVideoListener) {
        this.onAudioVideoListener = onAudioVideoListener;
    }

    private OnAudioVideoListener onAudioVideoListener;

    public void setOnRoomHandupListener(OnRoomHandupListener onRoomHandupListener) {
        this.onRoomHandupListener = onRoomHandupListener;
    }

    private OnRoomHandupListener onRoomHandupListener;

    public void setOnDocListener(OnDocListener onDocListener) {
        this.onDocListener = onDocListener;
    }

    private OnDocListener onDocListener;

    public void setOnRollcallListener(OnRollcallListener onRollcallListener) {
        this.onRollcallListener = onRollcallListener;
    }

    private OnRollcallListener onRollcallListener;

    public ArrayList<IdcWhiteHolder.FastIdc> getIdcList() {
        return idcList;
    }

    public void setOnUserLeaveListener(OnUserJoinLeaveListener onUserLeaveListener) {
        this.onUserLeaveListener = onUserLeaveListener;
    }

    //参会人员监听
    private OnUserJoinLeaveListener onUserLeaveListener;
    private Player mPlayer;

    public Player getmPlayer() {
        return mPlayer;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus.set(liveStatus);
    }

    /**
     * Session state shared across threads. This class sets S_JOIN_BEGIN in playerJoin,
     * S_RECONNECTING in onReconnecting, and S_IDLE in onLeave and release.
     */
    private AtomicInteger liveStatus = new AtomicInteger(S_IDLE);

    //房间监听
    public interface OnUserJoinLeaveListener {
        void onUserLeave(UserInfo userInfo);

        void onUserJoin(UserInfo userInfo);
    }

    public int getLiveStatus() {
        return liveStatus.get();
    }

    public static final int S_IDLE = 1;
    public static final int S_JOIN_BEGIN = 2;
    public static final int S_JOINED = 3;
    public static final int S_RECONNECTING = 4;

    /**
     * Message codes posted to roomHandler by sendMsg. WHAT_JOIN, WHAT_ERROR and WHAT_LEAVE carry
     * an Integer, WHAT_CACHING a Boolean, WHAT_SIZE_CHANGE a Float aspect ratio, WHAT_PUBLISH
     * Integer 1 or 2, WHAT_SUBJECT a String and WHAT_ON_LIVE_INFO a LiveInfo. WHAT_RECONNECT,
     * WHAT_VIDEO_START and WHAT_VIDEO_END are sent empty.
     */
    public static final int WHAT_0 = 0;
    public static final int WHAT_ERROR = 1;
    public static final int WHAT_JOIN = 2;
    public static final int WHAT_RECONNECT = 3;
    public static final int WHAT_VIDEO_START = 5;
    public static final int WHAT_VIDEO_END = 6;
    public static final int WHAT_SUBJECT = 7;
    public static final int WHAT_PUBLISH = 8;
    public static final int WHAT_LEAVE = 10;
    public static final int WHAT_SIZE_CHANGE = 11;
    public static final int WHAT_CACHING = 12;
    public static final int WHAT_CACHING_COMPLETE = 13;
    public static final int WHAT_MIC_NOTIFY = 14;
    public static final int WHAT_INVITE_AUDIO = 15;
    public static final int WHAT_INVITE_VIDEO = 16;
    public static final int WHAT_INVITE_MUTI = 17;
    public static final int WHAT_ON_PAGESIZE = 18;
    public static final int WHAT_ON_DOC_SWITCH = 19;

    public static final int WHAT_ON_LIVE_INFO = 20;

    public void setOnLocalVideoListener(OnLocalVideoListener onLocalVideoListener) {
        this.onLocalVideoListener = onLocalVideoListener;
    }

    private OnLocalVideoListener onLocalVideoListener;


    /**
     * Bit mask of local audio and video state, combined with OR. For example, mic open plus camera
     * open gives 0x04 | 0x40 = 0x44, and release tests these bits to decide which device to turn
     * off.
     */
    private int avFlag = 0;
    private static final int AUIDO_JOIN = 0X01;
    private static final int AUIDO_MICAVAILABLE = 0X02;
    private static final int AUIDO_MIC_OPENED = 0X04;
    private static final int AUIDO_MIC_REOPEN = 0X08;
    private static final int VIDEO_START = 0X20;
    private static final int VIDEO_CAMERA_OPEN = 0X40;
    private static final int VIDEO_CAMERA_REOPEN = 0X80;

    /**
     * Values that onMicNotify receives as micStatus.
     */
    public static final int MIC_NOTIFY_OPEN = 1;
    public static final int MIC_NOTIFY_CLOSE = 2;
    public static final int MIC_NOTIFY_FAILED = 3;
    /**
     * Bit mask of invites that are open and not yet answered or cancelled, using the INVITE_TYPE
     * bit values.
     */
    private int nOpenMicVideoType = 0;

    /**
     * Invite types are bit values: audio 1, video 2, and MUTI 3, which is audio and video
     * together, so they can be ORed into and tested against nOpenMicVideoType.
     */
    public static final int INVITE_TYPE_AUDIO = 1;

    public static final int INVITE_TYPE_VIDEO = 2;

    public static final int INVITE_TYPE_MUTI = 3;

    public interface OnLotteryListener {
        void onLottery(byte cmd, String lotteryInfo);
    }

    public interface OnAudioVideoListener {
        void onReceiverAudio();

        void onReceiverVideo();

        void onCaching(boolean isCaching);
    }

    public interface OnRoomHandupListener {
        void onRoomHandup(boolean isHandup);
    }

    public interface OnRollcallListener {
        void onRollcall(int rollcallTimeOut);
    }

    public interface OnLocalVideoListener {
        void onLocalVideoOpen();

        void onLocalVideoClose();
    }

    public interface OnDocListener {
        /**
         * 文档显示大小改变
         *
         * @param docId  文档id
         * @param width  当前文档显示宽度
         * @param height 当前文档显示高度
         */
        void onPageSize(int docId, int width, int height);

        /**
         * 文档切换
         *
         * @param docId
         * @param docName
         */
        void onDocSwitch(int docId, String docName);
    }


    private PlayerLive() {
    }


    /**
     * Copies session settings out of the config into fields that later getters and callbacks read.
     * Publish fields, the fixed money array and the watch mode are always copied.
     */
    private void initPlayParams(GSFastConfig gsFastConfig, InitParam initParam) {

        this.initParam = initParam;
        this.isPublishMode = gsFastConfig.isPublish();
        this.isHardEncode = gsFastConfig.isHardEncode();
        this.publishMode = gsFastConfig.getPublishScreenMode();
        this.publishQuality = gsFastConfig.getPubQuality();

        this.fixedMoneyArray = gsFastConfig.getFixedMoneyArray();
        this.watchMode = gsFastConfig.getWatchScreenMode();

        // In portrait watch mode the display switches and skin are not read from the config. They
        // keep whatever values they already hold, which are the defaults on first use or the
        // values left by an earlier session of this singleton.
        if (watchMode == GSFastConfig.WATCH_SCREEN_MODE_PORTRAIT) {
            return;
        }
        isShowDoc = gsFastConfig.isShowDoc();
        isShowChat = gsFastConfig.isShowChat();
        isShowQa = gsFastConfig.isShowQa();
        isShowIntro = gsFastConfig.isShowIntro();
        isShowPIP = gsFastConfig.isShowPIP();
        isShowHand = gsFastConfig.isShowHand();
        isShowRateSwitch = gsFastConfig.isShowRateSwitch();
        isShownetSwitch = gsFastConfig.isShownetSwitch();
        isShowDanmuBtn = gsFastConfig.isShowDanmuBtn();

        isShowCloseVideo = gsFastConfig.isShowCloseVideo();


        skinType = gsFastConfig.getSkinType();
        // Sets the global skin choice in ResManager, so resource lookups elsewhere follow the
        // night skin only when the config asks for SKIN_TYPE_NIGHT.
        ResManager.setIsSkinTypeNight(skinType == GSFastConfig.SKIN_TYPE_NIGHT);
    }

    //开始直播，打开观看界面
    public void startLive(Context context, GSFastConfig gsFastConfig, InitParam initParam) {
        // Each start wipes the shared preferences, then writes the default saved video size of
        // 320x240.
        RTSharedPref.initPref(context);
        RTSharedPref.getIns().clear();
        RTSharedPref.getIns().putInt("save.video.width", 320);
        RTSharedPref.getIns().putInt("save.video.height", 240);

        PreferUtil.initPref(context);
        // Stores service type as 1 for TRAINING and 0 for any other type. When initParam is null,
        // the previous stored value stays.
        if (initParam != null)
            PreferUtil.getIns().putInt("KEY_SERVICE_TYPE", initParam.getServiceType() == ServiceType.TRAINING ? 1 : 0);

        // The extra menu items and the vote listener are moved out of the config into this object.
        // The config's list reference is then nulled, so the list is only reachable through
        // getExtraGSMoreItems.
        extraGSMoreItems = gsFastConfig.getExtraGSMoreItems();
        onPlayerVoteCommitListener = gsFastConfig.getOnPlayerVoteCommitListener();
        gsFastConfig.setExtraGSMoreItems(null);
        this.gsFastConfig = gsFastConfig;
        Intent intent = new Intent();

        intent.putExtra(GS_INIT_PARAM, initParam);
        // NEW_TASK is needed because Android rejects startActivity from a non-Activity context
        // without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Publish mode picks the landscape or portrait publish screen. Watch mode uses
        // WatchActivity only for portrait and LiveActivity for every other watch mode.
        if (gsFastConfig.isPublish()) {
            intent.setClass(context, gsFastConfig.getPublishScreenMode() == GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE ? LandscapePubActivity.class : PublishActivity.class);
        } else {
            if (gsFastConfig.getWatchScreenMode() != GSFastConfig.WATCH_SCREEN_MODE_PORTRAIT) {
                intent.setClass(context, LiveActivity.class);
            } else {
                intent.setClass(context, WatchActivity.class);
            }
        }
        context.startActivity(intent);
    }

    public void setRoomHandler(Handler roomHandler) {
        this.roomHandler = roomHandler;
    }

    /**
     * Prepares the player for a later playerJoin. With a null config or initParam it only logs and
     * returns, leaving earlier player, context and chat state as they were.
     */
    public void init(Context context, GSFastConfig gsFastConfig, InitParam initParam) {
        if (null == gsFastConfig || null == initParam) {
            GenseeLog.d(TAG, "init config or iniparma is null");
            return;
        }
        initPlayParams(gsFastConfig, initParam);
        this.gsFastConfig = gsFastConfig;
        // The stored context is cast to BaseWatchActivity by the invite, mic, reward and pay
        // callbacks. It must therefore be such an activity for those callbacks to work.
        this.context = context;
        this.mPlayer = new MyPlayer();
        chatImpl = new PlayerChatImpl(context);
        // Chat is wired both ways: the player delivers incoming chat to the impl, and the impl
        // sends through the player as its module handle.
        mPlayer.setOnChatListener((PlayerChatImpl) chatImpl);
        ((PlayerChatImpl) chatImpl).setModuleHandle(mPlayer);

    }

    private class MyPlayer extends Player {

        /**
         * Records the webcast id as liveId before delegating, so getLiveId is filled once the join
         * reaches the room.
         */
        protected void joinRoom(Context context, LoginResEntity entity) {

            liveId = entity.getWebcastId();
            super.joinRoom(context, entity);
        }
    }


    /**
     * Marks the session as joining, then starts the join with the application context and this
     * object as the play listener. Results come back through onJoin, onErr and the other
     * callbacks.
     */
    public void playerJoin() {
        setLiveStatus(S_JOIN_BEGIN);
        // The hard-decode setting is a global written just before each join; gsFastConfig must not
        // be null, and it is null after release() until init sets it again.
        GenseeConfig.isPVHardDecode = gsFastConfig.isHardDecode();
        mPlayer.join(context.getApplicationContext(), getInitParam(), this);
    }

    public UserInfo getSelf() {
        return mPlayer.getSelfInfo();
    }

    @Override
    public void onJoin(int result) {
        // Posts the raw result code for the UI. Online-time counting starts only when the result
        // equals Player.JOIN_OK.
        sendMsg(WHAT_JOIN, result);
        GenseeLog.i(TAG, "OnPlayListener onJoin result:" + result);
        // 播放统计，如果加入成功，开始计算在线时长
        PlayTime.getIns().setJoinTime(result == Player.JOIN_OK);
    }

    @Override
    public void onUserJoin(UserInfo userInfo) {
        if (null != onUserLeaveListener)
            onUserLeaveListener.onUserJoin(userInfo);
    }

    @Override
    public void onUserLeave(UserInfo userInfo) {
        if (null != onUserLeaveListener)
            onUserLeaveListener.onUserLeave(userInfo);
    }

    @Override
    public void onUserUpdate(UserInfo userInfo) {

    }

    @Override
    public void onRosterTotal(int i) {

    }

    @Override
    public void onReconnecting() {
        GenseeLog.i(TAG, "OnPlayListener onReconnecting...");
        setLiveStatus(S_RECONNECTING);
        sendMsg(WHAT_RECONNECT, null);

        // 播放统计，如果重连了，计算在线时长
        PlayTime.getIns().setJoinTime(false);
    }

    @Override
    public void onLeave(int reason) {

        GenseeLog.i(TAG, "OnPlayListener onLeave reason:" + reason);
        // Any leave reason returns the state to S_IDLE before the UI gets the reason code.
        setLiveStatus(S_IDLE);
        sendMsg(WHAT_LEAVE, reason);
    }

    @Override
    public void onCaching(boolean isCaching) {
        GenseeLog.i(TAG, "OnPlayListener onCaching isCaching" + isCaching);
        sendMsg(WHAT_CACHING, isCaching);
        if (null != onAudioVideoListener) {
            onAudioVideoListener.onCaching(isCaching);
        }
    }

    @Override
    public void onErr(int errCode) {
        GenseeLog.i(TAG, "OnPlayListener join room onErr,errCode:" + errCode);
        sendMsg(WHAT_ERROR, errCode);
    }

    @Override
    public void onIdcList(List<PingEntity> list) {

        if (null != list && list.size() > 0) {
            idcList = new ArrayList<>();
            for (PingEntity entity : list) {

                IdcWhiteHolder.FastIdc fastIdc = new IdcWhiteHolder.FastIdc();
                fastIdc.name = entity.getDescription();
                fastIdc.id = entity.getIdcId();
                idcList.add(fastIdc);
            }
        }

    }

    @Override
    public void onVideoBegin() {

        GenseeLog.i(TAG, "OnPlayListener onVideoBegin");
        sendMsg(WHAT_VIDEO_START, null);
    }

    @Override
    public void onVideoEnd() {

        GenseeLog.i(TAG, "OnPlayListener onVideoEnd");
        sendMsg(WHAT_VIDEO_END, null);
    }

    @Override
    public void onVideoSize(int width, int heigh, boolean isAs) {

        // Float division gives the aspect ratio, e.g. 640x360 gives 1.777…. A zero height gives
        // Infinity or NaN rather than an exception. isAs is not used.
        float rate = (float) width / heigh;
        GenseeLog.i(TAG, "OnPlayListener onVideoSize rate:" + rate);
        sendMsg(WHAT_SIZE_CHANGE, rate);
    }

    @Override
    public void onAudioLevel(int level) {

        // The level value is ignored; any audio level callback just signals that audio is
        // arriving.
        if (null != onAudioVideoListener) {
            onAudioVideoListener.onReceiverAudio();
        }
    }

    //接收到视频数据通知
    @Override
    public void onVideoDataNotify() {
        if (null != onAudioVideoListener) {
            onAudioVideoListener.onReceiverVideo();
        }

    }

    @Override
    public void onPublish(boolean isPublish) {

        GenseeLog.i(TAG, "OnPlayListener onPublish isPlaying:" + isPublish);
        // Encodes the publish state as 1 for publishing and 2 for stopped.
        sendMsg(WHAT_PUBLISH, isPublish ? 1 : 2);
    }

    @Override
    public void onSubject(String subject) {

        GenseeLog.i(TAG, "OnPlayListener onSubject subject:" + subject);
        sendMsg(WHAT_SUBJECT, subject);
    }

    @Override
    public void onPageSize(int docId, int width, int height) {

        GenseeLog.i(TAG, "OnPlayListener onPageSize");
        if (null != onDocListener)
            onDocListener.onPageSize(docId, width, height);

    }

    @Override
    public void onDocSwitch(int docId, String docName) {
        GenseeLog.i(TAG, "OnPlayListener onDocSwitch docType:" + docId);
        if (null != onDocListener)
            onDocListener.onDocSwitch(docId, docName);
    }

    @Override
    public void onLiveInfo(LiveInfo liveInfo) {
        GenseeLog.i(TAG, "onLiveInfo LiveInfo :" + liveInfo);
        // A null LiveInfo is only logged and never posted.
        if (null != liveInfo) {

            sendMsg(WHAT_ON_LIVE_INFO, liveInfo);
        }

    }

    @Override
    public void onHongbaoEnable(boolean bEnable) {
    }

    public boolean isReconnecting() {
        return liveStatus.get() == S_RECONNECTING;
    }

    @Override
    public void onPublicMsg(BroadCastMsg broadCastMsg) {
        if (null != chatImpl) {
            // Broadcast messages appear as system chat only when at least one of chat, doc or QA
            // is shown. Before init, chatImpl is null and they are dropped.
            if (isShowChat || isShowDoc || isShowQa) {
                ((PlayerChatImpl) chatImpl).onSysMsg(broadCastMsg.getContent());
            }
        }
    }

    @Override
    public void onLiveText(String s, String s1) {

    }

    @Override
    public void onRollcall(int timeout) {
        GenseeLog.i(TAG, "OnPlayListener onRollcall timeOut:" + timeout);
        if (null != onRollcallListener)
            onRollcallListener.onRollcall(timeout);
    }

    @Override
    public void onLottery(int cmd, String lotteryInfo) {

        GenseeLog.i(TAG, "onLottery() called with: " + "cmd = [" + cmd + "], lotteryInfo = [" + lotteryInfo + "]");
        if (null != onLotteryListener) {
            // The command is narrowed to a byte, so values above 127 wrap, e.g. 200 becomes -56.
            onLotteryListener.onLottery((byte) cmd, lotteryInfo);
        }

    }

    @Override
    public void onFileShare(int i, String s, String s1) {

    }

    @Override
    public void onFileShareDl(int i, String s, String s1) {

    }

    @Override
    public void onInvite(int type, boolean isOpen) {
        GenseeLog.i(TAG, "OnPlayListener onInvite type:" + type + ",isOpen:" + isOpen);
        // Opening an invite whose bits are all already pending is ignored. For example, with audio
        // pending (mask 1), a video invite gives 1 & 2 = 0, so it is shown and the mask becomes 3.
        // MUTI sets both bits but matches neither UI branch.
        if (isOpen) {
            //如果当前已经收到了同类型的邀请（还未收到取消），直接不弹窗
            if ((nOpenMicVideoType & type) == type) {
                GenseeLog.w("postInvite two times same type = " + type + " isOpen = " + isOpen);
                return;
            }
            nOpenMicVideoType |= type;
            if (type == INVITE_TYPE_AUDIO) {
                ((BaseWatchActivity) context).onAudioMicInvite(true);
            } else if (type == INVITE_TYPE_VIDEO) {
                ((BaseWatchActivity) context).onVideoCameraInvite(true);
            }

        } else {
            // On cancel the UI is told first, then close turns off each device whose bit is in
            // type, then those bits are cleared. A MUTI cancel turns off both mic and camera.
            if (type == INVITE_TYPE_AUDIO) {
                ((BaseWatchActivity) context).onAudioMicInvite(false);
            } else if (type == INVITE_TYPE_VIDEO) {
                ((BaseWatchActivity) context).onVideoCameraInvite(false);
            }
            close(type);
            nOpenMicVideoType &= ~type;
        }
    }

    //关闭视频画面
    public void setVideoClose(boolean set) {

        if (null != mPlayer) {
            mPlayer.videoSet(set);
        }
    }

    /**
     * Relies on init having created mPlayer and stored the context. The same holds for
     * acceptOpenCamera.
     */
    public void acceptOpenMic(boolean accept) {

        mPlayer.openMic(context, accept, null);
    }

    public void acceptOpenCamera(boolean accept) {

        mPlayer.openCamera(context, accept, null);
    }

    private void close(int type) {

        if ((type & INVITE_TYPE_AUDIO) == INVITE_TYPE_AUDIO) {
            acceptOpenMic(false);
        }
        if ((type & INVITE_TYPE_VIDEO) == INVITE_TYPE_VIDEO) {
            acceptOpenCamera(false);
        }
    }


    @Override
    public void onMicNotify(int micStatus) {

        GenseeLog.d(TAG, " onMicNotify status = " + micStatus);
        // A FAILED notification changes nothing. OPEN sets the mic bit and updates the UI; every
        // other value, including CLOSE, clears it.
        if (micStatus != MIC_NOTIFY_FAILED) {
            if (micStatus == MIC_NOTIFY_OPEN) {
                avFlag |= AUIDO_MIC_OPENED;
                ((BaseWatchActivity) context).audioOpenUI();
            } else {
                avFlag &= ~AUIDO_MIC_OPENED;
                ((BaseWatchActivity) context).audioCloseUI();
            }
        }
    }

    @Override
    public void onCameraNotify(int notify) {
        GenseeLog.d(TAG, "OnPlayListener onCameraNotify notify:" + notify);
        // 1：摄像头已打开，2：摄像头已关闭
        if (notify == 1) {
            avFlag |= VIDEO_CAMERA_OPEN;
            if (null != onLocalVideoListener) {
                onLocalVideoListener.onLocalVideoOpen();
            }
        } else if (notify == 2) {
            avFlag &= ~VIDEO_CAMERA_OPEN;
            if (null != onLocalVideoListener) {
                onLocalVideoListener.onLocalVideoClose();
            }
        }
        // CAMERA_STATUS is reset to 0 on every camera notification, whatever its value.
        PreferUtil.getIns().putInt("CAMERA_STATUS", 0);

    }

    public boolean isVideoCameraOpen() {
        return (avFlag & VIDEO_CAMERA_OPEN) == VIDEO_CAMERA_OPEN;
    }


    @Override
    public void onScreenStatus(boolean isAs) {

    }

    @Override
    public void onModuleFocus(int mod) {

    }

    @Override
    public void onRedBagTip(RewardResult rewardResult) {
        ((BaseWatchActivity) context).onRedBagTip(rewardResult);
    }

    @Override
    public void onGotoPay(PayInfo payInfo) {

        ((BaseWatchActivity) context).onGotoPay(payInfo);
    }

    @Override
    public void onRewordEnable(boolean isAliPay, boolean isWxPay) {
        GenseeLog.i(TAG, "OnPlayListener onRewordEnable isAliPay:" + isAliPay + ",isWx:" + isWxPay);
        // Only the Alipay flag shows the reward button; the WeChat flag is only logged.
        if (isAliPay) {
            ((BaseWatchActivity) context).showRewardBtn(true);
        }
    }


    @Override
    public void onGetUserInfo(UserInfo[] userInfos) {

    }

    @Override
    public void onThirdVote(String voteId) {

    }

    /**
     * Sends the question with a fresh random id, then builds a matching local RtQaMsg and adds it
     * to the QA impl so the user's own question appears at once. With no player it only logs.
     */
    public void sendQaMsg(AbstractQaImpl mQaImpl, String quest) {
        if (mPlayer != null) {
            String id = UUID.randomUUID().toString();
            mPlayer.question(id, quest);
            RtQaMsg msg = new RtQaMsg();
            msg.setQuestId(id);
            msg.setQuestion(quest);
            UserInfo self = mPlayer.getSelfInfo();
            if (self != null) {
                msg.setQuestOwnerId(self.getUserId());
                msg.setQuestOwnerName(self.getName());
            }
            // For example, 12345 ms gives a question timestamp of 12 seconds, by integer division.
            long questTime = Calendar.getInstance().getTimeInMillis();
            // The question timestamp is in seconds and the message timestamp in milliseconds.
            msg.setQuestTimgstamp(questTime / 1000);
            msg.setTimestamp(questTime);

            mQaImpl.addMsg(msg);
            return;
        }
        GenseeLog.w("mQaHandle is null");
    }


    /**
     * Acknowledges the audio invite, opens the mic only on agreement, and clears the pending audio
     * bit either way. restoreAudioMicInvite then no longer re-raises it.
     */
    public void micControl(boolean isAgree) {

        if (null != mPlayer) {
            mPlayer.inviteAck(INVITE_TYPE_AUDIO, isAgree, null);
            if (isAgree) {
                acceptOpenMic(isAgree);
            }

            nOpenMicVideoType &= ~INVITE_TYPE_AUDIO;

        }
    }

    /**
     * Same as micControl for the camera: acknowledges, opens the camera only when agreed, and
     * always clears the pending video bit.
     */
    public void cameraControl(boolean isAgree) {

        if (null != mPlayer) {
            mPlayer.inviteAck(INVITE_TYPE_VIDEO, isAgree, null);
            if (isAgree) {
                acceptOpenCamera(isAgree);
            }

            nOpenMicVideoType &= ~INVITE_TYPE_VIDEO;

        }
    }

    /**
     * Re-raises the camera invite UI only while a video invite is still pending in the mask.
     */
    public void restoreVideoCameraInvite() {
        if ((nOpenMicVideoType & INVITE_TYPE_VIDEO) == INVITE_TYPE_VIDEO) {
            ((BaseWatchActivity) context).onVideoCameraInvite(true);
        }
    }

    public void restoreAudioMicInvite() {
        if ((nOpenMicVideoType & INVITE_TYPE_AUDIO) == INVITE_TYPE_AUDIO) {
            ((BaseWatchActivity) context).onAudioMicInvite(true);
        }
    }


    /**
     * The vote listener sees the group before it is submitted to the player.
     */
    public void voteSubmit(VotePlayerGroup voteGroup) {
        if (null != onPlayerVoteCommitListener)
            onPlayerVoteCommitListener.onPlayerVoteCommit(voteGroup);
        mPlayer.voteSubmit(voteGroup);
    }

    public void roomRollcallAck(boolean ready) {

        mPlayer.rollCallAck(ready, null);
    }

    /**
     * The hand-up listener is told right after the request is handed to the player, without
     * waiting for any reply.
     */
    public void roomHandlUp(boolean isHandUp) {
        mPlayer.handUp(isHandUp, null);
        if (null != onRoomHandupListener) {
            onRoomHandupListener.onRoomHandup(isHandUp);
        }
    }


    public InitParam getInitParam() {
        return initParam;
    }


    public void release() {


        // onCameraNotify and onMicNotify keep VIDEO_CAMERA_OPEN and AUIDO_MIC_OPENED; nothing in
        // this class sets VIDEO_CAMERA_REOPEN or AUIDO_MIC_REOPEN.
        if ((avFlag & VIDEO_CAMERA_OPEN) == VIDEO_CAMERA_OPEN
                || (avFlag & VIDEO_CAMERA_REOPEN) == VIDEO_CAMERA_REOPEN) {

            // Turns the camera off through the player before the room is left, so no local capture
            // stays on.
            acceptOpenCamera(false);

        }

        if ((avFlag & AUIDO_MIC_OPENED) == AUIDO_MIC_OPENED
                || (avFlag & AUIDO_MIC_REOPEN) == AUIDO_MIC_REOPEN) {

            acceptOpenMic(false);
        }

        if (null != extraGSMoreItems) {
            // Clears the same list that getExtraGSMoreItems returned, so any holder of it now sees
            // it empty.
            extraGSMoreItems.clear();
        }

        // Both bit masks and the state are reset before leaving, so a following session starts
        // with no open devices or pending invites.
        liveStatus.set(S_IDLE);
        avFlag = 0;
        nOpenMicVideoType = 0;

        // Leaves before releasing the player's resources with the stored context.
        mPlayer.leave();
        mPlayer.release(context);
        gsFastConfig = null;

        PlayTime.getIns().clean();
    }

    public AbsChatImpl getChatImpl() {
        return chatImpl;
    }

    //码率切换
    public void switchQuality(boolean high) {
        // true selects RATE_NORMAL and false selects RATE_LOW.
        mPlayer.switchRate(high ? VideoRate.RATE_NORMAL : VideoRate.RATE_LOW, null);
    }

    /**
     * Null payloads are sent as empty messages, others as obtained Messages with the object
     * attached. roomHandler must be set before any callback that reaches here.
     */
    private void sendMsg(int what, Object obj) {

        if (obj == null) {
            roomHandler.sendEmptyMessage(what);
        } else {
            Message msg = roomHandler.obtainMessage(what, obj);
            roomHandler.sendMessage(msg);
        }
    }

    public void setLocalTextureVideoView(LocalTextureVideoView localTextureVideoView) {
        mPlayer.setLocalVideoView(localTextureVideoView);
    }

    public void setOnVoteListener(OnVoteListener onVoteListener) {
        mPlayer.setOnVoteListener(onVoteListener);
    }

    public boolean isShowDoc() {
        return isShowDoc;
    }

    public boolean isShowPIP() {
        return isShowPIP;
    }

    /**
     * Sensitive-word filtering for the chat input is done by the player's text filter.
     */
    @Override
    public String onFilter(String content) {
        return mPlayer.textFilter(content);
    }
}
