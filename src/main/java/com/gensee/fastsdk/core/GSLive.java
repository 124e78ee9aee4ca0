/*
 * Lazily created singleton that forwards IDC reads and changes to RTRoom's routine. It keeps no
 * state of its own, so each call reflects the room's current routine.
 */
package com.gensee.fastsdk.core;

import com.gensee.room.RTRoom;

/**
 * 当前房间的线路（IDC），观看和推流都在 RTRoom 上，所以两边共用
 */
public class GSLive {

    private static GSLive ins;

    public static synchronized GSLive getIns() {
        if (null == ins) {
            ins = new GSLive();
        }
        return ins;
    }

    private GSLive() {
    }

    public String roomIDCGetCurrent() {
        return RTRoom.getIns().getRoutine().roomIDCGetCurrent();
    }

    public boolean roomIDCSetCurrent(String idcId) {
        return RTRoom.getIns().getRoutine().roomIDCSetCurrent(idcId, null);
    }
}
