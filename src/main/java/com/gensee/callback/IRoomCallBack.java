package com.gensee.callback;

import android.content.Context;

import com.gensee.common.ServiceType;
import com.gensee.routine.ILiveInfoEvent;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;

/**
 * 房间回调
 */
public interface IRoomCallBack extends IRTEvent.IRoomEvent.JoinResult, IRTEvent.IRoomEvent.LeaveReason, ILiveInfoEvent {

    /**
     * Lottery states passed as curStatus to onLottery.
     */
    byte LOTTERY_BEGIN = 1;
    byte LOTTERY_END = 2;
    byte LOTTERY_CANCEL = 3;

    void onInit(boolean bRet);

    void onJoin(boolean bRet);

    /**
     * isReconnect tells a rejoin after a dropped connection apart from the first join.
     */
    void onRoomJoin(int code, UserInfo user, boolean isReconnect);

    void onRoomLeave(int code);

    void onRoomReconnecting();

    void onRoomLock(boolean isLocked);

    void onRoomUserJoin(UserInfo userInfo);

    void onRoomUserUpdate(UserInfo userInfo);

    void onRoomUserLeave(UserInfo userInfo);

    Context onGetContext();

    ServiceType getServiceType();

    void onRoomPublish(State state);

    void onRoomRecord(State state);

    void onRoomData(String data, long sendTime);

    void onRoomBroadcastMsg(String textMsg);

    void onRoomRollcall(int time);

    void onRoomRollcallAck(long currTime);

    void onRoomHandup(long userId, String userName);

    void onRoomHanddown(long reserved);

    void OnUpgradeNotify(String desc);

    void onChatMode(int mode);

    void onFreeMode(boolean isFree);

    /**
     * 抽奖状态回调
     *
     * @param curStatus 请看 {@link IRoomCallBack#LOTTERY_BEGIN }
     * {@link IRoomCallBack#LOTTERY_END} {@link #LOTTERY_CANCEL}
     * @param id 奖项id
     */
    void onLottery(byte curStatus, String id);

    /**
     * 设定值
     * @param key
     * @param value
     */
    void onSettingSet(String key,int value);
    /**
     * String-valued form of onSettingSet; the same key may be set with either type.
     */
    void onSettingSet(String key,String value);

    /**
     * 查询设定值
     * @param key
     * @param defValue
     */
    int onSettingQuery(String key,int defValue);
    /**
     * String-valued form of onSettingQuery; it takes no default value.
     */
    String onSettingQuery(String key);

    /**
     * @param level 1(最好) 4(最差)
     */
    void onNetworkReport(byte level);

    /**
     *
     * @param up kBytes
     * @param down k Bytes
     */
    void onNetworkBandwidth(int up,int down);

    /**
     * 呼叫业务服务状态
     * @param isOk false 不支持 true 支持
     */
    void onRoomPhoneServiceStatus(boolean isOk);

    /**
     * 呼叫状态
     * @param instanceId   呼叫的实例id 唯一
     * @param userId 那个用户呼入 或者呼出的
     * @param status 状态 0:未呼入或未开始  1: 呼入中 2:已呼入 3:已挂断 4:呼叫失败
     */
    void onRoomPhoneCallingStatus(String instanceId, int userId, int status);
}
