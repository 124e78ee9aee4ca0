/*
 * Logs in to the site through RtComp, then registers its callback objects on the RTRoom singleton
 * and starts the room, turning room, chat, Q&A, vote, card, document, audio, video and tip events
 * into calls on the listeners the caller set. Control runs join, then onInited, then joinRoom and
 * initRTRoom, then roomCallBack.onInit, which calls RTRoom.join, then onRoomJoin; module events
 * flow in after that. Outgoing actions such as chat, questions, votes, hand-up, mic, camera,
 * speaker and rate go through the routine of the same room. Shared state links both directions:
 * the active video user and the closed flag, the last frame size, a decoder made on first use, and
 * two maps that tie the caller's own question ids to server questions.
 */
package com.gensee.player;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IQACallback;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.ITipInfoCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.callback.IVoteCallBack;
import com.gensee.card.Card;
import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.doc.DocEventImpl;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.hongbao.HongbaoEventImpl;
import com.gensee.hongbao.TipInfo;
import com.gensee.media.BlueToother;
import com.gensee.media.IVideoIndication;
import com.gensee.media.OnVideoDecodeListener;
import com.gensee.media.ViDecoder;
import com.gensee.net.RtComp;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.qa.QaAnswer;
import com.gensee.qa.QaQuestion;
import com.gensee.room.RTRoom;
import com.gensee.routine.IDCInfo;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.IRoutine;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.LocalTextureVideoView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 观看端：登录站点后加入 RTRoom 直播间，把房间和各模块的事件转成 OnPlayListener 的回调。
 * 加入结果和离开原因使用观看端自己的编码（加入成功为 6，正常离开为 1）。
 */
public class Player {
    private static final String TAG = "Player";

    /**
     * Join results reported through onJoin; toJoinCode turns the room's result into one of these,
     * and any result it does not list becomes JOIN_ERR.
     */
    public static final int JOIN_OK = 6;
    public static final int JOIN_ERR = 8;
    public static final int JOIN_TOO_EARLY = 11;
    public static final int JOIN_LICENSE = 12;
    public static final int JOIN_IP_DENY = 17;

    /**
     * Leave reasons reported through onLeave; toLeaveCode maps room reasons onto these, and any
     * reason it does not list becomes LEAVE_UNKNOWN.
     */
    public static final int LEAVE_NORMAL = 1;
    public static final int LEAVE_EJECTED = 2;
    public static final int LEAVE_CLOSED = 4;
    public static final int LEAVE_UNKNOWN = 5;
    public static final int LEAVE_DUPLICATE = 14;

    /**
     * Vote types that mark groups built from answer cards; voteSubmit checks for CARD_PUBLISH to
     * send a card answer instead of a vote.
     */
    private static final String CARD_PUBLISH = "publish_card";
    private static final String CARD_RESULT = "publish_cardresult";

    private Context context;
    private InitParam initParam;
    /**
     * Configuration text handed back by the login step and passed to initRTRoom; it is only set
     * once onInited runs.
     */
    private String ini;
    /**
     * Most callbacks call this without a null check, so join must be given a non-null listener.
     */
    private OnPlayListener playListener;
    /**
     * The chat, Q&A and vote listeners are optional; every use checks them for null first.
     */
    private OnChatListener chatListener;
    private OnQaListener qaListener;
    private OnVoteListener voteListener;

    private IVideoIndication videoView;
    private GSDocViewGx docView;
    private LocalTextureVideoView localVideoView;
    private ViDecoder viDecoder;

    /**
     * Id of the user whose video is currently active, or 0 when there is none; videoSet reads it,
     * and onVideoActived and release update it.
     */
    private long activeVideoUserId;
    /**
     * Set only by videoSet and kept across activations, so a user who becomes active while this is
     * true is not displayed.
     */
    private boolean isVideoClosed;
    /**
     * Last frame size reported through onVideoSize; onVideoDisplay resets it to 0 so the next
     * frame is reported again.
     */
    private int videoWidth;
    private int videoHeight;

    // 自己提问的内容 -> 本地问题id；服务器问题id -> 本地问题id
    private final Map<String, String> pendingQuestions = new HashMap<String, String>();
    /**
     * Both maps are read and written only while holding the lock of questionIds, including in
     * release.
     */
    private final Map<String, String> questionIds = new HashMap<String, String>();

    /**
     * Only starts the login; the room is joined after onInited. A login failure reaches onErr with
     * the code unchanged, and no join is attempted.
     */
    public void join(Context context, InitParam initParam, OnPlayListener listener) {
        this.context = context;
        this.initParam = initParam;
        this.playListener = listener;
        BlueToother.getIns().init(context, BlueToother.SDK_FLAG_PLAYER);
        new RtComp(context, new RtComp.Callback() {
            @Override
            public void onInited(String ini) {
                LoginResEntity entity = GenseeConfig.getIns().getLoginResEntity();
                // ini must be stored before joinRoom runs, because joinRoom passes it to
                // initRTRoom.
                Player.this.ini = ini;
                joinRoom(Player.this.context, entity);
            }

            @Override
            public void onErr(int errCode) {
                GenseeLog.w(TAG, "login err " + errCode);
                playListener.onErr(errCode);
            }
        }).login(initParam);
    }

    /**
     * 站点登录完成后、加入直播间之前调用
     */
    protected void joinRoom(Context context, LoginResEntity entity) {
        // Every callback is set on the room before initRTRoom, whose result comes back through
        // roomCallBack.onInit; the doc event is cast to DocEventImpl so the document callback can
        // be attached.
        RTRoom room = RTRoom.getIns();
        room.setChatCallBack(chatCallBack);
        room.setAudioCallBack(audioCallBack);
        room.setVideoCallBack(videoCallBack);
        room.setQACallback(qaCallback);
        room.setVoteCallBack(voteCallBack);
        room.setTipInfoCallback(tipInfoCallBack);
        ((DocEventImpl) room.getDocEvent()).setDocCallBack(docCallBack);
        room.initRTRoom("player", ini, roomCallBack);
    }

    public UserInfo getSelfInfo() {
        return UserManager.getIns().getMyUserInfo();
    }

    /**
     * Only leaves the room; the room, the decoder and the question maps are kept until release
     * tears them down.
     */
    public void leave() {
        RTRoom.getIns().leave(false, null);
    }

    /**
     * Releases the room and the BlueToother flag registered by join, drops the decoder so the next
     * hardware-decoded frame builds a new one, forgets the active video user and clears both
     * question maps.
     */
    public void release(Context context) {
        RTRoom.getIns().release(null);
        BlueToother.getIns().release(BlueToother.SDK_FLAG_PLAYER);
        if (viDecoder != null) {
            viDecoder.release();
            viDecoder = null;
        }
        activeVideoUserId = 0;
        synchronized (questionIds) {
            pendingQuestions.clear();
            questionIds.clear();
        }
    }

    private IRoutine routine() {
        return RTRoom.getIns().getRoutine();
    }

    public void setOnChatListener(OnChatListener listener) {
        this.chatListener = listener;
    }

    /**
     * Returns false without sending when the own user info is not available; otherwise it sends
     * the role as a decimal string together with the own name.
     */
    public boolean chatWithPublic(String content, OnTaskRet ret) {
        UserInfo self = getSelfInfo();
        if (self == null) {
            return false;
        }
        return routine().chatWithPublic(content, String.valueOf(self.getRole()), self.getName(), ret);
    }

    /**
     * Same check as chatWithPublic, but the message is addressed to one user by id.
     */
    public boolean chatWithPersion(String content, long toUserId, OnTaskRet ret) {
        UserInfo self = getSelfInfo();
        if (self == null) {
            return false;
        }
        return routine().chatWithPersion(content, String.valueOf(self.getRole()), toUserId, self.getName(), ret);
    }

    public void setOnQaListener(OnQaListener listener) {
        this.qaListener = listener;
    }

    /**
     * id 是调用方生成并保存在本地的问题id，之后该问题的更新都使用这个id回调
     */
    public void question(String id, String text) {
        // Keyed by the text because the server's question event carries no local id; asking the
        // same text twice before its event arrives keeps only the later id.
        synchronized (questionIds) {
            pendingQuestions.put(text, id);
        }
        // The server's question id is not known here; OnQaQuestion matches it up later.
        routine().qaAddQuestion(text, null);
    }

    public void setOnVoteListener(OnVoteListener listener) {
        this.voteListener = listener;
    }

    /**
     * The result reaches the vote listener as 0 on success and 1 on failure.
     */
    public void voteSubmit(VotePlayerGroup group) {
        OnTaskRet ret = new OnTaskRet() {
            @Override
            public void onTaskRet(boolean ret, int id, String desc) {
                if (voteListener != null) {
                    voteListener.onVoteSubmitRet(ret ? 0 : 1);
                }
            }
        };
        // A card group holds the single question built by onCardPublish; each answer becomes 1 if
        // chosen and 0 if not, by position, so three options with the second chosen send [0, 1,
        // 0].
        if (CARD_PUBLISH.equals(group.getVoteType())) {
            List<VotePlayerAnswer> answers = group.getM_questions().get(0).getM_answers();
            int[] choose = new int[answers.size()];
            for (int i = 0; i < choose.length; i++) {
                choose[i] = answers.get(i).isM_bChoose() ? 1 : 0;
            }
            routine().cardSubmit(choose, ret);
        } else {
            // Any other group is rebuilt as a VoteGroup that carries only the id and the
            // questions.
            VoteGroup vote = new VoteGroup();
            vote.setM_strId(group.getM_strId());
            vote.setM_questions(group.getM_questions());
            routine().voteSubmit(vote, ret);
        }
    }

    /**
     * Raising the hand sends the own name, or an empty name when the own user info is unavailable;
     * lowering it passes false as the first argument.
     */
    public void handUp(boolean up, OnTaskRet ret) {
        if (up) {
            UserInfo self = getSelfInfo();
            routine().roomHandup(self == null ? "" : self.getName(), ret);
        } else {
            routine().roomHanddown(false, ret);
        }
    }

    /**
     * Sends the roll-call acknowledgement only when ready is true; otherwise the call does
     * nothing.
     */
    public void rollCallAck(boolean ready, OnTaskRet ret) {
        if (ready) {
            routine().roomRollcallAck(ret);
        }
    }

    /**
     * 应答主持人的音视频邀请；接受后由调用方打开麦克风或摄像头
     */
    public void inviteAck(int type, boolean accept, OnTaskRet ret) {
        GenseeLog.i(TAG, "inviteAck type = " + type + " accept = " + accept);
    }

    /**
     * Only a failed task is reported here, as mic notification code 3; codes 1 and 2 come from the
     * audio callback.
     */
    public void openMic(Context context, boolean open, OnTaskRet ret) {
        OnTaskRet micRet = new OnTaskRet() {
            @Override
            public void onTaskRet(boolean ret, int id, String desc) {
                if (!ret && playListener != null) {
                    playListener.onMicNotify(3);
                }
            }
        };
        if (open) {
            routine().audioOpenMic(micRet);
        } else {
            routine().audioCloseMic(micRet);
        }
    }

    /**
     * The local preview, when one is set, is opened or closed first; then the room is asked to
     * open or close the camera.
     */
    public void openCamera(Context context, boolean open, OnTaskRet ret) {
        if (open) {
            if (localVideoView != null) {
                localVideoView.open(null, null);
            }
            routine().videoOpenCamera(ret);
        } else {
            if (localVideoView != null) {
                localVideoView.close();
            }
            routine().videoCloseCamera(ret);
        }
    }

    public void setLocalVideoView(LocalTextureVideoView view) {
        this.localVideoView = view;
    }

    public void setGSVideoView(IVideoIndication view) {
        this.videoView = view;
    }

    /**
     * 文档模块把房间显示的页面交给这个视图
     */
    public void setGSDocViewGx(GSDocViewGx view) {
        this.docView = view;
    }

    /**
     * 静音(true)或恢复(false)直播声音
     */
    public void audioSet(boolean mute) {
        if (mute) {
            routine().audioCloseSpeaker(null);
        } else {
            routine().audioOpenSpeaker(null);
        }
    }

    /**
     * 关闭(true)或恢复(false)视频画面
     */
    public void videoSet(boolean close) {
        // The flag is stored even when no video is active, so a user who becomes active later is
        // not displayed while it is true.
        isVideoClosed = close;
        long userId = activeVideoUserId;
        // With no active user there is nothing to show or hide yet.
        if (userId == 0) {
            return;
        }
        if (close) {
            routine().videoUndisplayVideo(userId, null);
        } else {
            routine().videoDisplayVideo(userId, null);
        }
    }

    /**
     * 切换视频码率
     */
    public void switchRate(VideoRate rate, OnTaskRet ret) {
        // The enum position is what gets sent, RATE_NORMAL as 0 and RATE_LOW as 1, so reordering
        // VideoRate changes the request.
        routine().videoSwitchRate(rate.ordinal(), ret);
    }

    public void reward(Reward reward) {
        // When HongbaoEventImpl does not accept the reward, the listener is sent to payment with
        // no payment info.
        if (!((HongbaoEventImpl) RTRoom.getIns().getHongbaoEvent()).reward(reward)) {
            playListener.onGotoPay(null);
        }
    }

    /**
     * 没有敏感词表，原样返回
     */
    public String textFilter(String text) {
        return text;
    }

    /**
     * Example: JR_ERROR_TOO_EARLY becomes 11, and any result not listed becomes 8.
     */
    private static int toJoinCode(int result) {
        switch (result) {
            case IRoomCallBack.JR_OK:
                return JOIN_OK;
            case IRoomCallBack.JR_ERROR_LICENSE:
                return JOIN_LICENSE;
            case IRoomCallBack.JR_ERROR_TOO_EARLY:
                return JOIN_TOO_EARLY;
            case IRoomCallBack.JR_ERROR_IP_DENY:
                return JOIN_IP_DENY;
            default:
                return JOIN_ERR;
        }
    }

    /**
     * Example: LR_DUPLICATE becomes 14, and any reason not listed becomes 5.
     */
    private static int toLeaveCode(int reason) {
        switch (reason) {
            case IRoomCallBack.LR_NORMAL:
                return LEAVE_NORMAL;
            case IRoomCallBack.LR_EJECTED:
                return LEAVE_EJECTED;
            case IRoomCallBack.LR_CLOSED:
                return LEAVE_CLOSED;
            case IRoomCallBack.LR_DUPLICATE:
                return LEAVE_DUPLICATE;
            default:
                return LEAVE_UNKNOWN;
        }
    }

    private final IRoomCallBack roomCallBack = new IRoomCallBack() {
        @Override
        public void onInit(boolean bRet) {
            GenseeLog.d(TAG, "onInit " + bRet);
            // After a good init the line list is reported before the room is joined; a failed init
            // is reported as a join error and no join is attempted.
            if (bRet) {
                // the lines as the engine took them from the login ini, under the ids it switches by
                List<PingEntity> idcs = new ArrayList<PingEntity>();
                for (IDCInfo idc : routine().roomIDCGetList()) {
                    PingEntity line = new PingEntity();
                    line.setIdcId(idc.getId());
                    line.setDescription(idc.getName());
                    idcs.add(line);
                }
                playListener.onIdcList(idcs);
                RTRoom.getIns().join(null);
            } else {
                playListener.onJoin(JOIN_ERR);
            }
        }

        @Override
        public void onJoin(boolean bRet) {
        }

        @Override
        public void onRoomJoin(int code, UserInfo user, boolean isReconnect) {
            GenseeLog.d(TAG, "onRoomJoin code = " + code);
            playListener.onJoin(toJoinCode(code));
            // Every result is reported first; only a successful join also reports the subject from
            // the login result and requests the live info.
            if (code == JR_OK) {
                playListener.onSubject(GenseeConfig.getIns().getLoginResEntity().getSubject());
                RTRoom.getIns().getLiveInfo();
            }
        }

        @Override
        public void onRoomLeave(int code) {
            GenseeLog.d(TAG, "onRoomLeave code = " + code);
            playListener.onLeave(toLeaveCode(code));
        }

        @Override
        public void onRoomReconnecting() {
            playListener.onReconnecting();
        }

        @Override
        public void onRoomLock(boolean isLocked) {
        }

        @Override
        public void onRoomUserJoin(UserInfo userInfo) {
            playListener.onUserJoin(userInfo);
        }

        @Override
        public void onRoomUserUpdate(UserInfo userInfo) {
            playListener.onUserUpdate(userInfo);
        }

        @Override
        public void onRoomUserLeave(UserInfo userInfo) {
            playListener.onUserLeave(userInfo);
        }

        @Override
        public Context onGetContext() {
            return context;
        }

        @Override
        public ServiceType getServiceType() {
            return initParam.getServiceType();
        }

        @Override
        public void onRoomPublish(State state) {
            // Running maps to true and paused or stopped to false; any other state is ignored.
            if (state == State.S_RUNNING) {
                playListener.onPublish(true);
            } else if (state == State.S_PAUSED || state == State.S_STOPPED) {
                playListener.onPublish(false);
            }
        }

        @Override
        public void onRoomRecord(State state) {
        }

        @Override
        public void onRoomData(String data, long sendTime) {
        }

        @Override
        public void onRoomBroadcastMsg(String textMsg) {
            // A broadcast carries only its text; the other message fields keep BroadCastMsg's
            // defaults.
            BroadCastMsg msg = new BroadCastMsg();
            msg.setContent(textMsg);
            playListener.onPublicMsg(msg);
        }

        @Override
        public void onRoomRollcall(int time) {
            playListener.onRollcall(time);
        }

        @Override
        public void onRoomRollcallAck(long currTime) {
        }

        @Override
        public void onRoomHandup(long userId, String userName) {
        }

        @Override
        public void onRoomHanddown(long reserved) {
        }

        @Override
        public void OnUpgradeNotify(String desc) {
        }

        @Override
        public void onChatMode(int mode) {
            if (chatListener != null) {
                chatListener.onChatMode(mode);
            }
        }

        @Override
        public void onFreeMode(boolean isFree) {
        }

        @Override
        public void onLottery(byte curStatus, String id) {
            playListener.onLottery(curStatus, id);
        }

        @Override
        public void onSettingSet(String key, int value) {
            // Only two integer keys are handled, the real user count and the flag for
            // onRewordEnable, which is true only for the value 1; other keys are ignored.
            if ("user.real.count".equals(key)) {
                playListener.onRosterTotal(value);
            } else if ("alipay.enable".equals(key)) {
                playListener.onRewordEnable(value == 1, false);
            }
        }

        @Override
        public void onSettingSet(String key, String value) {
        }

        @Override
        public int onSettingQuery(String key, int defValue) {
            // No settings are stored, so queries return the caller's default or an empty string.
            return defValue;
        }

        @Override
        public String onSettingQuery(String key) {
            return "";
        }

        @Override
        public void onNetworkReport(byte level) {
        }

        @Override
        public void onNetworkBandwidth(int up, int down) {
        }

        @Override
        public void onRoomPhoneServiceStatus(boolean isOk) {
        }

        @Override
        public void onRoomPhoneCallingStatus(String instanceId, int userId, int status) {
        }

        @Override
        public void onLiveInfo(LiveInfo liveInfo) {
            playListener.onLiveInfo(liveInfo);
        }
    };

    private final IChatCallBack chatCallBack = new IChatCallBack() {
        @Override
        public void OnChatJoinConfirm(boolean onValue) {
        }

        @Override
        public void onChatMessage(long senderId, int chatType, String text, int recvUserId,
                                  String nickname, String userRole, String msgId) {
            // The listener is read once, so a concurrent setOnChatListener cannot change it
            // between the null check and the calls.
            OnChatListener l = chatListener;
            if (l == null) {
                return;
            }
            ChatMsg msg = new ChatMsg();
            msg.setContent(text);
            msg.setRichText(text);
            msg.setSender(nickname);
            msg.setSenderId(senderId);
            // A role that is not a number is logged and left unset on the message, which is still
            // delivered.
            try {
                msg.setSenderRole(Integer.parseInt(userRole));
            } catch (NumberFormatException e) {
                GenseeLog.w(TAG, "chat role " + userRole);
            }
            // The time is when this device received the message, not when it was sent.
            msg.setTimeStamp(System.currentTimeMillis());
            // Only private and broadcast chat types are delivered; any other type is dropped.
            if (chatType == IRTEvent.CHAT_TYPE.CHAT_TYPE_PRIVATE.ordinal()) {
                l.onChatWithPersion(msg);
            } else if (chatType == IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST.ordinal()) {
                l.onChatWithPublic(msg);
            }
        }

        @Override
        public void OnChatMyselfEnable(boolean bEnable) {
            if (chatListener != null) {
                chatListener.onChatEnable(bEnable);
            }
        }

        @Override
        public void OnChatEmotionIconUpdate(String value) {
        }

        @Override
        public void onChatCensor(long customUid, String value) {
        }
    };

    /**
     * 页面到达时显示在文档视图上并告知页面大小；文档关闭后回到无文档（0）
     */
    private final IRTEvent.IDocEvent docCallBack = new IRTEvent.IDocEvent() {
        @Override
        public void onDocJoinConfirm(boolean value) {
        }

        @Override
        public void onDocOpened(PduDoc pDoc) {
        }

        @Override
        public void onDocClosed(int pDocId) {
            playListener.onDocSwitch(0, null);
        }

        @Override
        public void onDocGotoPage(int pDocId, int pPageid, int pStepid) {
        }

        @Override
        public void onDocGotoAnimation(int pDocId, int pPageid, int pAnimaiId) {
        }

        @Override
        public void onDocSavedOnServer(int pDocId, boolean pResult, boolean pDone) {
        }

        @Override
        public void onDocPageReady(int pdocId, PduPage pPage, byte[] pData) {
            // The page is drawn first when a view is set; the size is reported either way.
            GSDocViewGx view = docView;
            if (view != null) {
                view.showPage(pPage, pData);
            }
            // With inJustDecodeBounds set, only the image header is read to get the width and
            // height, and no pixels are allocated; if the data cannot be decoded, BitmapFactory
            // leaves -1 in both and that is what gets reported.
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(pData, 0, pData.length, size);
            playListener.onPageSize(pdocId, size.outWidth, size.outHeight);
        }

        @Override
        public void onDocReceiveAnno(int pdocId, int pPageid, AbsAnno anno) {
        }

        @Override
        public void onDocRemoveAnno(int pdocId, int pPageId, long anno_guid) {
        }
    };

    private final IAudioCallBack audioCallBack = new IAudioCallBack() {
        @Override
        public void onAudioJoinConfirm(boolean value) {
        }

        @Override
        public void onAudioMicAvailable(boolean available) {
        }

        @Override
        public void onAudioMicOpened() {
            // The mic notification codes used here are 1 on open and 2 on close; openMic reports 3
            // on failure.
            playListener.onMicNotify(1);
        }

        @Override
        public void onAudioMicClosed() {
            playListener.onMicNotify(2);
        }

        @Override
        public void onAudioMicLevel(short level) {
        }

        @Override
        public void onAudioMicVolume(short volume) {
        }

        @Override
        public void onAudioSpeakerAvailable(boolean available) {
        }

        @Override
        public void onAudioSpeakerOpened() {
        }

        @Override
        public void onAudioSpeakerClosed() {
        }

        @Override
        public void onAudioSpeakerLevel(short level) {
            // Only the overall speaker level is forwarded; the per-user level below is ignored.
            playListener.onAudioLevel(level);
        }

        @Override
        public void onAudioSpeakerLevel(short level, long userId) {
        }

        @Override
        public void onAudioSpeakerVolume(short volume) {
        }

        @Override
        public Context onGetContext() {
            return context;
        }

        @Override
        public void onAudioStreamPlayStatus(int status) {
        }
    };

    private final IVideoCallBack videoCallBack = new IVideoCallBack() {
        @Override
        public void onVideoJoinConfirm(boolean value) {
        }

        @Override
        public void onVideoCameraAvailiable(boolean enable) {
        }

        @Override
        public void onVideoCameraOpened() {
            playListener.onCameraNotify(1);
        }

        @Override
        public void onVideoCameraClosed() {
            playListener.onCameraNotify(2);
        }

        @Override
        public void onVideoJoin(UserInfo userInfo) {
        }

        @Override
        public void onVideoLeave(long userId) {
        }

        @Override
        public void onVideoActived(UserInfo userInfo, boolean isActive) {
            // Activation always takes over as the active user and is shown unless videoSet closed
            // the video; deactivation only acts on the tracked user. For example, if user 7
            // becomes active and then user 9, a later deactivation of 7 leaves 9 active and shown.
            long userId = userInfo.getId();
            if (isActive) {
                activeVideoUserId = userId;
                if (!isVideoClosed) {
                    routine().videoDisplayVideo(userId, null);
                }
            } else if (userId == activeVideoUserId) {
                activeVideoUserId = 0;
                routine().videoUndisplayVideo(userId, null);
            }
        }

        @Override
        public void onVideoDisplay(UserInfo remote) {
            // Zeroing the stored size makes the first frame of the new display always report its
            // size.
            videoWidth = 0;
            videoHeight = 0;
            playListener.onVideoBegin();
        }

        @Override
        public void onVideoUndisplay(long userId) {
            // The view falls back to its default picture before the listener is told the video
            // ended.
            IVideoIndication view = videoView;
            if (view != null) {
                view.renderDefault();
            }
            playListener.onVideoEnd();
        }

        @Override
        public void onVideoSyncDisplay(boolean enable, long[] userIds) {
        }

        @Override
        public void onVideoData4Render(long userId, int format, int width, int height,
                                       float rotation, byte[] data, int type) {
            // Example: after onVideoDisplay the stored size is 0x0, so a 640x360 frame reports
            // onVideoSize(640, 360, false); further 640x360 frames report nothing until the size
            // changes.
            if (width != videoWidth || height != videoHeight) {
                videoWidth = width;
                videoHeight = height;
                playListener.onVideoSize(width, height, false);
            }
            // Every frame is announced, even when no view is set to draw it.
            playListener.onVideoDataNotify();
            IVideoIndication view = videoView;
            if (view == null) {
                return;
            }
            // With hardware decoding on, one decoder is created on the first frame and reused for
            // later ones; its output goes to whichever view is set when a frame finishes, and
            // frames with null output are skipped.
            if (GenseeConfig.isPVHardDecode) {
                if (viDecoder == null) {
                    viDecoder = new ViDecoder();
                    viDecoder.setDecodeListener(userId, new OnVideoDecodeListener() {
                        @Override
                        public void onDecodeData(byte[] yuv, int w, int h) {
                            IVideoIndication view = videoView;
                            if (yuv != null && view != null) {
                                view.onReceiveFrame(yuv, w, h);
                            }
                        }
                    });
                }
                viDecoder.decode(userId, data, width, height, type);
            } else {
                // Without hardware decoding, the received data goes to the view unchanged.
                view.onReceiveFrame(data, width, height);
            }
        }
    };

    private final IQACallback qaCallback = new IQACallback() {
        @Override
        public void onQaJoinConfirm(int config) {
        }

        // onOff true means Q&A is on, so the listener gets the inverse; onOff false gives
        // onRoomMute(true).
        @Override
        public void OnQaSettingUpdate(boolean onOff, boolean isVoiceEnable, boolean isTxtenabe) {
            if (qaListener != null) {
                qaListener.onRoomMute(!onOff);
            }
        }

        @Override
        public void OnQaQuestion(QaQuestion question, int state) {
            // Example: question("q1", "hello") stores hello→q1; the first event with content hello
            // removes that entry, and if its owner is this user and its server id is S9, stores
            // S9→q1. This event and every later one for S9 then reach the listener as q1, while
            // other questions keep their server id.
            String id = question.getStrQuestionId();
            synchronized (questionIds) {
                // The pending entry is removed by the first event with matching content, whoever
                // owns it; the mapping is only made when the owner id equals the own user id.
                String localId = pendingQuestions.remove(question.getStrQuestionContent());
                UserInfo self = getSelfInfo();
                if (localId != null && self != null && question.getLlQuestionOwnerId() == self.getId()) {
                    questionIds.put(id, localId);
                }
                if (questionIds.containsKey(id)) {
                    id = questionIds.get(id);
                }
            }
            QaAnswer answer = question.getLatestAnswer();
            // isCancel is true only for the cancel-publish state.
            if (qaListener != null) {
                qaListener.onQa(id, question.getStrQuestionContent(), question.getStrQuestionOwnerName(),
                        answer.getStrAnswerId(), answer.getStrAnswerContent(), answer.getStrAnswerOwnerName(),
                        (int) question.getDwQuestionTime(), (int) answer.getDwAnswerTime(),
                        question.getLlQuestionOwnerId(), state == QA_STATE_CANCEL_PUBLISH);
            }
        }
    };

    private final IVoteCallBack voteCallBack = new IVoteCallBack() {
        @Override
        public void OnVoteJoinConfirm(boolean value) {
        }

        @Override
        public void OnVoteAdd(VoteGroup s, long code) {
        }

        @Override
        public void OnVoteDel(VoteGroup s, long code) {
        }

        @Override
        public void OnVotePublish(VoteGroup s, long code) {
            // A vote group is passed on with only the id and questions that toPlayerGroup copies.
            if (voteListener != null) {
                voteListener.onVotePublish(toPlayerGroup(s));
            }
        }

        @Override
        public void OnVotePublishResult(VoteGroup s, long code) {
            if (voteListener != null) {
                voteListener.onVotePublishResult(toPlayerGroup(s));
            }
        }

        @Override
        public void OnVoteSubmit(VoteGroup s, long code) {
        }

        @Override
        public void OnVoteDeadline(VoteGroup s, long code) {
        }

        @Override
        public void OnVotePostUrl(String url, long j3rdId) {
            if (voteListener != null) {
                voteListener.onVotePostUrl(url, j3rdId);
            }
        }

        @Override
        public void onCardPublish(Card card) {
            // A card becomes a group of type CARD_PUBLISH with one question holding one blank
            // answer per option, which voteSubmit later reads back by position.
            if (voteListener != null) {
                VotePlayerGroup group = new VotePlayerGroup();
                group.setM_strId(String.valueOf(card.getId()));
                group.setVoteType(CARD_PUBLISH);
                VotePlayerQuestion question = new VotePlayerQuestion();
                question.setM_strType(card.getType());
                for (int i = 0; i < card.getOptionCount(); i++) {
                    question.getM_answers().add(new VotePlayerAnswer());
                }
                group.getM_questions().add(question);
                voteListener.onVotePublish(group);
            }
        }

        @Override
        public void onCardResultPublish(int id, int submitCount, int[] answer, int[] bitcount) {
            if (voteListener == null) {
                return;
            }
            VotePlayerGroup group = new VotePlayerGroup();
            group.setM_strId(String.valueOf(id));
            group.setVoteType(CARD_RESULT);
            VotePlayerQuestion question = new VotePlayerQuestion();
            question.setTotal(submitCount);
            // One answer per entry of bitcount, holding its count; an answer is correct when
            // answer has a non-zero value at that index, and indices past the end of answer are
            // not correct. Example: bitcount [5, 2, 0] with answer [0, 1] gives totals 5, 2 and 0,
            // with only the second one correct.
            for (int i = 0; i < bitcount.length; i++) {
                VotePlayerAnswer a = new VotePlayerAnswer();
                a.setTotal(bitcount[i]);
                a.setM_bCorrect(i < answer.length && answer[i] != 0);
                question.getM_answers().add(a);
            }
            group.getM_questions().add(question);
            voteListener.onVotePublishResult(group);
        }

        @Override
        public void onCardSubmit(long j3rdCode, int[] answers) {
        }

        @Override
        public void onCardEnd() {
        }

        @Override
        public void onVieToAnswerFirstStart(int id, int limit) {
        }

        @Override
        public void onVieToAnswerFirstEnd() {
        }

        @Override
        public void onVieToAnswerFirstSubmit(long j3rdId, String title) {
        }
    };

    /**
     * Copies only the id and the question list into a player group; the vote type and other fields
     * are left unset.
     */
    private static VotePlayerGroup toPlayerGroup(VoteGroup vote) {
        VotePlayerGroup group = new VotePlayerGroup();
        group.setM_strId(vote.getM_strId());
        group.setM_questions(vote.getM_questions());
        return group;
    }

    private final ITipInfoCallBack tipInfoCallBack = new ITipInfoCallBack() {
        @Override
        public void onGotoPay(PayInfo payInfo) {
            playListener.onGotoPay(payInfo);
        }

        @Override
        public void onTipQueryTotalAmount(int resultCode, int gtc) {
        }

        @Override
        public void onTipQueryTopList(int resultCode, TipInfo[] tipInfos) {
        }

        @Override
        public void onTipNotify(RewardResult rewardResult, int amount) {
            // The amount argument is not passed on; only the reward result reaches the listener.
            playListener.onRedBagTip(rewardResult);
        }
    };
}
