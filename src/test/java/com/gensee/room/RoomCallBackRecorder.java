/*
 * Turns each room callback into a one-line text event on a queue, so a test thread can block in
 * await until the event it wants arrives. The room calls these methods on its own thread, and add
 * appends to the queue; await takes lines from the front and throws away each one that does not
 * match. Lines that come before the awaited one are therefore lost to later waits. The joined user
 * and the live info are also kept in volatile fields, each written before its event is queued.
 * Settings queries hand back the caller's default, or null.
 */
package com.gensee.room;

import android.content.Context;

import com.gensee.callback.IRoomCallBack;
import com.gensee.common.ServiceType;
import com.gensee.entity.LiveInfo;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Records the room callbacks as "name:value" lines, for tests to wait on. */
public class RoomCallBackRecorder implements IRoomCallBack {
    private final Context context;
    /**
     * LinkedBlockingQueue with no capacity given, so add does not block a callback while the test
     * is busy elsewhere.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /**
     * Public and volatile so the test thread sees what the callback thread wrote; null until
     * onRoomJoin runs.
     */
    public volatile UserInfo joinedUser;
    public volatile LiveInfo liveInfo;

    public RoomCallBackRecorder(Context context) {
        this.context = context;
    }

    /** Waits for the next event starting with prefix, skipping others; fails after 30 s. */
    public String await(String prefix) throws InterruptedException {
        // One deadline for the whole wait, not one per event, so a stream of unmatched events
        // cannot stretch it past 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Waits only for the time left; a null from poll means time ran out, and the loop
            // condition then ends the wait.
            String e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            // Prefix match: await("roomJoin:") returns "roomJoin:0", and a skipped "init:false" is
            // dropped for good, so a later await("init:") cannot see it.
            if (e != null && e.startsWith(prefix)) {
                return e;
            }
        }
        throw new AssertionError("no event " + prefix);
    }

    private void add(String e) {
        events.add(e);
    }

    public void onInit(boolean bRet) { add("init:" + bRet); }
    public void onJoin(boolean bRet) { add("join:" + bRet); }
    public void onRoomJoin(int code, UserInfo user, boolean isReconnect) {
        // Stored before the event is queued, so once await has returned the roomJoin line the user
        // is already readable.
        joinedUser = user;
        add("roomJoin:" + code);
    }
    public void onRoomLeave(int code) { add("roomLeave:" + code); }
    public void onRoomReconnecting() { add("reconnecting"); }
    public void onRoomLock(boolean isLocked) { add("lock:" + isLocked); }
    /**
     * Only the id is recorded, so tests wait on lines like "userJoin:77"; a null user would throw
     * here before anything is queued.
     */
    public void onRoomUserJoin(UserInfo userInfo) { add("userJoin:" + userInfo.getId()); }
    /**
     * The mute flag follows the id, e.g. "userUpdate:77:true".
     */
    public void onRoomUserUpdate(UserInfo userInfo) { add("userUpdate:" + userInfo.getId() + ":" + userInfo.IsChatMute()); }
    public void onRoomUserLeave(UserInfo userInfo) { add("userLeave:" + userInfo.getId()); }
    public Context onGetContext() { return context; }
    public ServiceType getServiceType() { return ServiceType.WEBCAST; }
    public void onRoomPublish(State state) { add("publish:" + state); }
    public void onRoomRecord(State state) { add("record:" + state); }
    public void onRoomData(String data, long sendTime) { add("data:" + data + "=" + sendTime); }
    public void onRoomBroadcastMsg(String textMsg) { add("broadcast:" + textMsg); }
    public void onRoomRollcall(int time) { add("rollcall:" + time); }
    public void onRoomRollcallAck(long currTime) { add("rollcallAck:" + currTime); }
    public void onRoomHandup(long userId, String userName) { add("handup:" + userId); }
    public void onRoomHanddown(long reserved) { add("handdown:" + reserved); }
    public void OnUpgradeNotify(String desc) { add("upgrade:" + desc); }
    public void onChatMode(int mode) { add("chatMode:" + mode); }
    public void onFreeMode(boolean isFree) { add("freeMode:" + isFree); }
    public void onLottery(byte curStatus, String id) { add("lottery:" + curStatus + ":" + id); }
    public void onSettingSet(String key, int value) { add("setting:" + key + "=" + value); }
    public void onSettingSet(String key, String value) { add("setting:" + key + "=" + value); }
    /**
     * Nothing from onSettingSet is stored, so every query falls back to the default given.
     */
    public int onSettingQuery(String key, int defValue) { return defValue; }
    public String onSettingQuery(String key) { return null; }
    public void onNetworkReport(byte level) { add("networkReport:" + level); }
    public void onNetworkBandwidth(int up, int down) { add("bandwidth:" + up + "/" + down); }
    public void onRoomPhoneServiceStatus(boolean isOk) { add("phoneService:" + isOk); }
    public void onRoomPhoneCallingStatus(String instanceId, int userId, int status) { add("phoneCalling:" + status); }
    public void onLiveInfo(LiveInfo info) {
        liveInfo = info;
        // A null info is recorded as "liveInfo:null", and the field is set to null as well.
        add("liveInfo:" + (info == null ? null : info.getDescription()));
    }
}
