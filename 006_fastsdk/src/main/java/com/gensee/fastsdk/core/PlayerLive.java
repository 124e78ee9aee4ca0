package com.gensee.fastsdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.ui.portrait.WatchActivity;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.player.VideoRate;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.view.LocalTextureVideoView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主要用player的使用-直播
 */

public class PlayerLive implements OnPlayListener {
    private final static String TAG = "PlayerLive";
    private boolean isShowDoc = true;
    private boolean isShowChat = true;
    private boolean isShowQa = true;
    private boolean isShowPIP = true;
    private boolean isShowHand = true;
    private boolean isShowRateSwitch = true;
    private boolean isShownetSwitch = true;
    private boolean isShowDanmuBtn = true;

    private boolean bBarrageEnable;
    private boolean isPublishMode;
    private boolean isHardEncode;
    private int publishMode;
    private int publishQuality;
    private ServiceType serviceType;
    private boolean isShowFixMoneyPanel;
    private int[] fixedMoneyArray;

    private int watchMode;

    private int skinType;

    public int getSkinType() {
        return skinType;
    }

    public boolean isShowChat() {
        return isShowChat;
    }

    public boolean isShowQa() {
        return isShowQa;
    }

    public boolean isShowHand() {
        return isShowHand;
    }

    public boolean isShowRateSwitch() {
        return isShowRateSwitch;
    }

    public boolean isShownetSwitch() {
        return isShownetSwitch;
    }

    public boolean isShowDanmuBtn() {
        return isShowDanmuBtn;
    }

    public boolean isShowFixMoneyPanel() {
        return isShowFixMoneyPanel;
    }

    public void setShowFixMoneyPanel(boolean showFixMoneyPanel) {
        isShowFixMoneyPanel = showFixMoneyPanel;
    }

    public int[] getFixedMoneyArray() {
        return fixedMoneyArray;
    }

    // 对外的存储key
    public static final String GS_FAST_CONFIG = "GS_FAST_CONFIG";
    public static final String GS_INIT_PARAM = "GS_INIT_PARAM";
    /*****************************房间状态******************************/
    public static final int S_IDLE = 1;
    public static final int S_JOIN_BEGIN = 2;
    public static final int S_JOINED = 3;
    public static final int S_RECONNECTING = 4;
    /*****************************房间回调消息******************************/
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

    private Context context;
    private InitParam initParam;
    /**
     * Atomic because status is written from player callbacks and read from UI code.
     */
    private AtomicInteger liveStatus = new AtomicInteger(S_IDLE);
    public static final int MIC_NOTIFY_OPEN = 1;

    public static final int MIC_NOTIFY_CLOSE = 2;

    public static final int MIC_NOTIFY_FAILED = 3;


    private static PlayerLive ins;

    private RTLive.OnDashangEnableListener onDashangEnableListener;

    private int dashangEnable;

    public void setOnAudioVideoListener(OnAudioVideoListener onAudioVideoListener) {
        this.onAudioVideoListener = onAudioVideoListener;
    }

    public void setOnRoomHandupListener(OnRoomHandupListener onRoomHandupListener) {
        this.onRoomHandupListener = onRoomHandupListener;
    }

    public void setOnDocListener(OnDocListener onDocListener) {
        this.onDocListener = onDocListener;
    }

    public void setOnRollcallListener(OnRollcallListener onRollcallListener) {
        this.onRollcallListener = onRollcallListener;
    }

    private OnDocListener onDocListener;
    private OnAudioVideoListener onAudioVideoListener;
    private AbsChatImpl chatImpl;
    private Player mPlayer;
    private Handler roomHandler;

    private ArrayList<IdcWhiteHolder.FastIdc> idcList;

    private OnUserJoinLeaveListener onUserLeaveListener;
    private OnLocalVideoListener onLocalVideoListener;
    private OnRoomHandupListener onRoomHandupListener;
    private OnRollcallListener onRollcallListener;

    public ArrayList<IdcWhiteHolder.FastIdc> getIdcList() {
        return idcList;
    }

    public void setOnUserLeaveListener(OnUserJoinLeaveListener onUserLeaveListener) {
        this.onUserLeaveListener = onUserLeaveListener;
    }

    public Player getmPlayer() {
        return mPlayer;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus.set(liveStatus);
    }

    public int getLiveStatus() {
        return liveStatus.get();
    }

    public void setOnLocalVideoListener(OnLocalVideoListener onLocalVideoListener) {
        this.onLocalVideoListener = onLocalVideoListener;
    }

    public AbsChatImpl getChatImpl() {
        return chatImpl;
    }

    public InitParam getInitParam() {
        return initParam;
    }

    /**
     * Lazily creates the single instance. The lock is on RTLive.class, not on this class.
     */
    public static PlayerLive getIns() {
        if (ins == null) {
            synchronized (RTLive.class) {
                if (ins == null) {
                    ins = new PlayerLive();
                }
            }
        }
        return ins;
    }

    private PlayerLive() {
    }

    private void initPlayParams(GSFastConfig config, InitParam initParam) {
        this.initParam = initParam;

        // live
        this.isPublishMode = config.isPublish();
        this.isHardEncode = config.isHardEncode();
        this.publishMode = config.getPublishScreenMode();
        this.publishQuality = config.getPubQuality();
        this.fixedMoneyArray = config.getFixedMoneyArray();

        // watch
        this.watchMode = config.getWatchScreenMode();
        // In watch mode 1 the config's show flags and skin are ignored, and the field defaults
        // stay: every isShow flag true, skinType 0.
        if (this.watchMode != 1) {
            this.isShowDoc = config.isShowDoc();
            this.isShowChat = config.isShowChat();
            this.isShowQa = config.isShowQa();
            this.isShowPIP = config.isShowPIP();
            this.isShowHand = config.isShowHand();
            this.isShowRateSwitch = config.isShowRateSwitch();
            this.isShownetSwitch = config.isShownetSwitch();
            this.isShowDanmuBtn = config.isShowDanmuBtn();
            this.skinType = config.getSkinType();
        }
    }

    /**
     * 启动观看界面
     */
    public void startLive(Context context, GSFastConfig config, InitParam initParam) {
        Intent intent = new Intent();
        intent.putExtra(GS_FAST_CONFIG, config);
        intent.putExtra(GS_INIT_PARAM, initParam);
        // In publish mode no activity class is set, so the intent goes out with only the two
        // extras.
        if (!config.isPublish()) {
            if (config.getWatchScreenMode() == 0) {
                intent.setClass(context, LiveActivity.class);
            } else if (config.getWatchScreenMode() == 1) {
                intent.setClass(context, WatchActivity.class);
            }
        }
        context.startActivity(intent);
    }

    public void setRoomHandler(Handler handler) {
        this.roomHandler = handler;
    }

    public void init(Context context, GSFastConfig config, InitParam initParam) {
        // With a null config or param nothing is set, so mPlayer and chatImpl keep their previous
        // values, or stay null on first use.
        if (config == null || initParam == null) {
            GenseeLog.d(TAG, "init config or iniparma is null");
            return;
        }

        initPlayParams(config, initParam);
        // 模块初始化
        this.context = context;
        mPlayer = new Player();

        chatImpl = new PlayerChatImpl(context);
        // The chat impl both listens to the player and sends through it, so it is wired both ways.
        mPlayer.setOnChatListener((PlayerChatImpl) chatImpl);
        ((PlayerChatImpl) chatImpl).setModuleHandle(mPlayer);
    }

    /**
     * 加入、连接直播房间
     */
    public void playerJoin() {
        setLiveStatus(S_JOIN_BEGIN);
        // Status moves to JOIN_BEGIN before join so callbacks arriving during the join see it. The
        // join uses the application context, not the activity.
        mPlayer.join(context.getApplicationContext(), getIns().getInitParam(), this);
    }

    /**
     * 返回本人
     *
     * @return 本人
     */
    public UserInfo getSelf() {
        return mPlayer.getSelfInfo();
    }

    @Override
    public void onJoin(int result) {
        sendMsg(WHAT_JOIN, result);
        GenseeLog.i(TAG, "OnPlayListener onJoin result:" + result);
    }

    @Override
    public void onUserJoin(UserInfo userInfo) {
        if (onUserLeaveListener != null) {
            onUserLeaveListener.onUserJoin(userInfo);
        }
    }

    @Override
    public void onUserLeave(UserInfo info) {
        if (onUserLeaveListener != null) {
            onUserLeaveListener.onUserLeave(info);
        }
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
    }

    @Override
    public void onLeave(int reason) {
        GenseeLog.i(TAG, "OnPlayListener onLeave reason:" + reason);
        setLiveStatus(S_IDLE);
        sendMsg(WHAT_LEAVE, reason);
    }


    @Override
    public void onCaching(boolean isCaching) {
        GenseeLog.i(TAG, "OnPlayListener onCaching isCaching" + isCaching);
        sendMsg(WHAT_CACHING, isCaching);

        if (onAudioVideoListener != null) {
            onAudioVideoListener.onCaching(isCaching);
        }
    }

    @Override
    public void onErr(int errCode) {
        GenseeLog.i(TAG, "OnPlayListener join room onErr,errCode:" + errCode);
        sendMsg(WHAT_ERROR, errCode);
    }

    @Override
    public void onIdcList(List<PingEntity> idcs) {
        // A null or empty list leaves the previous idcList as it was, possibly null. A non-empty
        // list replaces it entirely.
        if (idcs == null || idcs.size() <= 0) {
            return;
        }
        this.idcList = new ArrayList<>();
        for (PingEntity pingEntity : idcs) {
            IdcWhiteHolder.FastIdc idc = new IdcWhiteHolder.FastIdc();
            idc.name = pingEntity.getDescription();
            idc.id = pingEntity.getIdcId();
            idcList.add(idc);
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
    public void onVideoSize(int width, int height, boolean isAs) {
        // Aspect ratio as float, for example 1280 / 720 ≈ 1.78. A height of 0 gives Infinity, or
        // NaN when width is also 0, since this is float division.
        float rate = (float) width / (float) height;
        GenseeLog.i(TAG, "OnPlayListener onVideoSize rate:" + rate);
        sendMsg(WHAT_SIZE_CHANGE, rate);

        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverVideo();
        }
    }

    @Override
    public void onAudioLevel(int level) {
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverAudio();
        }
    }

    @Override
    public void onVideoDataNotify() {
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverVideo();
        }
    }

    @Override
    public void onPublish(boolean isPlaying) {
        GenseeLog.i(TAG, "OnPlayListener onPublish isPlaying:" + isPlaying);
        // The UI gets 1 for playing and 2 for stopped, never a boolean.
        sendMsg(WHAT_PUBLISH, isPlaying ? 1 : 2);
    }

    @Override
    public void onSubject(String subject) {
        GenseeLog.i(TAG, "OnPlayListener onSubject subject:" + subject);
        sendMsg(WHAT_SUBJECT, subject);
    }

    @Override
    public void onPageSize(int docId, int width, int height) {
        GenseeLog.i(TAG, "OnPlayListener onPageSize");
        if (onDocListener != null) {
            onDocListener.onPageSize(docId, width, height);
        }
    }

    @Override
    public void onDocSwitch(int docId, String docName) {
        GenseeLog.i(TAG, "OnPlayListener onDocSwitch docType:" + docId);
        if (onDocListener != null) {
            onDocListener.onDocSwitch(docId, docName);
        }
    }

    public boolean isReconnecting() {
        if (liveStatus.get() == S_RECONNECTING)
            return true;
        return false;
    }

    @Override
    public void onPublicMsg(long senderId, String data) {
        // System messages reach chat only when at least one of chat, doc or Q&A is shown.
        if (chatImpl != null && (isShowChat || isShowDoc || isShowQa)) {
            ((PlayerChatImpl) chatImpl).onSysMsg(data);
        }
    }

    @Override
    public void onLiveText(String s, String s1) {

    }

    @Override
    public void onRollcall(int timeOut) {
        GenseeLog.i(TAG, "OnPlayListener onRollcall timeOut:" + timeOut);
        if (onRollcallListener != null) {
            onRollcallListener.onRollcall(timeOut);
        }
    }

    @Override
    public void onLottery(int i, String s) {

    }

    @Override
    public void onFileShare(int i, String s, String s1) {

    }

    @Override
    public void onFileShareDl(int i, String s, String s1) {

    }

    private int nOpenMicVideoType = 0;// 批量邀请

    @Override
    public void onInvite(int type, boolean isOpen) {
        GenseeLog.i(TAG, "OnPlayListener onInvite type:" + type + ",isOpen:" + isOpen);
        if (isOpen) {
            // A repeated open of an already pending invite type is dropped. Types are bit flags:
            // audio 1 | video 2 = 3, which equals INVITE_TYPE_MUTI, so once both are pending a
            // MUTI open is treated as a repeat and ignored.
            if ((nOpenMicVideoType & type) == type) {
                GenseeLog.w("postInvite two times same type = " + type
                        + " isOpen = " + isOpen);
                return;
            }
            nOpenMicVideoType |= type;

            // Invite handling assumes the context given to init is a BaseWatchActivity. Any other
            // context fails the cast.
            if (type == INVITE_TYPE_AUDIO) {// 发送入会邀请请求
                ((BaseWatchActivity) context).onAudioMicInvite(isOpen);
            } else if (type == INVITE_TYPE_VIDEO) {// 摄像头邀请
                ((BaseWatchActivity) context).onVideoCameraInvite(isOpen);
            }
        } else {
            if (type == INVITE_TYPE_AUDIO) {// 发送入会邀请请求
                ((BaseWatchActivity) context).onAudioMicInvite(isOpen);
            } else if (type == INVITE_TYPE_VIDEO) {// 摄像头邀请
                ((BaseWatchActivity) context).onVideoCameraInvite(isOpen);
            }

            // On a close notice the local device is switched off as well, not just the UI. MUTI
            // closes nothing here.
            close(type);

            // Clear the pending bit after the UI is told and the device is closed, so
            // restoreVideoCameraInvite and restoreAudioMicInvite stop re-raising it.
            nOpenMicVideoType &= ~type;
        }
    }

    public void acceptOpenMic(boolean isOpen) {
        mPlayer.openMic(context, isOpen, null);
    }

    public void acceptOpenCamera(boolean isOpen) {
        mPlayer.openCamera(context, isOpen, null);
    }

    private void close(int type) {
        if (type == INVITE_TYPE_AUDIO) {
            acceptOpenMic(false);
        } else if (type == INVITE_TYPE_VIDEO) {
            acceptOpenCamera(false);
        } else if (type == INVITE_TYPE_MUTI) {

        } else {
            GenseeLog.d("close invalid type = " + type);
        }
    }

    @Override
    public void onMicNotify(int status) {
        GenseeLog.d(TAG, " onMicNotify status = " + status);
        // A failed mic notice changes no UI. Any status other than FAILED or OPEN is shown as
        // closed.
        if (status == MIC_NOTIFY_FAILED) {
        } else if (status == MIC_NOTIFY_OPEN) {
            ((BaseWatchActivity) context).audioOpenUI();
        } else {
            ((BaseWatchActivity) context).audioCloseUI();
        }
    }

    @Override
    public void onCameraNotify(int notify) {
        GenseeLog.d(TAG, "OnPlayListener onCameraNotify notify:" + notify);
        // 1 means the local camera opened and 2 means it closed. Other values leave avFlag and the
        // listener untouched.
        if (notify == 1) {
            avFlag |= VIDEO_CAMERA_OPEN;// 用户摄像头打开
            if (onLocalVideoListener != null)
                onLocalVideoListener.onLocalVideoOpen();
        } else if (notify == 2) {
            avFlag &= ~VIDEO_CAMERA_OPEN;// 用户摄像头关闭
            if (onLocalVideoListener != null)
                onLocalVideoListener.onLocalVideoClose();
        }

        // CAMERA_STATUS is stored as 0 whatever the notice was.
        PreferUtil.getIns().putInt("CAMERA_STATUS", 0);
    }

    public boolean isVideoCameraOpen() {
        if ((avFlag & VIDEO_CAMERA_OPEN) == VIDEO_CAMERA_OPEN) {
            return true;
        }
        return false;
    }

    @Override
    public void onScreenStatus(boolean isOpen) {

    }

    @Override
    public void onModuleFocus(int module) {

    }

    private static final int AUIDO_JOIN = 1;
    public static final int INVITE_TYPE_AUDIO = 1;

    public static final int INVITE_TYPE_VIDEO = 2;

    public static final int INVITE_TYPE_MUTI = 3; // 通知开启音频和视频

    private static final int AUIDO_MICAVAILABLE = 2;
    private static final int AUIDO_MIC_OPENED = 4;
    private static final int AUIDO_MIC_REOPEN = 8;
    private static final int VIDEO_START = 32;
    /**
     * Bit 64 = camera open, bit 128 = camera reopen. They share avFlag with the audio bits 2, 4
     * and 8 and VIDEO_START 32.
     */
    private static final int VIDEO_CAMERA_OPEN = 1 << 6;
    private static final int VIDEO_CAMERA_REOPEN = 1 << 7;

    private int avFlag = 0;

    public
    interface OnUserJoinLeaveListener {
        void onUserJoin(UserInfo info);

        void onUserLeave(UserInfo info);
    }

    public
    interface OnRollcallListener {
        void onRollcall(int timeOut);
    }

    public
    interface OnLocalVideoListener {
        void onLocalVideoOpen();

        void onLocalVideoClose();
    }

    public
    interface OnRoomHandupListener {
        void onRoomHandup(boolean isHandup);
    }

    public
    interface OnDocListener {
        void onPageSize(int docId, int width, int height);

        void onDocSwitch(int docId, String docName);
    }

    public
    interface OnAudioVideoListener {
        void onReceiverAudio();

        void onReceiverVideo();

        void onCaching(boolean isCaching);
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
    public void onRewordEnable(boolean isAliEnable, boolean isWxEnable) {
        GenseeLog.i(TAG, "OnPlayListener onRewordEnable isAliPay:" + isAliEnable + ",isWx:" + isWxEnable);
        // Only the first flag shows the reward button. The second is only logged.
        if (isAliEnable) {
            ((BaseWatchActivity) context).showRewardBtn(true);
        }
    }

    @Override
    public void onGetUserInfo(UserInfo[] userInfos) {

    }

    @Override
    public void onThirdVote(String s) {

    }

    public void sendQaMsg(AbstractQaImpl impl, String msg) {
        if (mPlayer != null) {
            // The same random id is sent to the server and stored on the local copy, so later
            // answers can be matched to this question.
            String Id = UUID.randomUUID().toString();
            mPlayer.question(Id, msg);
            RtQaMsg qaMsg = new RtQaMsg();
            qaMsg.setQuestId(Id);
            qaMsg.setQuestion(msg);
            UserInfo userInfo = mPlayer.getSelfInfo();
            if (userInfo != null) {
                qaMsg.setQuestOwnerId(userInfo.getUserId());
                qaMsg.setQuestOwnerName(userInfo.getName());
            }
            Calendar calendar = Calendar.getInstance();
            long time = calendar.getTimeInMillis();
            // The question timestamp is in seconds. The message timestamp keeps milliseconds.
            qaMsg.setQuestTimgstamp(time / 1000);
            qaMsg.setTimestamp(time);
            impl.addMsg(qaMsg);
        } else {
            GenseeLog.w("mQaHandle is null");
        }
    }

    public void micControl(boolean isAccept) {
        if (mPlayer != null) {
            mPlayer.inviteAck(INVITE_TYPE_AUDIO, isAccept, null);
            if (isAccept) {
                acceptOpenMic(isAccept);
            }
            // The audio invite is answered either way, so it is no longer pending and will not be
            // restored. The mic opens only on accept.
            nOpenMicVideoType &= ~INVITE_TYPE_AUDIO;
        }
    }

    public void cameraControl(boolean isAccept) {
        if (mPlayer != null) {
            mPlayer.inviteAck(INVITE_TYPE_VIDEO, isAccept, null);
            if (isAccept) {
                acceptOpenCamera(isAccept);
            }

            // Same as micControl: the video invite stops being pending once answered, and the
            // camera opens only on accept.
            nOpenMicVideoType &= ~INVITE_TYPE_VIDEO;
        }
    }

    public void restoreVideoCameraInvite() {
        // Re-shows a video invite that arrived but was not answered yet, for example after the
        // watch screen is rebuilt.
        if ((nOpenMicVideoType & INVITE_TYPE_VIDEO) == INVITE_TYPE_VIDEO) {
            ((BaseWatchActivity) context).onVideoCameraInvite(true);
        }
    }

    public void restoreAudioMicInvite() {
        if ((nOpenMicVideoType & INVITE_TYPE_AUDIO) == INVITE_TYPE_AUDIO) {
            ((BaseWatchActivity) context).onAudioMicInvite(true);
        }
    }

    public void voteSubmit(VotePlayerGroup mVoteGroup) {
        mPlayer.voteSubmit(mVoteGroup);
    }


    public void roomRollcallAck(boolean isReply) {
        mPlayer.rollCallAck(isReply, null);
    }

    public void roomHandlUp(boolean isUp) {
        mPlayer.handUp(isUp, null);

        // The local listener is told right away, without waiting for any reply to handUp.
        if (onRoomHandupListener != null)
            onRoomHandupListener.onRoomHandup(isUp);
    }

    public void release() {
        // Turn off the camera and mic before leaving, while the player can still act on them.
        // Either the "open" or the "reopen" bit counts as active.
        if ((avFlag & VIDEO_CAMERA_OPEN) == VIDEO_CAMERA_OPEN
                || (avFlag & VIDEO_CAMERA_REOPEN) == VIDEO_CAMERA_REOPEN) {
            acceptOpenCamera(false);
        }

        if ((avFlag & AUIDO_MIC_OPENED) == AUIDO_MIC_OPENED
                || (avFlag & AUIDO_MIC_REOPEN) == AUIDO_MIC_REOPEN) {
            acceptOpenMic(false);
        }
        // The singleton lives on, so status and both flag sets are reset to let the next init and
        // join start from idle with no pending invites.
        liveStatus.set(S_IDLE);

        avFlag = 0;
        nOpenMicVideoType = 0;

        // leave() comes before release(context), which frees the player after the room is left.
        mPlayer.leave();
        mPlayer.release(context);
    }

    public void switchQuality(boolean isHd) {
        // isHd true maps to RATE_NORMAL and false to RATE_LOW.
        mPlayer.switchRate(isHd ? VideoRate.RATE_NORMAL : VideoRate.RATE_LOW, null);
    }


    private void sendMsg(int what, Object obj) {
        if (null == obj) {
            // Callbacks post to roomHandler, so setRoomHandler must be called before playerJoin. A
            // null obj is sent as an empty message with only `what` set.
            roomHandler.sendEmptyMessage(what);
        } else {
            Message m = roomHandler.obtainMessage(what, obj);
            roomHandler.sendMessage(m);
        }
    }

    public void setLocalTextureVideoView(LocalTextureVideoView localView) {
        mPlayer.setLocalVideoView(localView);
    }

    public void setOnVoteListener(OnVoteListener listener) {
        mPlayer.setOnVoteListener(listener);
    }

    public boolean isShowDoc() {
        return isShowDoc;
    }

    public boolean isShowPIP() {
        return isShowPIP;
    }

    @Override
    public void onLiveInfo(LiveInfo liveInfo) {

    }
}
