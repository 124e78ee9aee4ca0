/*
 * Runs the push side's session in the shared RTRoom. join() sets up BlueToother and logs in to the
 * site through RtComp. On success it registers the audio, video, lod and as callbacks and
 * initializes the room, and onInit then joins. Room, module and setting events update volatile
 * flags and the playing lod id. They are then forwarded as Handler messages or to the registered
 * listeners. release() clears state and listeners and asks the room to leave, and onRoomLeave then
 * releases the room. init and setRoomHandler must come before join, since the login reads
 * initParam and join results reach the UI only through the handler.
 */
package com.gensee.fastsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.gensee.as.AsEventImpl;
import com.gensee.callback.IAsCallBack;
import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.ILodCallBack;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.common.RTConstant;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.media.BlueToother;
import com.gensee.net.RtComp;
import com.gensee.room.RTRoom;
import com.gensee.routine.IDCInfo;
import com.gensee.routine.LiveodItem;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.user.UserManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ILocalVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 推流端：登录站点后加入 RTRoom 直播间。房间事件以 RTConstant.RoomBack 编号发给 setRoomHandler
 * 设置的 Handler：
 * ON_JOINCONFIRM(Integer 加入结果，0 成功；登录失败为 AbsRtAction.ErrCode 的负数编码),
 * ON_LEAVE(Integer LeaveReason), ON_RECONNECTING, ON_PUBLISH(Byte State 值), ON_BROADCASTMSG(String)；
 * 另有 WHAT_MIC_OPENED / WHAT_MIC_CLOSED / WHAT_AS_BEGIN / WHAT_AS_END。
 */
public class RTLive implements IRoomCallBack {
    private static final String TAG = "RTLive";

    /**
     * Handler codes for this class's own events, sent through the same handler as the RoomBack
     * codes. Each goes out with a null obj except WHAT_AS_BEGIN, which carries the sharing user's
     * id as a Long.
     */
    public static final int WHAT_MIC_OPENED = 101;
    public static final int WHAT_MIC_CLOSED = 102;
    public static final int WHAT_AS_BEGIN = 103;//其他人开始了桌面共享
    public static final int WHAT_AS_END = 104;

    /**
     * Called from onSettingSet for the key user.real.count, with the count already turned into a
     * decimal String. It runs on the thread that delivers the setting, not through the handler.
     */
    public interface OnUserCountChangeListener {
        void onUserCountChange(String userCount);
    }

    /**
     * Fired on each onVideoCameraOpened, after isVideoCameraOpen is set, so the listener already
     * reads it as true.
     */
    public interface OnSelfVideoReadyListener {
        void onSelfVideoReady();
    }

    /**
     * Receives the raw setting value, the same one stored for isDashangEnable.
     */
    public interface OnDashangEnableListener {
        /**
         * @param enable 1 打赏可用
         */
        void onDashangEnable(int enable);
    }

    private static RTLive ins;

    /**
     * Creates the single instance on the first call; the synchronized block keeps two first
     * callers from each building one.
     */
    public static RTLive getIns() {
        if (null == ins) {
            synchronized (RTLive.class) {
                if (ins == null) {
                    ins = new RTLive();
                }
            }
        }
        return ins;
    }

    private RTLive() {
    }

    /**
     * Set by init and handed to the room and audio module through onGetContext. join also uses it,
     * so init must run first.
     */
    private Context context;
    /**
     * Read by the login in join and by getServiceType, which answers WEBCAST while this is null.
     */
    private InitParam initParam;
    private boolean isHardEncode;
    /**
     * While null, sendMsg drops every event, join results included.
     */
    private Handler roomHandler;
    /**
     * Opened by videoOpenCamera and closed when the camera reports closed.
     */
    private ILocalVideoView localVideoView;

    /**
     * Written from room callbacks and read from other threads. isJoin is true only between a
     * successful onRoomJoin and the next reconnect, leave or release.
     */
    private volatile boolean isJoin;
    /**
     * Follows onRoomPublish: true only while the published state is S_RUNNING.
     */
    private volatile boolean isLiveStart;
    private volatile boolean isVideoCameraOpen;
    /**
     * Last alipay.enable setting value, reset to 0 by release.
     */
    private int dashangEnable;
    /**
     * Set when a lod starts or plays. Cleared on stop, on release, or when the failing resource is
     * this one.
     */
    private String playingLodId;//正在插播的资源

    /**
     * Guarded by locking the list itself in add and notify; a listener already in it is not added
     * twice.
     */
    private final List<OnUserCountChangeListener> onUserCountChangeListeners = new ArrayList<OnUserCountChangeListener>();
    private OnSelfVideoReadyListener onSelfVideoReadyListener;
    private OnDashangEnableListener onDashangEnableListener;

    /**
     * Only stores values; nothing starts until join. isHardEncode is copied now, so later changes
     * to gsFastConfig are not seen.
     */
    public void init(Context context, GSFastConfig gsFastConfig, InitParam initParam) {
        this.context = context;
        this.initParam = initParam;
        this.isHardEncode = gsFastConfig.isHardEncode();
    }

    public void setRoomHandler(Handler roomHandler) {
        this.roomHandler = roomHandler;
    }

    /**
     * 登录站点，初始化房间后加入
     */
    public void join() {
        BlueToother.getIns().init(context, BlueToother.SDK_FLAG_RT);
        // The login answers through this callback. onInited gets the ini text that initializes the
        // room, and onErr reports the code as a join result.
        new RtComp(context.getApplicationContext(), new RtComp.Callback() {
            @Override
            public void onInited(String ini) {
                RTRoom room = RTRoom.getIns();
                // The module callbacks are registered before initRTRoom, so they are in place when
                // the room starts raising module events.
                room.setAudioCallBack(audioCallBack);
                room.setVideoCallBack(videoCallBack);
                room.setLodCallBack(lodCallBack);
                room.setAsCallBack(asCallBack);
                // Passes this object as the room callback, so its onInit continues the join.
                room.initRTRoom("rtlive", ini, RTLive.this);
            }

            @Override
            public void onErr(int errCode) {
                GenseeLog.w(TAG, "login err " + errCode);
                // Login failures go out under the same ON_JOINCONFIRM code as room joins, so the
                // handler sees both kinds of failure in one place.
                sendMsg(RTConstant.RoomBack.ON_JOINCONFIRM, errCode);
            }
        }).login(initParam);
    }

    /**
     * 离开直播间，离开完成后（onRoomLeave）释放房间
     */
    public void release() {
        GenseeLog.i(TAG, "release");
        // State and listeners are cleared before leave is requested, so callbacks arriving during
        // the leave find no listeners. roomHandler is kept, so the ON_LEAVE from onRoomLeave still
        // reaches the UI.
        isVideoCameraOpen = false;
        isLiveStart = false;
        isJoin = false;
        dashangEnable = 0;
        playingLodId = null;
        localVideoView = null;
        onUserCountChangeListeners.clear();
        onSelfVideoReadyListener = null;
        onDashangEnableListener = null;
        // Only asks to leave; the room is released afterwards in onRoomLeave.
        RTRoom.getIns().leave(false, null);
    }

    public RTRoom getRtSdk() {
        return RTRoom.getIns();
    }

    public UserInfo getSelf() {
        return UserManager.getIns().getMyUserInfo();
    }

    public UserInfo getUserById(long userId) {
        return UserManager.getIns().getUserByUserId(userId);
    }

    public boolean isJoin() {
        return isJoin;
    }

    public boolean isLiveStart() {
        return isLiveStart;
    }

    public boolean isHardEncode() {
        return isHardEncode;
    }

    public boolean isVideoCameraOpen() {
        return isVideoCameraOpen;
    }

    public boolean isDashangEnable() {
        // Only the value 1 counts as enabled; any other setting value, including 0 after release,
        // is off.
        return dashangEnable == 1;
    }

    public IDCInfo[] roomIDCGetList() {
        return RTRoom.getIns().getRoutine().roomIDCGetList();
    }

    public boolean roomPublish(byte state) {
        // Returns what RTRoom answers for the request. The resulting state arrives later through
        // onRoomPublish, which sets isLiveStart.
        return RTRoom.getIns().roomPublish(state, null);
    }

    public boolean roomRecord(byte state) {
        // onRoomRecord is empty here, so this class does not track the recording state.
        return RTRoom.getIns().roomRecord(state, null);
    }

    public void audioOpenMic() {
        // The outcome comes back through onAudioMicOpened, which saves MIC_STATUS and posts
        // WHAT_MIC_OPENED.
        RTRoom.getIns().getRoutine().audioOpenMic(null);
    }

    public void audioCloseMic() {
        // The outcome comes back through onAudioMicClosed, which saves MIC_STATUS 0 and posts
        // WHAT_MIC_CLOSED.
        RTRoom.getIns().getRoutine().audioCloseMic(null);
    }

    public void setLocalTextureVideoView(ILocalVideoView localVideoView) {
        // Must be set before videoOpenCamera for the local preview to open.
        this.localVideoView = localVideoView;
    }

    /**
     * 先打开本地预览，摄像头打开后（onVideoCameraOpened）通知 OnSelfVideoReadyListener
     */
    public void videoOpenCamera() {
        // The preview opens before the camera request. Without a view, only the room camera
        // request is made.
        if (localVideoView != null) {
            localVideoView.open(null, null);
        }
        RTRoom.getIns().getRoutine().videoOpenCamera(null);
    }

    /**
     * 停止正在进行的插播
     */
    public void stopLod() {
        // Copied to a local so the null check and the stop use the same id. playingLodId itself is
        // cleared later by onLodStop, not here.
        String lodId = playingLodId;
        if (lodId != null) {
            RTRoom.getIns().getRoutine().lodStop(lodId, null);
        }
    }

    /**
     * 直播已开始时（如重新加入）激活自己的视频并发布
     */
    public void activeAndPublish() {
        // Without a self UserInfo, only the publish request is made.
        UserInfo self = getSelf();
        if (self != null) {
            RTRoom.getIns().videoActive(self.getId(), true, null);
        }
        // Publishes with S_RUNNING's byte; isLiveStart turns true only once onRoomPublish reports
        // that state.
        roomPublish(State.S_RUNNING.getValue());
    }

    public void addOnUserCountChangeListener(OnUserCountChangeListener listener) {
        synchronized (onUserCountChangeListeners) {
            if (!onUserCountChangeListeners.contains(listener)) {
                onUserCountChangeListeners.add(listener);
            }
        }
    }

    public void setOnSelfVideoReadyListener(OnSelfVideoReadyListener listener) {
        this.onSelfVideoReadyListener = listener;
    }

    public void setOnDashangEnableListener(OnDashangEnableListener listener) {
        this.onDashangEnableListener = listener;
    }

    private void sendMsg(int what, Object obj) {
        // Read once into a local, so a concurrent setRoomHandler(null) cannot null it between the
        // check and the send.
        Handler handler = roomHandler;
        if (handler == null) {
            return;
        }
        // Int codes and the publish byte are boxed into obj. Message.obtain reuses a pooled
        // message aimed at this handler.
        handler.sendMessage(Message.obtain(handler, what, obj));
    }

    // ----------------------- IRoomCallBack -----------------------

    @Override
    public void onInit(boolean bRet) {
        // Continues join: a successful init joins the room. A failed init is reported as
        // ON_JOINCONFIRM with JR_ERROR, along the same path as a failed join.
        GenseeLog.i(TAG, "onInit " + bRet);
        if (bRet) {
            RTRoom.getIns().join(null);
        } else {
            sendMsg(RTConstant.RoomBack.ON_JOINCONFIRM, JR_ERROR);
        }
    }

    @Override
    public void onJoin(boolean bRet) {
    }

    @Override
    public void onRoomJoin(int code, UserInfo user, boolean isReconnect) {
        GenseeLog.i(TAG, "onRoomJoin code = " + code + " isReconnect = " + isReconnect);
        // isJoin turns true only for JR_OK. The code goes out unchanged for first joins and
        // reconnects alike, since isReconnect is only logged.
        isJoin = code == JR_OK;
        sendMsg(RTConstant.RoomBack.ON_JOINCONFIRM, code);
    }

    @Override
    public void onRoomLeave(int code) {
        GenseeLog.i(TAG, "onRoomLeave code = " + code);
        // Flags are cleared and the handler told before the room is released, which completes what
        // release started.
        isJoin = false;
        isLiveStart = false;
        sendMsg(RTConstant.RoomBack.ON_LEAVE, code);
        RTRoom.getIns().release(null);
    }

    @Override
    public void onRoomReconnecting() {
        // isLiveStart is left as it was, so a publish that was running still reads as started
        // during the reconnect.
        isJoin = false;
        sendMsg(RTConstant.RoomBack.ON_RECONNECTING, null);
    }

    @Override
    public void onRoomLock(boolean isLocked) {
    }

    @Override
    public void onRoomUserJoin(UserInfo userInfo) {
    }

    @Override
    public void onRoomUserUpdate(UserInfo userInfo) {
    }

    @Override
    public void onRoomUserLeave(UserInfo userInfo) {
    }

    @Override
    public Context onGetContext() {
        return context;
    }

    @Override
    public ServiceType getServiceType() {
        // Falls back to WEBCAST when init has not run yet.
        return initParam == null ? ServiceType.WEBCAST : initParam.getServiceType();
    }

    @Override
    public void onRoomPublish(State state) {
        // Any state other than S_RUNNING clears isLiveStart; the handler gets the state's byte
        // value.
        isLiveStart = state == State.S_RUNNING;
        sendMsg(RTConstant.RoomBack.ON_PUBLISH, state.getValue());
    }

    @Override
    public void onRoomRecord(State state) {
    }

    @Override
    public void onRoomData(String data, long sendTime) {
    }

    @Override
    public void onRoomBroadcastMsg(String textMsg) {
        sendMsg(RTConstant.RoomBack.ON_BROADCASTMSG, textMsg);
    }

    @Override
    public void onRoomRollcall(int time) {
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
    }

    @Override
    public void onFreeMode(boolean isFree) {
    }

    @Override
    public void onLottery(byte curStatus, String id) {
    }

    @Override
    public void onSettingSet(String key, int value) {
        // Only two int keys are handled; any other key is ignored.
        if ("user.real.count".equals(key)) {
            String count = String.valueOf(value);
            synchronized (onUserCountChangeListeners) {
                for (OnUserCountChangeListener listener : onUserCountChangeListeners) {
                    listener.onUserCountChange(count);
                }
            }
        } else if ("alipay.enable".equals(key)) {
            // Stored before notifying, so a listener that calls isDashangEnable already sees the
            // new value.
            dashangEnable = value;
            OnDashangEnableListener listener = onDashangEnableListener;
            if (listener != null) {
                listener.onDashangEnable(value);
            }
        }
    }

    @Override
    public void onSettingSet(String key, String value) {
    }

    @Override
    public int onSettingQuery(String key, int defValue) {
        // Answers every int query with the caller's default, so the room never gets a stored value
        // from here.
        return defValue;
    }

    @Override
    public String onSettingQuery(String key) {
        // Returns an empty String, not null, for every key.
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
    }

    // ----------------------- 模块回调 -----------------------

    private final IAudioCallBack audioCallBack = new IAudioCallBack() {
        @Override
        public void onAudioJoinConfirm(boolean value) {
        }

        @Override
        public void onAudioMicAvailable(boolean available) {
        }

        @Override
        public void onAudioMicOpened() {
            // 记住麦克风状态，重新加入时按此打开
            PreferUtil.getIns().putInt("MIC_STATUS", 1);
            // MIC_STATUS is saved before the handler hears of it, so a handler reading the
            // preference sees the new value.
            sendMsg(WHAT_MIC_OPENED, null);
        }

        @Override
        public void onAudioMicClosed() {
            PreferUtil.getIns().putInt("MIC_STATUS", 0);
            sendMsg(WHAT_MIC_CLOSED, null);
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
        }

        @Override
        public void onAudioSpeakerLevel(short level, long userId) {
        }

        @Override
        public void onAudioSpeakerVolume(short volume) {
        }

        @Override
        public Context onGetContext() {
            // The audio module gets the same context the room gets from onGetContext.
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
            // Set before the listener runs, so isVideoCameraOpen already reads true inside
            // onSelfVideoReady.
            isVideoCameraOpen = true;
            OnSelfVideoReadyListener listener = onSelfVideoReadyListener;
            if (listener != null) {
                listener.onSelfVideoReady();
            }
        }

        @Override
        public void onVideoCameraClosed() {
            // Clears the flag and closes the local preview that videoOpenCamera opened.
            isVideoCameraOpen = false;
            ILocalVideoView view = localVideoView;
            if (view != null) {
                view.close();
            }
        }

        @Override
        public void onVideoJoin(UserInfo userInfo) {
        }

        @Override
        public void onVideoLeave(long userId) {
        }

        @Override
        public void onVideoActived(UserInfo userInfo, boolean isActive) {
        }

        @Override
        public void onVideoDisplay(UserInfo remote) {
        }

        @Override
        public void onVideoUndisplay(long userId) {
        }

        @Override
        public void onVideoSyncDisplay(boolean enable, long[] userIds) {
        }

        @Override
        public void onVideoData4Render(long userId, int format, int width, int height, float rotation, byte[] data, int type) {
        }
    };

    private final ILodCallBack lodCallBack = new ILodCallBack() {
        @Override
        public void onLodJoinConfirm(boolean value) {
        }

        @Override
        public void onLodFailed(String pResourceId) {
            // Clears the id only when the failed resource is the tracked one, so a failure of
            // another resource keeps it.
            if (pResourceId != null && pResourceId.equals(playingLodId)) {
                playingLodId = null;
            }
        }

        @Override
        public void onLodStart(LiveodItem item) {
            // Both start and playing set the id, so a lod first seen through onLodPlaying is still
            // tracked.
            playingLodId = item.getId();
        }

        @Override
        public void onLodSkip(LiveodItem item) {
        }

        @Override
        public void onLodPause(LiveodItem item) {
        }

        @Override
        public void onLodStop(LiveodItem item) {
            // Clears the id whichever item stopped.
            playingLodId = null;
        }

        @Override
        public void onLodPlaying(LiveodItem item) {
            playingLodId = item.getId();
        }

        @Override
        public void onLodResourceAdd(LiveodItem liveodItem) {
        }

        @Override
        public void onLodResourceRemove(String resourceId) {
        }
    };

    private final IAsCallBack asCallBack = new IAsCallBack() {
        @Override
        public void onAsJoinConfirm(boolean bRet) {
        }

        @Override
        public void onAsBegin(long owner) {
            // Skips the message when this client is the one sharing, so the handler hears only of
            // others. The cast expects the room's as event object to be an AsEventImpl.
            if (!((AsEventImpl) RTRoom.getIns().getAsEvent()).isSelfAsPlaying()) {
                sendMsg(WHAT_AS_BEGIN, owner);
            }
        }

        @Override
        public void onAsEnd() {
            // Sent for every end, the client's own sharing included, unlike WHAT_AS_BEGIN.
            sendMsg(WHAT_AS_END, null);
        }

        @Override
        public void onAsData(byte[] data, int width, int height) {
        }
    };
}
