/*
 * Acts as the single room controller for a native live-class routine: it sets up the routine,
 * creates the feature modules (chat, audio, video, documents, voting, app sharing and others) on
 * demand and forwards every room event from the routine to one application-supplied IRoomCallBack.
 * Setup runs in a fixed order: one of the three init methods validates the callback and context,
 * then createRoutine starts a single-thread executor and registers this object as the room event
 * sink, and then the chosen init variant runs. OnInit later attaches all modules to the routine
 * and reports the result. Joining finishes in onSelfJoin, which either OnRoomJoin or the posted
 * OnRoomUserJoin can reach. Leaving is guarded by a 15 second exit timer, and release(OnTaskRet)
 * undoes the setup and shuts the executor down once the routine has released.
 */
package com.gensee.room;

import android.content.Context;

import com.gensee.as.AsEventImpl;
import com.gensee.audio.AudioEventImpl;
import com.gensee.callback.IAsCallBack;
import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IFtCallBack;
import com.gensee.callback.IHongbaoCallBack;
import com.gensee.callback.ILodCallBack;
import com.gensee.callback.IMedalPraiseCallback;
import com.gensee.callback.IQACallback;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.ITipInfoCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.callback.IVoteCallBack;
import com.gensee.common.GenseeConfig;
import com.gensee.common.RTSharedPref;
import com.gensee.doc.DocEventImpl;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.LoginResEntity;
import com.gensee.ft.FtEventImpl;
import com.gensee.hongbao.HongbaoEventImpl;
import com.gensee.lod.LodEventImpl;
import com.gensee.media.BlueToother;
import com.gensee.net.LiveInfoReq;
import com.gensee.net.NetChange;
import com.gensee.net.OnNetChangeListener;
import com.gensee.praise.MedalPraiseEventImpl;
import com.gensee.qa.QaEventImpl;
import com.gensee.routine.ChatEventImpl;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.IRoutine;
import com.gensee.routine.Routine;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.FileUtil;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.upload.LogProperty;
import com.gensee.video.VideoEventImpl;
import com.gensee.vote.VoteEventImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the room event interface so the routine calls back into this object, and the network
 * change listener so connectivity changes can be passed on to the routine through netChangeEx.
 */
public class RTRoom extends AbsModule implements IRTEvent.IRoomEvent,
        OnNetChangeListener {
    private static final String TAG = "RTRoom";

    /**
     * Created once in the constructor and never replaced; every room request and every module
     * registration goes through this instance.
     */
    private IRoutine routine;//实际业务流程控制
    /**
     * The module fields below start null and are filled by their get*Event methods. The chat,
     * audio, video, doc, vote, as, lod and qa modules also receive setRoomFunc(this) when created;
     * the hongbao, medal-praise and ft modules are created without it.
     */
    private IRTEvent.IChatEvent chatEvent;//互动
    private IRTEvent.IAudioEvent audioEvent;//音频
    private IRTEvent.IVideoEvent videoEvent;//视频
    private IRTEvent.IDocEvent docEvent;//文档
    private IRTEvent.IVoteEvent voteEvent;//投票
    private IRTEvent.IAsEvent asEvent;//应用共享
    private IRTEvent.ILodEvent lodEvent;
    private IRTEvent.IQaEvent qaEvent;//问答
    private IRTEvent.IHongbaoEvent hongbaoEvent;//打赏红包
    private IRTEvent.IFtEvent ftEvent;
    private IRTEvent.IMedalPraiseEvent mPraiseEvent;//勋章点赞

    /**
     * Set true only inside onSelfJoin. It is cleared by OnRoomLeave, OnRoomReconnecting and
     * release(OnTaskRet), and leave() reads it to decide whether the routine must be asked to
     * leave at all.
     */
    private boolean isJoinOK = false;
    /**
     * Marks a live info request still waiting for the preview URL. getLiveInfo sets it when no URL
     * is stored yet, and the String OnSettingSet for "url.for.preview.of.webplayer" sends the
     * request once the URL arrives.
     */
    private boolean isGetLiveInfo = false;

    /**
     * Written only from the "class.mode" room data and by cleanData, so setFreeMode never changes
     * it directly.
     */
    private AtomicBoolean isFreeMode = new AtomicBoolean(false);//课堂模式
    /**
     * Zero means not joined. It is set from OnRoomJoin on JR_OK and reset by cleanData, and
     * setFreeMode, setChatMode, updateName and leave all check it before acting.
     */
    private long userId;//rt sdk id 的内容对应着 userInfo中的userId

    public long getUserId() {
        return userId;
    }

    /**
     * Runs the task on the single executor thread, in submission order, so the user join, update
     * and leave handlers cannot overtake one another. Before createRoutine succeeds, or after
     * release has shut the executor down, the task is dropped with only a warning.
     */
    @Override
    public void postPool(Runnable runnable) {
        // Reads the field once, so a release that nulls mExService between the check and submit
        // cannot cause a null dereference here.
        ExecutorService s = mExService;
        if (s != null && !s.isShutdown()) {
            s.submit(runnable);
        } else {
            GenseeLog.w(TAG, "postPool s is null or shutdwn already!");
        }
    }

    /**
     * Created by initExecutor after the routine is created successfully. release(OnTaskRet) nulls
     * it and shuts it down.
     */
    private ExecutorService mExService;//用于异步回调上面

    /**
     * Private, so getIns is the only way to get an instance.
     */
    private RTRoom() {
        routine = new Routine();

    }

    /**
     * Starts at 1, follows "chat.mode" room data, and is reset to 0 by cleanData.
     */
    private int nChatMode = 1;//聊天模式

    /**
     * Creates the chat module on first use and links it back to this room. Later calls return the
     * same object, even after release, because no code here clears the module fields.
     */
    public IRTEvent.IChatEvent getChatEvent() {
        if (chatEvent == null) {
            chatEvent = new ChatEventImpl();
            ((AbsModule) chatEvent).setRoomFunc(this);
        }
        return chatEvent;
    }

    public IRTEvent.IAudioEvent getAudioEvent() {
        if (audioEvent == null) {
            audioEvent = new AudioEventImpl();
            ((AbsModule) audioEvent).setRoomFunc(this);
        }
        return audioEvent;
    }

    public IRTEvent.IVideoEvent getVideoEvent() {
        if (videoEvent == null) {
            videoEvent = new VideoEventImpl();
            ((AbsModule) videoEvent).setRoomFunc(this);
        }
        return videoEvent;
    }

    public IRTEvent.IDocEvent getDocEvent() {
        if (docEvent == null) {
            docEvent = new DocEventImpl();
            ((AbsModule) docEvent).setRoomFunc(this);
        }
        return docEvent;
    }

    public IRTEvent.IVoteEvent getVoteEvent() {
        if (null == voteEvent) {
            voteEvent = new VoteEventImpl();
            ((AbsModule) voteEvent).setRoomFunc(this);
        }
        return voteEvent;
    }

    public IRTEvent.IAsEvent getAsEvent() {
        if (null == asEvent) {
            asEvent = new AsEventImpl();
            ((AbsModule) asEvent).setRoomFunc(this);
        }
        return asEvent;
    }

    public IRTEvent.ILodEvent getLodEvent() {
        if (lodEvent == null) {
            lodEvent = new LodEventImpl();
            ((AbsModule) lodEvent).setRoomFunc(this);
        }
        return lodEvent;
    }

    public IRTEvent.IQaEvent getQaEvent() {
        if (qaEvent == null) {
            qaEvent = new QaEventImpl();
            ((AbsModule) qaEvent).setRoomFunc(this);
        }
        return qaEvent;
    }

    /**
     * Unlike the modules above, this one is not given setRoomFunc. It also receives the tip info
     * callback.
     */
    public IRTEvent.IHongbaoEvent getHongbaoEvent() {
        if (hongbaoEvent == null) {
            hongbaoEvent = new HongbaoEventImpl();
        }

        return hongbaoEvent;
    }

    /**
     * Private; used only by OnInit and setMedalPraiseCallback.
     */
    private IRTEvent.IMedalPraiseEvent getMPraiseEvent() {
        if (mPraiseEvent == null) {
            mPraiseEvent = new MedalPraiseEventImpl();

        }
        return mPraiseEvent;
    }

    /**
     * Private; used only by OnInit and setFtCallback.
     */
    private IRTEvent.IFtEvent getFtEvent() {
        if (ftEvent == null) {
            ftEvent = new FtEventImpl();

        }
        return ftEvent;
    }


    /**
     * Volatile so the double-checked lock in getIns publishes a fully constructed instance to
     * other threads.
     */
    private static volatile RTRoom ins = null;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check inside the lock stops two racing threads from both constructing one.
     */
    public static RTRoom getIns() {
        if (ins == null) {
            synchronized (RTRoom.class) {
                if (ins == null) {
                    ins = new RTRoom();
                }
            }
        }
        return ins;
    }

    /**
     * 设置音频回调接口
     *
     * @param audioCallBack 音频回调接口
     */
    public void setAudioCallBack(IAudioCallBack audioCallBack) {
        ((AudioEventImpl) getAudioEvent()).setAudioCallBack(audioCallBack);
    }


    /**
     * 设置聊天回调接口
     *
     * @param chatCallBack 聊天回调接口
     */
    public void setChatCallBack(IChatCallBack chatCallBack) {
        ((ChatEventImpl) getChatEvent()).setChatCallBack(chatCallBack);
    }

    /**
     * Each callback setter creates its module if needed, so callbacks can be set before or after
     * init. The casts rely on the get*Event methods returning these concrete classes.
     */
    public void setVoteCallBack(IVoteCallBack voteCallBack) {
        ((VoteEventImpl) getVoteEvent()).setVoteCallBack(voteCallBack);
    }

    public void setAsCallBack(IAsCallBack asCallBack) {
        ((AsEventImpl) getAsEvent()).setAsCallBack(asCallBack);
    }

    public void setVideoCallBack(IVideoCallBack videoCallBack) {
        ((VideoEventImpl) getVideoEvent()).setVideoCallBack(videoCallBack);
    }

    public void setLodCallBack(ILodCallBack callBack) {
        ((LodEventImpl) getLodEvent()).setLodCallBack(callBack);
    }

    public void setQACallback(IQACallback callback) {
        ((QaEventImpl) getQaEvent()).setQaCallBack(callback);
    }

    public void setHongbaoCallback(IHongbaoCallBack callback) {
        ((HongbaoEventImpl) getHongbaoEvent()).setHongbaoCallBack(callback);
    }

    /**
     * Tip info is handled by the hongbao module, the same one that takes the hongbao callback.
     */
    public void setTipInfoCallback(ITipInfoCallBack tipInfoBack) {
        ((HongbaoEventImpl) getHongbaoEvent()).setOnTipInfoCallBack(tipInfoBack);
    }

    public void setMedalPraiseCallback(IMedalPraiseCallback callback) {
        ((MedalPraiseEventImpl) getMPraiseEvent()).setMPraiseCallBack(callback);
    }

    public void setFtCallback(IFtCallBack callback) {
        ((FtEventImpl) getFtEvent()).setFtCallback(callback);
    }

    /**
     * 返回应用共享是否在播放
     *
     * @return
     */
    public boolean isAsPlaying() {
        // Creates the app sharing module if it does not exist yet, so this works even before init.
        return getAsEvent().isAsPlaying();
    }

    /**
     * 是否是小班课模式
     *
     * @return rue 标识小班课模式，false 标识 大班课模式
     */
    public boolean isPrivateClass() {
        // Reads the stored int "training.class.type": a stored 1 gives true, and any other value,
        // or a missing key read as the default 0, gives false.
        return RTSharedPref.getIns().getInt("training.class.type",
                0) == 1;
    }

    public boolean isFreeMode() {
        return isFreeMode.get();
    }

    /**
     * Does nothing when not joined (userId 0), when the requested mode equals the current one, or
     * when the local user is neither host nor panelist. Otherwise it only sends "class.mode" as 1
     * or 0 to the room; the local flag changes when OnRoomData reports the key back.
     */
    public void setFreeMode(boolean isFreeMode) {
        if (userId == 0 || isFreeMode == isFreeMode()) {
            return;
        }
        UserInfo self = UserManager.getIns().getMyUserInfo();
        if (self == null || !(self.isHost() || self.IsPanelist())) {
            return;
        }
        routine.roomSetData("class.mode", isFreeMode ? 1L : 0L, null);
    }

    public int getChatMode() {
        return nChatMode;
    }

    @Override
    public IRoutine getRoutine() {
        return routine;
    }

    /**
     * 根据对应的参数初始化整个云课堂sdk
     *
     * @param logFileName  日志文件名称
     * @param launchCode   令牌
     * @param roomCallBack room 回调信息
     * @return
     */
    public boolean initRt(String logFileName, final String launchCode,
                          final IRoomCallBack roomCallBack) {
        // Stores the callback and prepares context-dependent services first. On false the callback
        // has already been told onInit(false), unless the callback itself was null.
        if (!checkCallbackAndLib(roomCallBack)) {
            return false;
        }
        // Saved so that getInfo can read it later; the preferences were initialised inside
        // checkCallbackAndLib, so this write must come after that check.
        RTSharedPref.getIns().putString("launch_code", launchCode);
        Runnable initFun = new Runnable() {
            @Override
            public void run() {
                // Runs only from createRoutine's success callback. A failed start is reported
                // through initTaskRet, and a completed init is reported through OnInit.
                routine.init(launchCode, initTaskRet);
            }
        };
        return createRoutine(logFileName, initFun);
    }

    /**
     * Creates the executor only once; it stays in use across repeated successful routine creations
     * until release(OnTaskRet) clears it.
     */
    private void initExecutor() {
        if (mExService == null) {
            mExService = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Same flow as initRt, but passes the ini string to initWithParam and stores no launch code,
     * so getInfo later reads an empty one.
     */
    public boolean initRTRoom(String logFileName, final String ini, IRoomCallBack roomCallBack) {
        if (!checkCallbackAndLib(roomCallBack)) {
            return false;
        }
        Runnable initFun = new Runnable() {
            @Override
            public void run() {
                routine.initWithParam(ini, initTaskRet);
            }
        };
        return createRoutine(logFileName, initFun);
    }

    /**
     * The boolean result only says whether creation was started. In the success callback the
     * executor is created before setRoomEvent, so user events that arrive early can be posted
     * rather than dropped, and the room event is registered before initFun, so the init result
     * reaches this object. On failure the application gets onInit(false).
     */
    private boolean createRoutine(String logFileName,
                                  final Runnable initFun) {
        return routine.createRTRoutine(logFileName, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean ret, int id, String desc) {
                if (ret) {
                    initExecutor();
                    routine.setRoomEvent(RTRoom.this);
                    initFun.run();
                } else {
                    if (null != roomCallBack) {
                        roomCallBack.onInit(false);
                    }

                }
            }
        });
    }

    /**
     * Passes an empty log file name to createRoutine. The userId parameter goes to the routine
     * only; the field of that name is set later from OnRoomJoin.
     */
    public boolean initWithWebApi(final String webApi, final long siteId,
                                  final String liveId, final long userId, final IRoomCallBack roomCallBack) {
        if (!checkCallbackAndLib(roomCallBack)) {
            return false;
        }
        Runnable initFun = new Runnable() {
            @Override
            public void run() {
                routine.initWithWebApi(webApi, siteId, liveId, userId, initTaskRet);
            }
        };

        return createRoutine("", initFun);
    }

    /**
     * Replaced on every init call, even with null, and cleared in release(OnTaskRet).
     */
    private IRoomCallBack roomCallBack;

    /**
     * 检查回调和库
     *
     * @param roomCallBack roomCb
     * @return true 表示初始化正常，false 初始化异常
     */
    private boolean checkCallbackAndLib(IRoomCallBack roomCallBack) {
        // Assigned before the null check, so a null callback also clears any earlier one.
        this.roomCallBack = roomCallBack;
        if (roomCallBack == null) {
            GenseeLog.w(TAG, "checkCallbackAndLib roomCallBack is null");
            return false;
        }
        // If the native libraries fail to load, the callback is told onInit(false) at once and no
        // routine is created.
        if (!Routine.loadLibrarys()) {
            GenseeLog.w(TAG, "checkCallbackAndLib lib not loaded");
            roomCallBack.onInit(false);
            return false;
        }

        // The context drives network watching, preferences, the document page cache and audio, so
        // init stops here without it.
        Context context = roomCallBack.onGetContext();
        if (context == null) {
            roomCallBack.onInit(false);
            GenseeLog.w(TAG, "checkCallbackAndLib onGetContext is null");
            return false;
        }
        // Registers for connectivity changes; release(OnTaskRet) removes this listener again.
        NetChange.getIns().setUp(context);
        NetChange.getIns().addOnNetChangeListener(this);
        RTSharedPref.initPref(context);
        //初始化文档本地缓存目录
        DocEventImpl.initPageCachDir(context);
        ((AudioEventImpl) getAudioEvent()).setContext(context);
        return true;
    }

    /**
     * Failure can be reported in two ways: routine.join returning false (JR_ERROR is sent and
     * false returned), or a later asynchronous result of false (JR_ERROR is sent, then the result
     * is forwarded to taskRet). A successful join is reported through OnRoomJoin, not here.
     */
    public boolean join(final OnTaskRet taskRet) {
        if (routine.join(new OnTaskRet() {
            @Override
            public void onTaskRet(boolean ret, int id, String desc) {
                if (!ret && roomCallBack != null) {//加入调用失败的话需要回调出去
                    roomCallBack.onRoomJoin(JoinResult.JR_ERROR, null, false);
                }
                if (null != taskRet) {
                    taskRet.onTaskRet(ret, id, desc);
                }
            }
        })) {
            return true;
        }
        if (null != roomCallBack) {
            roomCallBack.onRoomJoin(JoinResult.JR_ERROR, null, false);
        }
        return false;
    }

    /**
     * 主动离开直播间，该接口是异步接口
     *
     * @param isClose  true 表示离开时关闭直播间，false 表示只是退出直播间
     * @param taskRet  本次离开动作结果
     * @return
     */
    public boolean leave(boolean isClose, final OnTaskRet taskRet) {
        // Cancels any timer still running from an earlier leave, because startExitTimer replaces
        // the field without cancelling the old timer.
        cancelTimer();
        GenseeLog.d(TAG,
                "leave isClose = " + isClose + " isJoinOk = " + isJoinOK
                        + " userId = " + userId);

        // When not joined, the leave is reported at once as normal and true is returned. taskRet
        // is then called with (false, 1, "leave") only when there is no room callback.
        if (!isJoinOK || userId == 0) {
            if (null != roomCallBack) {
                roomCallBack.onRoomLeave(LeaveReason.LR_NORMAL);
            } else {
                if (null != taskRet) {
                    taskRet.onTaskRet(false, 1, "leave");
                }
            }
            return true;
        }

        if (routine != null) {
            // If the routine never reports the leave, the timer calls OnRoomLeave after 15
            // seconds, so the application still gets a leave and the state is cleared.
            startExitTimer();

            // Only a host can close the room; for anyone else the request becomes a plain leave.
            isClose = UserManager.getIns().isHost() && isClose;
            ((AsEventImpl) getAsEvent()).leave();
            return routine.leave(isClose, new OnTaskRet() {
                @Override
                public void onTaskRet(boolean ret, int id, String desc) {
                    GenseeLog.d(TAG, "leave OnTaskRet ret = " + ret + " id = "
                            + id);
                    if (!ret) {
                        // The leave is reported here, so the exit timer must not report it again.
                        cancelTimer();
                        if (null != roomCallBack) {
                            roomCallBack.onRoomLeave(LeaveReason.LR_NORMAL);
                        }

                    }
                    if (null != taskRet) {
                        taskRet.onTaskRet(ret, id, desc);
                    }
                }
            });
        }

        return false;
    }


    // –––––––––––––––––routine所对应的回调实现–––––––––––––––––––

    @Override
    public void OnInit(boolean isOk) {
        // On success all eleven modules are created if needed and registered with the routine
        // before the application hears onInit(true). On failure only the callback is told.
        GenseeLog.d(TAG, "OnInit isOk " + isOk);

        if (isOk) {
            routine.setChatEvent(getChatEvent());
            routine.setAuidoEvent(getAudioEvent());
            routine.setVideoEvent(getVideoEvent());
            routine.setDocEvent(getDocEvent());
            routine.setVoteEvent(getVoteEvent());
            routine.setLodEvent(getLodEvent());
            routine.setAsEvent(getAsEvent());
            routine.setQaEvent(getQaEvent());
            routine.setHongbaoEvent(getHongbaoEvent());
            routine.setFtEvent(getFtEvent());
            routine.setMedalPraiseEvent(getMPraiseEvent());
        }

        if (null != roomCallBack) {
            roomCallBack.onInit(isOk);
        }

    }


    /**
     * Comes from OnRoomJoin and is passed to the application's onRoomJoin. It is cleared after the
     * self join report and by release(OnTaskRet).
     */
    private boolean svrFailover = false;

    /**
     * For JR_OK the application is not told here directly: onSelfJoin reports it when
     * routine.getMyUserInfo is non-null, and otherwise the report waits for the own user's
     * OnRoomUserJoin. Any other result is forwarded at once with no user info.
     */
    @Override
    public void OnRoomJoin(int result, long myUserId, boolean svrFailover) {
        GenseeLog.d(TAG, "OnRoomJoin result " + result + " myUserId = "
                + myUserId);
        this.svrFailover = svrFailover;
        if (JoinResult.JR_OK == result) {
            userId = myUserId;
            onSelfJoin(routine.getMyUserInfo());
            ((AbsModule) getAudioEvent()).setUserId(myUserId);

            saveLogProperty();
            // Login values are pushed through OnSettingSet so they are stored and forwarded to the
            // application the same way as settings from the routine.
            LoginResEntity e = GenseeConfig.getIns().getLoginResEntity();
            if (e != null) {
                String rewardConfig = e.getRewardConfig();
                if (rewardConfig != null) {
                    OnSettingSet("reward.range", rewardConfig);
                }
                // Sent as an int: 1 when supported, 0 otherwise.
                OnSettingSet("alipay.enable", e.isAliPaySupport() ? 1 : 0);
            }

        } else {
            if (null != roomCallBack) {
                roomCallBack.onRoomJoin(result, null, svrFailover);
            }
        }
    }

    /**
     * Sends the stored site, class and user identity to the log property store. An empty stored
     * user id gives 0; for example "1024" is parsed to 1024.
     */
    private void saveLogProperty() {
        Context context = roomCallBack.onGetContext();
        if (context != null) {
            int siteId = RTSharedPref.getIns().getInt("site.id", 0);
            String liveId = RTSharedPref.getIns().getString("training.class.id", "");
            String userId = RTSharedPref.getIns().getString("training.user.my.id", "");
            long tmpUserId = !"".equals(userId) ? Long.parseLong(userId) : 0;
            String userNickName = RTSharedPref.getIns().getString("training.user.my.name", "");

            LogProperty.getIns().setProperty(context, userNickName,
                    liveId, tmpUserId, siteId, "rtsdk");
        }
    }

    private void onSelfJoin(UserInfo info) {
        if (info == null) {
            return;
        }
        // The self join can arrive from both OnRoomJoin and OnRoomUserJoin. This flag makes sure
        // onRoomJoin(0, ...) is sent only once per join or reconnect; the two arrive on different
        // threads, so the flag is checked and set under the lock.
        synchronized (this) {
            if (isJoinOK) {
                return;
            }

            isJoinOK = true;
        }
        // Registers the local user with the user list under the id stored in OnRoomJoin.
        UserManager.getIns().userJoin(info, userId);

        if (null != roomCallBack) {
            roomCallBack.onRoomJoin(JoinResult.JR_OK, info, svrFailover);
        }
        // Reset after the report, so a later self join reports false unless OnRoomJoin sets the
        // flag again.
        svrFailover = false;
    }

    /**
     * Read and written only inside the synchronized startExitTimer and cancelTimer.
     */
    private Timer exitTimer;

    /**
     * Each call starts a new Timer and its thread; the delay is 15 * 1000 = 15000 ms.
     */
    synchronized private void startExitTimer() {
        exitTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                GenseeLog.d(TAG, "leave timer time out");
                // Goes through OnRoomLeave, so a timeout clears state and notifies the application
                // exactly as a leave reported by the routine would.
                OnRoomLeave(LeaveReason.LR_NORMAL);
            }
        };
        exitTimer.schedule(mTimerTask, 15 * 1000);
    }

    synchronized private void cancelTimer() {
        if (null != exitTimer) {
            exitTimer.cancel();
            exitTimer = null;
        }
    }

    /**
     * Cancels the exit timer first so that a leave reported by the routine is not reported a
     * second time by the timer. It then clears the join flag and room state before telling the
     * application.
     */
    @Override
    public void OnRoomLeave(int reason) {
        cancelTimer();
        GenseeLog.d(TAG, "OnRoomLeave reason " + reason + " roomCallBack = "
                + roomCallBack);
        isJoinOK = false;
        cleanData();


        onLeave(reason);
    }

    /**
     * 离开回调
     *
     * @param reason
     */
    private void onLeave(int reason) {
        if (null != roomCallBack) {
            roomCallBack.onRoomLeave(reason);
        }
    }

    /**
     * Clearing the join flag lets the next self join after reconnecting report onRoomJoin to the
     * application again.
     */
    @Override
    public void OnRoomReconnecting() {
        GenseeLog.d(TAG, "OnRoomReconnecting");
        isJoinOK = false;

        if (null != roomCallBack) {
            roomCallBack.onRoomReconnecting();
        }
        ((AsEventImpl) asEvent).onRoomReconnecting();
    }

    @Override
    public void OnRoomLock(boolean locked) {
        GenseeLog.d(TAG, "OnRoomLock locked = " + locked);
        if (null != roomCallBack) {
            roomCallBack.onRoomLock(locked);
        }
    }

    @Override
    public void OnRoomPublish(State s) {
        GenseeLog.d(TAG, "OnRoomPublish s = " + s.getValue());
        if (roomCallBack != null) {
            roomCallBack.onRoomPublish(s);
        }
    }

    @Override
    public void OnRoomRecord(State s) {
        GenseeLog.d(TAG, "OnRoomRecord s = " + s.getValue());
        if (roomCallBack != null) {
            roomCallBack.onRoomRecord(s);
        }
    }

    /**
     * "chat.mode" and "class.mode" are handled here and return before the generic onRoomData. For
     * example, class.mode 1 sets free mode, puts hands down through the routine and reports
     * onFreeMode(true). Every other key goes to the audio module with the local user id and then
     * to the application.
     */
    @Override
    public void OnRoomData(String key, long value) {
        GenseeLog.d(TAG, "OnRoomData key = " + key + " value = " + value);
        if ("chat.mode".equals(key)) {
            nChatMode = (int) value;
            if (roomCallBack != null) {
                roomCallBack.onChatMode(nChatMode);
            }
            return;
        } else if ("class.mode".equals(key)) {
            isFreeMode.set(value != 0);
            if (isFreeMode.get()) {
                routine.roomHanddown(false, null);
            }
            if (roomCallBack != null) {
                roomCallBack.onFreeMode(isFreeMode.get());
            }
            return;
        } else {
            ((AbsModule) getAudioEvent()).onRoomData(key, value, userId);
        }
        if (roomCallBack != null) {
            roomCallBack.onRoomData(key, value);
        }

    }

    /**
     * Posted to the executor so join, update and leave for users are handled in order. The local
     * user's id is routed to onSelfJoin, the second path that can finish a join. The application
     * gets onRoomUserJoin for every user, including the local one.
     */
    @Override
    public void OnRoomUserJoin(final UserInfo user) {
        postPool(new Runnable() {
            @Override
            public void run() {
                if (user != null && user.getId() == userId) {
                    onSelfJoin(user);
                } else {
                    UserManager.getIns().userJoin(user, userId);
                }
                if (null != roomCallBack) {
                    roomCallBack.onRoomUserJoin(user);
                }
            }
        });

    }

    /**
     * Updates the shared user list on the executor thread before telling the application, keeping
     * the order with joins and leaves.
     */
    @Override
    public void OnRoomUserUpdate(final UserInfo user, final int updateFlag) {
        postPool(new Runnable() {
            @Override
            public void run() {
                UserManager.getIns().userUpdate(user, updateFlag);
                if (null != roomCallBack) {
                    roomCallBack.onRoomUserUpdate(user);
                }
            }
        });
    }

    /**
     * The parameter hides the field of the same name. Only users already in the user list are
     * removed and reported; an unknown id is dropped silently.
     */
    @Override
    public void OnRoomUserLeave(final long userId) {
        postPool(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserManager.getIns().getUserByUserId(userId);
                if (null != userInfo) {
                    UserManager.getIns().userLeave(userId);
                    if (null != roomCallBack) {
                        roomCallBack.onRoomUserLeave(userInfo);
                    }
                }
            }
        });
    }

    @Override
    public void OnRoomBroadcastMsg(String msg) {
        GenseeLog.d(TAG, "OnRoomBroadcastMsg msg = " + msg);
        if (null != roomCallBack) {
            roomCallBack.onRoomBroadcastMsg(msg);
        }
    }

    @Override
    public void OnRoomRollcall(int timeout) {
        GenseeLog.d(TAG, "OnRoomRollcall timeout = " + timeout);
        if (null != roomCallBack) {
            roomCallBack.onRoomRollcall(timeout);
        }
    }

    @Override
    public void OnRoomRollcallAck(long userId) {
        GenseeLog.d(TAG, "OnRoomRollcallAck userId = " + userId);
        if (null != roomCallBack) {
            roomCallBack.onRoomRollcallAck(userId);
        }
    }

    @Override
    public void OnRoomHandup(long userId, String data) {
        GenseeLog.d(TAG, "OnRoomHandup userId = " + userId + " data = " + data);
        if (null != roomCallBack) {
            roomCallBack.onRoomHandup(userId, data);
        }
    }

    @Override
    public void OnRoomHanddown(long userId) {
        GenseeLog.d(TAG, "OnRoomHanddown userId = " + userId);
        if (null != roomCallBack) {
            roomCallBack.onRoomHanddown(userId);
        }
    }

    /**
     * Only when logging has been initialised, a diagnostic upload that zips the current log runs
     * on the executor thread.
     */
    @Override
    public void OnRoomSendLog() {
        if (GenseeLog.isInited()) {
            postPool(new Runnable() {
                @Override
                public void run() {
                    reportDiagonse("Android RTSDK Diagonse", false, true);
                }
            });
        }

        GenseeLog.d(TAG, "OnRoomSendLog");
    }

    @Override
    public void OnRoomPhoneServiceStatus(boolean bAvailable) {
        if (null != roomCallBack) {
            roomCallBack.onRoomPhoneServiceStatus(bAvailable);
        }
    }

    @Override
    public void OnRoomPhoneCallingStatus(String phoneNumber, int reason, int status) {
        if (null != roomCallBack) {
            roomCallBack.onRoomPhoneCallingStatus(phoneNumber, reason, status);
        }
    }

    /**
     * The application's answer becomes the default. The three save.video keys are resolved by the
     * video module with that default; for example an answer of 720 for "save.video.height" becomes
     * getVideoParm(key, 720). Every other key is read from the stored preferences with the answer
     * as the default.
     */
    @Override
    public int OnSettingQuery(String key, int val) {
        GenseeLog.d(TAG, "OnSettingQuery INT key = " + key);
        int defValue = 0;
        if (null != roomCallBack) {
            defValue = roomCallBack.onSettingQuery(key, val);
        }
        if ("save.video.height".equals(key)
                || "save.video.width".equals(key)
                || "save.video.fps".equals(key)) {
            return ((VideoEventImpl) getVideoEvent()).getVideoParm(key,
                    defValue);
        }
        return RTSharedPref.getIns().getInt(key, defValue);
    }

    /**
     * A non-empty answer from the application wins. A null or empty answer falls through to the
     * stored preferences, with "" as the default.
     */
    @Override
    public String OnSettingQuery(String key) {
        String sValue = "";
        if (null != roomCallBack) {
            sValue = roomCallBack.onSettingQuery(key);
            if (null != sValue && !"".equals(sValue)) {
                return sValue;
            }
        }
        sValue = RTSharedPref.getIns().getString(key, "");
        GenseeLog.d(TAG, "OnSettingQuery STRING key = " + key);
        return sValue;
    }

    /**
     * "user.real.count" also updates the user count. Every key is forwarded to the application,
     * then stored, and the result of the store is returned.
     */
    @Override
    public boolean OnSettingSet(String key, int val) {
        GenseeLog.d(TAG, "OnSettingSet INT  key = " + key + " val = " + val);
        if ("user.real.count".equals(key)) {
            UserManager.getIns().setUserCount(val);
        }

        if (null != roomCallBack) {
            roomCallBack.onSettingSet(key, val);
        }

        return RTSharedPref.getIns().putInt(key, val);
    }

    /**
     * When a live info request is waiting and the preview URL arrives, the site type is taken from
     * the URL: a "/training/site/s/" path gives 1, and a webcast path, any other URL or null gives
     * 0. getInfo then clears the waiting flag before sending the request.
     */
    @Override
    public boolean OnSettingSet(String key, String val) {
        GenseeLog.d(TAG, "OnSettingSet STRING key = " + key + " val = " + val);
        if ("url.for.preview.of.webplayer".equals(key) && isGetLiveInfo) {
            int st;
            if (val == null) {
                st = 0;
            } else if (val.contains("/webcast/site/entry/")) {
                st = 0;
            } else if (val.contains("/training/site/s/")) {
                st = 1;
            } else {
                st = 0;
            }
            getInfo(st);
        }
        if (null != roomCallBack) {
            roomCallBack.onSettingSet(key, val);
        }

        return RTSharedPref.getIns().putString(key, val);
    }

    /**
     * Only the logo key is handled: the bytes are written to a cache file and its path is stored
     * through the String overload, so it is forwarded and kept like any other string setting.
     * Other keys are ignored, yet true is still returned.
     */
    @Override
    public boolean OnSettingSet(String key, byte[] data) {
        GenseeLog.d(TAG, "OnSettingSet STRING key = " + key
                + " data length = " + data.length);
        if (null != roomCallBack && "video.logo.data.png".equals(key)) {
            String path = FileUtil.saveToCache(roomCallBack.onGetContext(),
                    "set", "video.logo.data.png", data);
            OnSettingSet(key, path);
        }
        return true;
    }

    @Override
    public void OnUpgradeNotify(String downloadUrl) {
        GenseeLog.d(TAG, "OnUpgradeNotify downloadUrl = " + downloadUrl);
        if (roomCallBack != null) {
            roomCallBack.OnUpgradeNotify(downloadUrl);
        }
    }

    @Override
    public void OnNetworkReport(byte level) {
        GenseeLog.d(TAG, "OnNetworkReport level = " + level);
        if (roomCallBack != null) {
            roomCallBack.onNetworkReport(level);
        }
    }

    @Override
    public void OnNetworkBandwidth(int bpsSend, int bpsRecv) {
        if (roomCallBack != null) {
            roomCallBack.onNetworkBandwidth(bpsSend, bpsRecv);
        }
    }

    /**
     * These three room notifications are accepted and ignored.
     */
    @Override
    public void OnRoomWebLayoutChange(int webLayout) {
    }

    @Override
    public void OnRoomPushUserQuantity2WebChange(boolean bPush) {
    }

    @Override
    public void OnRoomPushUserList2WebChange(boolean bPush) {
    }

    @Override
    protected String onGetLogTag() {

        return TAG;
    }

    /**
     * Shared by all three init variants. It reports only failure, because success is reported
     * through OnInit.
     */
    private OnTaskRet initTaskRet = new OnTaskRet() {
        @Override
        public void onTaskRet(boolean ret, int id, String desc) {
            if (null != roomCallBack && !ret) {
                roomCallBack.onInit(false);
            }
        }
    };

    /**
     * Static, so the native libraries can be checked without the singleton.
     */
    public static boolean loadLibrarys() {
        return Routine.loadLibrarys();
    }

    /**
     * 如果想主动释放房间内所需的资源，可以调用相应方法
     */
    @Override
    public void release() {
        ((AbsModule) getVoteEvent()).release();
        // Unlike release(OnTaskRet), this leaves the stored settings, network listener, executor
        // and room callback in place.
        routine.routineRelease(null);
    }

    /**
     * 如果SDK接入方主动要求释放房间资源，请调用此方法
     */
    public void release(final OnTaskRet taskRet) {
        // The synchronous part clears the stored settings, the audio route, the network listener,
        // the flags and the exit timer. The rest waits for the routine's release result.
        RTSharedPref ref = RTSharedPref.getIns();
        if (ref != null) {
            ref.clear();
        }
        BlueToother.getIns().release(BlueToother.SDK_FLAG_RT);
        NetChange.getIns().removeNetChangeListener(this);
        svrFailover = false;
        isJoinOK = false;
        isGetLiveInfo = false;
        cancelTimer();

        routine.routineRelease(new OnTaskRet() {
            @Override
            public void onTaskRet(boolean ret, int id, String desc) {
                // The field is nulled before the shutdown so that postPool drops later
                // submissions. shutdownNow also discards queued user event tasks.
                ExecutorService s = mExService;
                mExService = null;
                if (s != null) {
                    s.shutdownNow();
                }
                // The callback is dropped before the module releases, so anything they trigger no
                // longer reaches the application. taskRet receives the routine's own release
                // result.
                roomCallBack = null;
                ((AbsModule) getVoteEvent()).release();
                ((AbsModule) getDocEvent()).release();
                ((AbsModule) getVideoEvent()).release();
                ((AbsModule) getAudioEvent()).release();
                GenseeLog.d(TAG, "release end , taskRet = " + taskRet);
                if (taskRet != null) {
                    taskRet.onTaskRet(ret, id, desc);
                }
            }
        });
    }

    /**
     * 更新当前用户名字
     *
     * @param name    新的名字
     * @param taskRet 用户更改的结果回调
     * @return
     */
    public boolean updateName(String name, OnTaskRet taskRet) {
        // Works only when joined. The routine receives the local user id, the new name and an
        // empty third argument; otherwise false is returned without a request.
        if (userId != 0) {
            return routine.roomRename(userId, name, "", taskRet);
        }
        return false;

    }

    /**
     * 设置聊天模式
     *
     * @param nChatMode 聊天模式
     */
    public void setChatMode(int nChatMode) {
        // Checked the same way as setFreeMode: joined, actually a change, and host or panelist.
        // The local mode changes only when "chat.mode" comes back through OnRoomData.
        if (userId == 0 || nChatMode == this.nChatMode) {
            return;
        }
        UserInfo self = UserManager.getIns().getMyUserInfo();
        if (self == null || !(self.isHost() || self.IsPanelist())) {
            return;
        }
        routine.roomSetData("chat.mode", nChatMode, null);
    }

    /**
     * 踢人
     *
     * @param userId     用户id
     * @param isForbidIp false 表示只是踢用户 true 表示踢用户并且封ip
     * @param taskRet    踢用户结果回调
     * @return
     */
    public boolean ejectUser(long userId, boolean isForbidIp, OnTaskRet taskRet) {
        // The host-or-panelist check is made locally, and false is returned without contacting the
        // routine.
        if (!UserManager.getIns().isHost() && !UserManager.getIns().isPanlist()) {
            return false;
        }
        return routine.roomEjectUser(userId, isForbidIp, taskRet);
    }

    /**
     * 设置直播间发布状态，不能设置为停止状态
     *
     * @param state   发布状态值
     * @param taskRet //操作结果回调
     * @return
     */

    public boolean roomPublish(byte state, OnTaskRet taskRet) {
        // A stopped state is refused locally with false; any other state is passed to the routine.
        if (state == State.S_STOPPED.getValue()) {
            return false;
        }
        return routine.roomPublish(state, taskRet);
    }

    /**
     * 设置直播间录制状态，不能设置为停止状态
     *
     * @param state   录制状态值
     * @param taskRet //操作结果回调
     * @return
     */
    public boolean roomRecord(byte state, OnTaskRet taskRet) {
        // The same local refusal of the stopped state as roomPublish, here for recording.
        if (state == State.S_STOPPED.getValue()) {
            return false;
        }
        return routine.roomRecord(state, taskRet);
    }

    /**
     * Alias that applies the same host-or-panelist check as ejectUser.
     */
    public boolean roomEjectUser(long userId, boolean isForbidIp, OnTaskRet taskRet) {
        return ejectUser(userId, isForbidIp, taskRet);
    }

    public boolean roomNotifyBroadcastMsg(String msg, boolean sendSms, OnTaskRet taskRet) {
        return routine.roomNotifyBroadcastMsg(msg, sendSms, taskRet);
    }

    public boolean videoActive(long userId, boolean enable, OnTaskRet taskRet) {
        return routine.videoActive(userId, enable, taskRet);
    }

    /**
     * 直播已发布时长，秒数在回调的第二个参数中
     */
    public boolean roomPublishTime(OnTaskRet taskRet) {
        return routine.roomPublishTime(taskRet);
    }

    public boolean tipQueryTotalAmount(OnTaskRet taskRet) {
        return routine.tipQueryTotalAmount(taskRet);
    }

    public boolean tipQueryTopList(int topN, OnTaskRet taskRet) {
        return routine.tipQueryTopList(topN, taskRet);
    }

    public void asEnd() {
        ((AsEventImpl) getAsEvent()).asEnd();
    }

    /**
     * Collects the stored identity, zips the logs and hands the upload to the log utility,
     * returning its result. A site id of 0 or less is passed to the zip step as "", while the
     * property map still gets "0". The maps are keyed siteid, userid and confid for properties,
     * and username and desc for text.
     */
    public String reportDiagonse(String desc, boolean bOnlyReportStack, boolean isZipCurLog) {
        int siteId = RTSharedPref.getIns().getInt("site.id",
                0);
        String liveId = RTSharedPref.getIns().getString(
                "training.class.id", "");
        String userId = RTSharedPref.getIns().getString(
                "training.user.my.id", "");
        String userNickName = RTSharedPref.getIns().getString(
                "training.user.my.name", "");


        GenseeLog.zipFile(isZipCurLog, siteId <= 0 ? "" : siteId + "",
                liveId, userId, userNickName);

        String uploadUrl = RTSharedPref.getIns().getString(
                "diagnose.upload.url", "");
        String webApiUrl = RTSharedPref.getIns().getString(
                "web.api.url", "");
        Map<String, String> propertyList = new HashMap<String, String>();
        propertyList.put("siteid", siteId + "");
        propertyList.put("userid", userId + "");
        propertyList.put("confid", liveId);

        Map<String, String> textList = new HashMap<String, String>();
        textList.put("username", userNickName);
        textList.put("desc", desc);

        return GenseeLog.reportDiagonse(uploadUrl, webApiUrl, propertyList,
                textList, bOnlyReportStack, isZipCurLog);
    }

    @Override
    public void OnLottery(byte type, String sUserlist) {
        GenseeLog.i("OnLottery type = " + type + " : sUserlist = " + sUserlist);
        if (null != roomCallBack) {
            roomCallBack.onLottery(type, sUserlist);
        }
    }

    /**
     * Called from OnRoomLeave. The chat mode goes to 0, not to the starting value of 1. The
     * document module, user list and config are also cleared, so the room state starts fresh
     * before the next join.
     */
    private void cleanData() {
        userId = 0;
        nChatMode = 0;
        isFreeMode.set(false);
        ((DocEventImpl) getDocEvent()).cleanData();
        UserManager.getIns().clear();
        GenseeConfig.getIns().clean();
    }

    /**
     * Every connectivity change is forwarded to the routine without checking the kind of change.
     */
    @Override
    public void onNetChange(Context context) {
        GenseeLog.d(TAG, "onNetChange");
        routine.netChangeEx(null);
    }


    /**
     * Has three outcomes. A stored login entity is returned at once through onLiveInfo. Without
     * one, a stored preview URL is classified and requested right away. With no URL, or no
     * preferences, the request is marked as waiting. Here a missing URL gives -1 and waits,
     * whereas OnSettingSet maps null to 0.
     */
    public void getLiveInfo() {
        if (roomCallBack == null) {
            return;
        }
        LiveInfo info = GenseeConfig.getIns().getLoginResEntity();
        if (info != null) {
            roomCallBack.onLiveInfo(info);
        } else {
            RTSharedPref pref = RTSharedPref.getIns();
            if (pref != null) {
                String val = pref.getString(
                        "url.for.preview.of.webplayer", null);
                int st;
                if (val == null) {
                    st = -1;
                } else if (val.contains("/webcast/site/entry/")) {
                    st = 0;
                } else if (val.contains("/training/site/s/")) {
                    st = 1;
                } else {
                    st = 0;
                }
                GenseeLog.d(TAG, "getLiveInfo st = " + st + " val = " + val);
                // 预览地址尚未下发时，等待设置回调后再请求
                if (st == -1) {
                    isGetLiveInfo = true;
                } else {
                    getInfo(st);
                }
            } else {
                isGetLiveInfo = true;
            }
        }
    }

    /**
     * Clears the waiting flag first, so one stored URL triggers only one request. The launch code
     * exists only when initRt stored it; otherwise "" is sent.
     */
    private void getInfo(int siteType) {
        isGetLiveInfo = false;
        String launchCode = RTSharedPref.getIns().getString("launch_code", "");
        new LiveInfoReq(roomCallBack).postReq(launchCode, siteType);
    }
}
