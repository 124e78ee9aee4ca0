/*
 * Stand-in for the native conference engine and the live server behind it.
 * It acknowledges every request, keeps the room state this client tells it (self user from the
 * init ini or from the ini the server gives for a launch code, roster, publish/record state, room
 * data, IDC list of the login ini, own screen share and its pushed frames) and answers each
 * request with the IRTEvent callbacks the server sends back to this client, on one background
 * thread in order. What other people in the room do is played by calling RTRoom's
 * IRTEvent interfaces directly.
 * onChatMessage is sent as (sender id, IRTEvent.CHAT_TYPE ordinal, text, receiver id or 0,
 * sender name, sender role bits, message id).
 */
package com.gensee.routine;

import com.gensee.hongbao.TipInfo;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.qa.QaQuestion;
import com.gensee.taskret.AbsTaskRet;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.videoparam.VideoParam;
import com.gensee.vote.VoteGroup;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class Routine implements IRoutine {
    private static final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "routine");
        t.setDaemon(true);
        return t;
    });

    private volatile IRTEvent.IRoomEvent roomEvent;
    private volatile IRTEvent.IChatEvent chatEvent;
    private volatile IRTEvent.IAudioEvent audioEvent;
    private volatile IRTEvent.IVideoEvent videoEvent;
    private volatile IRTEvent.IDocEvent docEvent;
    private volatile IRTEvent.IVoteEvent voteEvent;
    private volatile IRTEvent.ILodEvent lodEvent;
    private volatile IRTEvent.IAsEvent asEvent;
    private volatile IRTEvent.IQaEvent qaEvent;
    private volatile IRTEvent.IHongbaoEvent hongbaoEvent;
    private volatile IRTEvent.IFtEvent ftEvent;
    private volatile IRTEvent.IMedalPraiseEvent medalPraiseEvent;

    private final Map<String, String> ini = new ConcurrentHashMap<>();
    private final List<IDCInfo> idcs = new ArrayList<>();
    private volatile String curIdc;
    private volatile UserInfo self;
    private final Map<Long, UserInfo> roster = new ConcurrentHashMap<>();
    private final Map<String, Long> roomData = new ConcurrentHashMap<>();
    private volatile State publishState = State.S_NONE;
    private volatile long publishedMs;
    private volatile long runningSince;
    private volatile int videoRate;
    private volatile long asSink;
    private volatile boolean asOwnShare;
    private long lastSink;
    private final List<byte[]> asFrames = new CopyOnWriteArrayList<>();

    public static boolean loadLibrarys() {
        // Returns true without loading any native library. The engine this class imitates is
        // native code, and its Java side can run only after that code has been loaded.
        return true;
    }

    private boolean answer(final OnTaskRet cb, final int id, final Runnable events) {
        return answer(cb, true, id, events);
    }

    private boolean answer(final OnTaskRet cb, final boolean ok, final int id, final Runnable events) {
        engine.execute(() -> {
            if (cb != null) {
                cb.onTaskRet(ok, id, "");
            }
            if (events != null) {
                events.run();
            }
        });
        return true;
    }

    private boolean ack(OnTaskRet cb) {
        return answer(cb, 0, null);
    }

    private boolean room(OnTaskRet cb, Consumer<IRTEvent.IRoomEvent> event) {
        return answer(cb, 0, () -> {
            IRTEvent.IRoomEvent r = roomEvent;
            if (r != null) {
                event.accept(r);
            }
        });
    }

    private UserInfo user(long id) {
        UserInfo u = roster.get(id);
        return u != null ? u : UserManager.getIns().getUserByUserId(id);
    }

    /** Stores an updated user in the roster; true when it is this client's own user. */
    private boolean keep(UserInfo u) {
        if (roster.containsKey(u.getId())) {
            roster.put(u.getId(), u);
        }
        UserInfo me = self;
        if (me != null && me.getId() == u.getId()) {
            self = u;
            return true;
        }
        return false;
    }

    private static UserInfo copy(UserInfo u) {
        UserInfo c = new UserInfo();
        c.setId(u.getId());
        c.setUserId(u.getUserId());
        c.setName(u.getName());
        c.setRole(u.getRole());
        c.setChatMute(u.IsChatMute());
        return c;
    }

    private static long toLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Resolves a launch code at the server (the "routine.server" setting, host:port) into the ini of
     * the room and user it was issued for; a code the server does not know fails the init.
     */
    @Override
    public boolean init(String launchCode, OnTaskRet cb) {
        engine.execute(() -> {
            String text = null;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("routine.server")
                        + "/sdk/launch?code=" + URLEncoder.encode(launchCode == null ? "" : launchCode, "UTF-8")).openConnection();
                if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = c.getInputStream()) {
                        text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                c.disconnect();
            } catch (IOException e) {
                // no server: the code can't be resolved
            }
            if (text == null) {
                if (cb != null) {
                    cb.onTaskRet(false, 0, "launch code not resolved");
                }
            } else {
                initWithParam(text, cb);
            }
        });
        return true;
    }

    /** Reads "key=value" lines; the keys after "[IDC]" describe the server lines. */
    @Override
    public boolean initWithParam(String text, OnTaskRet cb) {
        ini.clear();
        Map<String, String> idc = new HashMap<>();
        Map<String, String> section = ini;
        for (String line : (text == null ? "" : text).split("\n")) {
            line = line.trim();
            int eq = line.indexOf('=');
            if ("[IDC]".equals(line)) {
                section = idc;
            } else if (eq > 0) {
                section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        synchronized (idcs) {
            idcs.clear();
            long count = toLong(idc.get("count"));
            for (int i = 1; i <= count; i++) {
                if (idc.get("id" + i) != null) {
                    idcs.add(new IDCInfo(idc.get("id" + i), idc.get("name" + i)));
                }
            }
            curIdc = ini.get("IDCId_Top");
            if ((curIdc == null || curIdc.isEmpty()) && !idcs.isEmpty()) {
                curIdc = idcs.get(0).getId();
            }
        }
        return room(cb, r -> r.OnInit(true));
    }

    @Override
    public boolean createRTRoutine(String pLogFileName, OnTaskRet pListener) {
        return ack(pListener);
    }

    @Override
    public boolean routineRelease(OnTaskRet pListener) {
        roomEvent = null;
        chatEvent = null;
        audioEvent = null;
        videoEvent = null;
        docEvent = null;
        voteEvent = null;
        lodEvent = null;
        asEvent = null;
        qaEvent = null;
        hongbaoEvent = null;
        ftEvent = null;
        medalPraiseEvent = null;
        self = null;
        roster.clear();
        // each init is a new session in a new room
        roomData.clear();
        publishState = State.S_NONE;
        publishedMs = 0;
        asSink = 0;
        asOwnShare = false;
        asFrames.clear();
        return ack(pListener);
    }

    @Override public void setChatEvent(IRTEvent.IChatEvent e) { chatEvent = e; }
    @Override public void setRoomEvent(IRTEvent.IRoomEvent e) { roomEvent = e; }
    @Override public void setDocEvent(IRTEvent.IDocEvent e) { docEvent = e; }
    @Override public void setAuidoEvent(IRTEvent.IAudioEvent e) { audioEvent = e; }
    @Override public void setLodEvent(IRTEvent.ILodEvent e) { lodEvent = e; }
    @Override public void setVideoEvent(IRTEvent.IVideoEvent e) { videoEvent = e; }
    @Override public void setVoteEvent(IRTEvent.IVoteEvent e) { voteEvent = e; }
    @Override public void setFtEvent(IRTEvent.IFtEvent e) { ftEvent = e; }
    @Override public void setAsEvent(IRTEvent.IAsEvent e) { asEvent = e; }
    @Override public void setQaEvent(IRTEvent.IQaEvent e) { qaEvent = e; }
    @Override public void setHongbaoEvent(IRTEvent.IHongbaoEvent e) { hongbaoEvent = e; }
    @Override public void setMedalPraiseEvent(IRTEvent.IMedalPraiseEvent e) { medalPraiseEvent = e; }

    @Override
    public boolean initWithWebApi(String pWebApi, long lSiteId, String pLiveId, long lUserId, OnTaskRet pListener) {
        return initWithParam("webApiUrl=" + pWebApi + "\nOwnerSiteID=" + lSiteId + "\nConfID=" + pLiveId
                + "\nGlobalUserID=" + lUserId, pListener);
    }

    @Override
    public void setExtraInitParam(ExtraInitParam pExtraInitParamParam) {
    }

    @Override
    public boolean join(OnTaskRet pListener) {
        final UserInfo me = new UserInfo();
        long uid = toLong(ini.get("GlobalUserID"));
        // the server hands out an id when the login names none
        me.setId(uid > 0 ? uid : 1);
        me.setUserId(me.getId());
        me.setName(ini.get("UserName"));
        me.setRole((int) toLong(ini.get("UserRole")));
        self = me;
        roster.put(me.getId(), me);
        // the room's chat mode is sent on every join (RTRoom resets its copy on leave); it starts at 1 as in RTRoom
        roomData.putIfAbsent("chat.mode", 1L);
        return room(pListener, r -> {
            String confId = ini.get("ConfID");
            String webApi = ini.get("webApiUrl");
            if (ini.containsKey("OwnerSiteID")) {
                r.OnSettingSet("site.id", (int) toLong(ini.get("OwnerSiteID")));
            }
            setting(r, "training.class.id", confId);
            r.OnSettingSet("training.user.my.id", String.valueOf(me.getUserId()));
            setting(r, "training.user.my.name", me.getName());
            setting(r, "alb.address", ini.get("ALBAddress"));
            setting(r, "web.api.url", webApi);
            setting(r, "Interact.url", ini.get("eventUrl"));
            setting(r, "diagnose.upload.url", ini.get("DiagnoseUploadUrl"));
            if (ini.containsKey("ServiceType")) {
                r.OnSettingSet("url.for.preview.of.webplayer", (webApi == null ? "" : webApi)
                        + ("0".equals(ini.get("ServiceType")) ? "/webcast/site/entry/" : "/training/site/s/")
                        + (confId == null ? "" : confId));
            }
            r.OnSettingSet("user.real.count", roster.size());
            r.OnRoomJoin(0, me.getId(), false);
            r.OnRoomUserJoin(me);
            for (Map.Entry<String, Long> d : roomData.entrySet()) {
                r.OnRoomData(d.getKey(), d.getValue());
            }
            if (chatEvent != null) {
                chatEvent.OnChatJoinConfirm(true);
                chatEvent.OnChatMyselfEnable(!me.IsChatMute());
            }
            if (audioEvent != null) audioEvent.onAudioJoinConfirm(true);
            if (videoEvent != null) videoEvent.onVideoJoinConfirm(true);
            if (docEvent != null) docEvent.onDocJoinConfirm(true);
            if (voteEvent != null) voteEvent.OnVoteJoinConfirm(true);
            if (lodEvent != null) lodEvent.onLodJoinConfirm(true);
            if (asEvent != null) asEvent.onAsJoinConfirm(true);
            if (qaEvent != null) qaEvent.onQaJoinConfirm(0);
            if (ftEvent != null) ftEvent.onFtJoinConfirm(true);
        });
    }

    private static void setting(IRTEvent.IRoomEvent r, String key, String value) {
        if (value != null) {
            r.OnSettingSet(key, value);
        }
    }

    @Override
    public boolean leave(boolean pTimesUp, OnTaskRet pListener) {
        self = null;
        roster.clear();
        return room(pListener, r -> r.OnRoomLeave(pTimesUp ? IRTEvent.IRoomEvent.LeaveReason.LR_CLOSED
                : IRTEvent.IRoomEvent.LeaveReason.LR_NORMAL));
    }

    @Override
    public boolean roomPublishTime(OnTaskRet pListener) {
        long ms = publishedMs + (publishState == State.S_RUNNING ? System.currentTimeMillis() - runningSince : 0);
        return answer(pListener, (int) (ms / 1000), null);
    }

    @Override
    public synchronized boolean roomPublish(byte pType, OnTaskRet pListener) {
        State s = State.valueOf(pType);
        if (publishState == State.S_RUNNING && s != State.S_RUNNING) {
            publishedMs += System.currentTimeMillis() - runningSince;
        } else if (publishState != State.S_RUNNING && s == State.S_RUNNING) {
            runningSince = System.currentTimeMillis();
        }
        publishState = s;
        return room(pListener, r -> r.OnRoomPublish(s));
    }

    @Override
    public boolean roomRecord(byte pAction, OnTaskRet pListener) {
        State s = State.valueOf(pAction);
        return room(pListener, r -> r.OnRoomRecord(s));
    }

    @Override
    public boolean roomSetData(String pDataName, long pDataValue, OnTaskRet pListener) {
        roomData.put(pDataName, pDataValue);
        return room(pListener, r -> r.OnRoomData(pDataName, pDataValue));
    }

    @Override
    public boolean roomEjectUser(long pUserId, boolean pDeny, OnTaskRet pListener) {
        roster.remove(pUserId);
        return room(pListener, r -> r.OnRoomUserLeave(pUserId));
    }

    @Override
    public boolean roomHandup(String pContent, OnTaskRet pListener) {
        UserInfo me = self;
        return room(pListener, r -> r.OnRoomHandup(me == null ? 0 : me.getId(), pContent));
    }

    @Override
    public boolean roomHanddown(boolean pAborted, OnTaskRet pListener) {
        UserInfo me = self;
        return room(pListener, r -> r.OnRoomHanddown(me == null ? 0 : me.getId()));
    }

    @Override
    public boolean roomRollcallAck(OnTaskRet pListener) {
        UserInfo me = self;
        return room(pListener, r -> r.OnRoomRollcallAck(me == null ? 0 : me.getId()));
    }

    @Override
    public boolean roomRename(long pUserId, String pNewName, String origName, OnTaskRet pListener) {
        UserInfo u = user(pUserId);
        if (u == null) {
            return ack(pListener);
        }
        final UserInfo updated = copy(u);
        updated.setName(pNewName);
        keep(updated);
        return room(pListener, r -> r.OnRoomUserUpdate(updated, IRTEvent.IRoomEvent.UserUpdateFlag.UF_ALL));
    }

    @Override
    public IDCInfo[] roomIDCGetList() {
        synchronized (idcs) {
            return idcs.toArray(new IDCInfo[0]);
        }
    }

    @Override
    public String roomIDCGetCurrent() {
        return curIdc;
    }

    @Override
    public boolean roomIDCSetCurrent(String pIPAddr, OnTaskRet pListener) {
        curIdc = pIPAddr;
        return ack(pListener);
    }

    @Override
    public boolean roomNotifyBroadcastMsg(String pRichTextMsg, boolean pSendSms, OnTaskRet pListener) {
        return room(pListener, r -> r.OnRoomBroadcastMsg(pRichTextMsg));
    }

    private boolean chat(OnTaskRet cb, IRTEvent.CHAT_TYPE type, String content, long recvUser) {
        UserInfo me = self;
        return answer(cb, 0, () -> {
            IRTEvent.IChatEvent c = chatEvent;
            if (c != null && me != null) {
                c.onChatMessage(me.getId(), type.ordinal(), content, (int) recvUser, me.getName(),
                        String.valueOf(me.getRole()), UUID.randomUUID().toString());
            }
        });
    }

    @Override
    public boolean chatWithPersion(String pContent, String pPrivateRole, long pRecvUser, String pPrivateUser, OnTaskRet pListener) {
        return chat(pListener, IRTEvent.CHAT_TYPE.CHAT_TYPE_PRIVATE, pContent, pRecvUser);
    }

    @Override
    public boolean chatWithPanelist(String pContent, String pPrivateRole, String pPrivateUser, OnTaskRet pListener) {
        return chat(pListener, IRTEvent.CHAT_TYPE.CHAT_TYPE_PANELIST, pContent, 0);
    }

    @Override
    public boolean chatWithPublic(String content, String pRole, String pUser, OnTaskRet pListener) {
        return chat(pListener, IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST, content, 0);
    }

    @Override
    public boolean chatEnable(long pUserId, boolean pEnable, OnTaskRet pListener) {
        UserInfo u = user(pUserId);
        if (u == null) {
            return ack(pListener);
        }
        final UserInfo updated = copy(u);
        updated.setChatMute(!pEnable);
        final boolean isSelf = keep(updated);
        return room(pListener, r -> {
            r.OnRoomUserUpdate(updated, IRTEvent.IRoomEvent.UserUpdateFlag.UF_PRI);
            if (isSelf && chatEvent != null) {
                chatEvent.OnChatMyselfEnable(pEnable);
            }
        });
    }

    @Override
    public boolean audioOpenMic(OnTaskRet pListener) {
        return answer(pListener, 0, () -> { if (audioEvent != null) audioEvent.onAudioMicOpened(); });
    }

    @Override
    public boolean audioCloseMic(OnTaskRet pListener) {
        return answer(pListener, 0, () -> { if (audioEvent != null) audioEvent.onAudioMicClosed(); });
    }

    @Override
    public boolean audioOpenSpeaker(OnTaskRet pListener) {
        return answer(pListener, 0, () -> { if (audioEvent != null) audioEvent.onAudioSpeakerOpened(); });
    }

    @Override
    public boolean audioCloseSpeaker(OnTaskRet pListener) {
        return answer(pListener, 0, () -> { if (audioEvent != null) audioEvent.onAudioSpeakerClosed(); });
    }

    @Override
    public boolean videoOpenCamera(OnTaskRet pListener) {
        return answer(pListener, 0, () -> {
            IRTEvent.IVideoEvent v = videoEvent;
            IRTEvent.IRoomEvent r = roomEvent;
            UserInfo me = self;
            if (v == null || r == null || me == null) {
                return;
            }
            // the engine asks the app to capture at the size the app has saved
            if (v.startCaptureVideo(me.getId(), v.getDeviceName(0), r.OnSettingQuery("save.video.width", 0),
                    r.OnSettingQuery("save.video.height", 0), r.OnSettingQuery("save.video.fps", 0))) {
                v.onVideoCameraOpened();
            }
        });
    }

    @Override
    public boolean videoCloseCamera(OnTaskRet pListener) {
        return answer(pListener, 0, () -> {
            IRTEvent.IVideoEvent v = videoEvent;
            if (v != null) {
                v.stopCaptureVideo();
                v.onVideoCameraClosed();
            }
        });
    }

    @Override
    public boolean videoActive(long pUserId, boolean enable, OnTaskRet pListener) {
        UserInfo u = user(pUserId);
        return answer(pListener, 0, () -> {
            if (videoEvent != null && u != null) {
                videoEvent.onVideoActived(u, enable);
            }
        });
    }

    @Override
    public boolean asEnd(OnTaskRet pListener) {
        return answer(pListener, 0, () -> {
            long sink = asSink;
            asSink = 0;
            asOwnShare = false;
            if (asEvent != null) {
                if (sink != 0) {
                    asEvent.onAsPushModeEnd(sink);
                }
                asEvent.onAsEnd();
            }
        });
    }

    /** This client shares its screen: the server announces it with the sharer's id. */
    @Override
    public boolean asBegin(boolean pIsDoubleByte, OnTaskRet cb) {
        UserInfo me = self;
        return answer(cb, 0, () -> {
            asOwnShare = me != null;
            if (asEvent != null && me != null) asEvent.onAsBegin(me.getId());
        });
    }

    /** Push mode opens a sink for this client's running share (its handle goes to onAsPushModeBegin) or closes it. */
    @Override
    public boolean asPushModeEnable(boolean enable, OnTaskRet cb) {
        return answer(cb, 0, () -> {
            long sink = asSink;
            if (enable && sink == 0 && asOwnShare) {
                asSink = ++lastSink;
                if (asEvent != null) asEvent.onAsPushModeBegin(asSink);
            } else if (!enable && sink != 0) {
                asSink = 0;
                if (asEvent != null) asEvent.onAsPushModeEnd(sink);
            }
        });
    }

    /** Keeps a frame pushed to the open sink ; refused for any other handle. */
    @Override
    public boolean asPushModeData(byte[] pData, int pFormat, int pWidth, int pHeight, int pFps, long pSinkHandle, OnTaskRet cb) {
        boolean ok = pSinkHandle != 0 && pSinkHandle == asSink;
        if (ok) {
            asFrames.add(pData.clone());
        }
        return answer(cb, ok, 0, null);
    }

    /** The frames this client has pushed while sharing its screen, oldest first. */
    public List<byte[]> getAsFrames() {
        return new ArrayList<>(asFrames);
    }

    @Override
    public boolean qaAddQuestion(String question, OnTaskRet pListener) {
        UserInfo me = self;
        return answer(pListener, 0, () -> {
            if (qaEvent != null && me != null) {
                QaQuestion q = new QaQuestion();
                q.setStrQuestionId(UUID.randomUUID().toString());
                q.setStrQuestionContent(question);
                q.setLlQuestionOwnerId(me.getId());
                q.setStrQuestionOwnerName(me.getName());
                q.setDwQuestionTime(System.currentTimeMillis() / 1000);
                qaEvent.OnQaQuestion(q, IRTEvent.IQAState.QA_STATE_QUESTION);
            }
        });
    }

    @Override
    public boolean voteSubmit(VoteGroup submitVote, OnTaskRet pListener) {
        UserInfo me = self;
        return answer(pListener, 0, () -> {
            if (voteEvent != null && me != null) {
                voteEvent.OnVoteSubmit(submitVote, me.getId());
            }
        });
    }

    @Override
    public boolean cardSubmit(int[] pBitSetArray, OnTaskRet pListener) {
        UserInfo me = self;
        return answer(pListener, 0, () -> {
            if (voteEvent != null && me != null) {
                voteEvent.onCardSubmit(me.getId(), pBitSetArray);
            }
        });
    }

    @Override
    public boolean tipQueryTotalAmount(OnTaskRet pListener) {
        return answer(pListener, 0, () -> {
            if (hongbaoEvent instanceof IRTEvent.ITipInfoEvent) {
                ((IRTEvent.ITipInfoEvent) hongbaoEvent).onTipQueryTotalAmount(0, 0);
            }
        });
    }

    @Override
    public boolean tipQueryTopList(int topN, OnTaskRet pListener) {
        return answer(pListener, 0, () -> {
            if (hongbaoEvent instanceof IRTEvent.ITipInfoEvent) {
                ((IRTEvent.ITipInfoEvent) hongbaoEvent).onTipQueryTopList(0, new TipInfo[0]);
            }
        });
    }

    @Override
    public boolean sendPraise(String praiseId, long j3rdCode, String nickName, String name, OnTaskRet pListener) {
        return answer(pListener, 0, () -> {
            if (medalPraiseEvent != null) {
                medalPraiseEvent.onSendPraise(0, praiseId, new PraiseUserInfo());
            }
        });
    }

    @Override
    public UserInfo getUserInfoByID(long id) {
        return roster.get(id);
    }

    @Override
    public UserInfo getMyUserInfo() {
        return self;
    }

    @Override
    public boolean netChangeEx(OnTaskRet pListener) {
        return ack(pListener);
    }

    // Requests that change nothing this client is told back: acknowledged.
    @Override public boolean roomLock(boolean pLock, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomOpenUserAudio(long pUserId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomCloseUserAudio(long pUserId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomOpenUserVideo(long pUserId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomCloseUserVideo(long pUserId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomSetUserTopmost(long pUserId, boolean pTopmost, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomUpgradeUserClient(long pUserId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomInvateUserAudio(long pUserId, boolean pEnable, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomRollcall(int pTimeout, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomSaveRollcallResult(OnTaskRet cb) { return ack(cb); }
    @Override public int roomDetectToken() { return IToken.TOKEN_NONE; }
    @Override public int roomGetToken() { return IToken.TOKEN_NONE; }
    @Override public boolean roomReleaseToken(OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomGrantHost(long pUserId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomGrantPresentor(long pUserId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomSetWebLayout(int pLayout, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomSetFakeUserBaseQuantity(int pBaseQuantity, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomGetFakeUserBaseQuantity(OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomPushUserQuantity2Web(boolean pPush, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomPushUserList2Web(boolean pPush, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomCallPhone(String pPhoneNumber, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomCancelCalling(String pPhoneNumber, OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomStartLessonTimer(OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomGetLessonTime(OnTaskRet cb) { return ack(cb); }
    @Override public boolean pauseLessonTimer(OnTaskRet cb) { return ack(cb); }
    @Override public boolean resumeLessonTimer(OnTaskRet cb) { return ack(cb); }
    @Override public boolean isLessonTimerPaused(OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomGetSvrTime(OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomClassAlarm(OnTaskRet cb) { return ack(cb); }
    @Override public boolean roomInvateUserVideo(long pUserId, boolean pEnable, OnTaskRet cb) { return ack(cb); }
    @Override public boolean docOpen(String pDocPath, int pOptFlag, AbsTaskRet cb) { return ack(cb); }
    @Override public boolean docOpenSvr(String docPath, AbsTaskRet cb) { return ack(cb); }
    @Override public boolean docRemoteOpen(String pDocPath, String pUrlPath, OnTaskRet cb) { return ack(cb); }
    @Override public boolean docNewWhiteboard(String pName, boolean pSaveTag, OnTaskRet cb) { return ack(cb); }
    @Override public boolean docClose(int pDocId, boolean pSave, OnTaskRet cb) { return ack(cb); }
    @Override public boolean docGotoPage(int pDocId, int pPageIndex, boolean pIsTrace, OnTaskRet cb) { return ack(cb); }
    @Override public boolean docGotoAnimation(int pDocId, int pPageIndex, int pStepIndex, boolean pIsTrace, OnTaskRet cb) { return ack(cb); }
    @Override public boolean docSaveToServer(int pDocId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean docAddAnnotation(int pDocId, int pPageIndex, AbsAnno pAnno, OnTaskRet cb) { return ack(cb); }
    @Override public boolean docRemoveAllAnnotation(int pDocId, int pPageIndex, OnTaskRet cb) { return ack(cb); }
    @Override public boolean docRemoveAnnotation(int pDocId, int pPageIndex, AbsAnno pAnno, OnTaskRet cb) { return ack(cb); }
    @Override public boolean docTranslateBegin(int pDocId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean docTranslataData(int pDocId, int pPageIndex, int pPageCount, int pPageType, int pStepCount, String pUrlPath,
                                              String pScripts, String pInternetUrlPath, String pExtractUrl, byte[] pData, OnTaskRet cb) { return ack(cb); }
    @Override public boolean docTranslateEnd(int pDocId, boolean pWebUrl, OnTaskRet cb) { return ack(cb); }
    @Override public PduDoc docGetCurrentDoc() { return null; }
    @Override public boolean docRename(int docId, String name, OnTaskRet cb) { return ack(cb); }
    @Override public boolean chatSendCensorMsg(long pUserId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean chatSendCensorMsg(String pMsg, OnTaskRet cb) { return ack(cb); }
    @Override public boolean audioSetMicVolume(byte pVolume) { return true; }
    @Override public boolean audioSetSpeakerVolume(byte pVolume) { return true; }
    @Override public boolean audioMuteMic(boolean pEnable, OnTaskRet cb) { return ack(cb); }
    @Override public boolean audioSetVadFlag(boolean pValue, OnTaskRet cb) { return ack(cb); }
    @Override public boolean audioGetVadFlag(OnTaskRet cb) { return ack(cb); }
    @Override public boolean lodStart(String pLODId, int pLODType, int pPlayFlag, OnTaskRet cb) { return ack(cb); }
    @Override public boolean lodSkip(String pResourceId, int pPlaySetting, OnTaskRet cb) { return ack(cb); }
    @Override public boolean lodStop(String pResourceId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean lodPause(String pResourceId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean lodAdd(String pName, String pAbsUrl, OnTaskRet cb) { return ack(cb); }
    @Override public boolean lodRemove(String pResourceId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean voteAdd(VoteGroup pVote, OnTaskRet cb) { return ack(cb); }
    @Override public boolean voteDel(String pVoteId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean votePublish(String pVoteId, boolean pIsAnn, OnTaskRet cb) { return ack(cb); }
    @Override public boolean votePublishResult(String pVoteId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean voteDeadline(String pVoteId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean voteAddThirdUrl(String pUrl, OnTaskRet cb) { return ack(cb); }
    @Override public VoteGroup voteQuary(String pVoteId) { return null; }
    @Override public boolean voteImport(String pRemoteUrl) { return true; }
    @Override public boolean voteExport(String pFilePath) { return true; }
    @Override public boolean cardPublish(int pCardId, int[] pBitSetArray, String[] pResult, int pTime, OnTaskRet cb) { return ack(cb); }
    @Override public boolean cardPublishResult(int[] pBitSetArray, OnTaskRet cb) { return ack(cb); }
    @Override public boolean cardEnd(OnTaskRet cb) { return ack(cb); }
    @Override public boolean vieToAnswerFirstStart(int pAnswerTime, int no, OnTaskRet cb) { return ack(cb); }
    @Override public boolean vieToAnswerFirstEnd(OnTaskRet cb) { return ack(cb); }
    @Override public boolean vieToAnswerFirstSubmit(OnTaskRet cb) { return ack(cb); }
    @Override public boolean videoDisplayVideo(long pUserId, OnTaskRet cb) {
        UserInfo u = user(pUserId);
        return answer(cb, 0, () -> { if (videoEvent != null && u != null) videoEvent.onVideoDisplay(u); });
    }
    @Override public boolean videoUndisplayVideo(long pUserId, OnTaskRet cb) {
        return answer(cb, 0, () -> { if (videoEvent != null) videoEvent.onVideoUndisplay(pUserId); });
    }
    @Override public boolean videoSetSyncDisplay(boolean pEnable, OnTaskRet cb) { return ack(cb); }
    @Override public boolean videoSwitchRate(int pRate, OnTaskRet cb) {
        videoRate = pRate;
        return answer(cb, pRate, null);
    }

    /** The stream quality this viewer asked for last (videoSwitchRate). */
    public int getVideoRate() {
        return videoRate;
    }
    @Override public boolean videoSetParam(long pUserId, int pFormat, int pWidth, int pHeight, int pFPS, OnTaskRet cb) { return ack(cb); }
    @Override public boolean videoGetParam(long pUserId, VideoParam pVideoParam, OnTaskRet cb) { return ack(cb); }
    @Override public boolean ftDownloadFile(int fileid, String pDownloadTo, OnTaskRet cb) { return ack(cb); }
    @Override public boolean ftUploadFile(String pHttpAddress, OnTaskRet cb) { return ack(cb); }
    @Override public boolean ftCancelDownload(int nFileID, OnTaskRet cb) { return ack(cb); }
    @Override public boolean ftCancelUpload(int nFileID, OnTaskRet cb) { return ack(cb); }
    @Override public boolean ftRemoveFile(int nFileID, OnTaskRet cb) { return ack(cb); }
    @Override public boolean asForceKey() { return true; }
    @Override public boolean qaDeleteQuestion(String id, OnTaskRet cb) { return ack(cb); }
    @Override public boolean qaAddSameQuestion(String id, OnTaskRet cb) { return ack(cb); }
    @Override public boolean qaVoiceReplyBegin(String id, OnTaskRet cb) { return ack(cb); }
    @Override public boolean qaVoiceReplyEnd(String id, OnTaskRet cb) { return ack(cb); }
    @Override public boolean qaAddAnswer(String qaid, String answer, OnTaskRet cb) { return ack(cb); }
    @Override public boolean qaPublish(String qaid, boolean isPublish, OnTaskRet cb) { return ack(cb); }
    @Override public boolean qaPush2Panelist(String qaid, OnTaskRet cb) { return ack(cb); }
    @Override public boolean qaAssign2Panelist(String qaid, long userId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean qaSetReplyByVoice(String qaid, boolean isEntirely, OnTaskRet cb) { return ack(cb); }
    @Override public boolean qaNowReplyingByVoice(String qaid, boolean bEnable, OnTaskRet cb) { return ack(cb); }
    @Override public boolean qaNowReplyingByText(String qaid, int anonymous, OnTaskRet cb) { return ack(cb); }
    @Override public boolean qaSetState(boolean isOpenQa, boolean isCanSpeed, boolean isShowSpeedName, OnTaskRet cb) { return ack(cb); }
    @Override public boolean lotteryBegin(OnTaskRet cb) { return ack(cb); }
    @Override public boolean lotteryEnd(String lotteryId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean lotteryCancel(OnTaskRet cb) { return ack(cb); }
    @Override public boolean initPrvgFromXml(String pXmlData) { return true; }
    @Override public void qaHistoryOff(boolean pSet) { }
    @Override public void setLogLevel(int level) { }
    @Override public boolean hongbaoCreateRandom(int nCount, int nAmount, int nType, boolean bPublic, String strTitle, OnTaskRet cb) { return ack(cb); }
    @Override public boolean hongbaoCreateForSomeBody(int nCount, int nAmount, long nUserId, String strTitle, String nickName, OnTaskRet cb) { return ack(cb); }
    @Override public boolean hongbaoGrab(String hbPwd, OnTaskRet cb) { return ack(cb); }
    @Override public boolean hongbaoQueryGrabList(String hbPwd, OnTaskRet cb) { return ack(cb); }
    @Override public boolean hongbaoQueryList(OnTaskRet cb) { return ack(cb); }
    @Override public boolean hongbaoQuerySelfGrabList(OnTaskRet cb) { return ack(cb); }
    @Override public boolean hongbaoQueryBalance(OnTaskRet cb) { return ack(cb); }
    @Override public boolean setPraiseInfo(String praiseId, int praiseCount, OnTaskRet cb) { return ack(cb); }
    @Override public boolean getPraiseInfo(String praiseId, long j3rdCode, OnTaskRet cb) { return ack(cb); }
    @Override public boolean getPraiseTotal(String praiseId, OnTaskRet cb) { return ack(cb); }
    @Override public boolean getPraiseRecvList(String praiseId, int userBound, OnTaskRet cb) { return ack(cb); }
    @Override public void setVideoHardwareDecode(boolean able) { }
    @Override public void setAsHardwareDecode(boolean able) { }
    @Override public void setAllowLodWithMic() { }
}
