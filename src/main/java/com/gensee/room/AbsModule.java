package com.gensee.room;

import com.gensee.routine.IRoutine;
import com.gensee.utils.GenseeLog;

/**
 * Base of RTRoom and of the event modules. A module reaches the engine and the room's executor
 * through the RTRoom given in setRoomFunc; RTRoom itself overrides both as the root.
 */
public abstract class AbsModule {
    /**
     * Null until setRoomFunc; while it is null, getRoutine returns null and postPool drops the
     * task, both with a warning.
     */
    private RTRoom roomFunc;
    /**
     * RTRoom declares its own private userId, which hides this field inside RTRoom.
     */
    protected long userId;

    public void setRoomFunc(RTRoom roomFunc) {
        this.roomFunc = roomFunc;
    }

    public IRoutine getRoutine() {
        if (roomFunc == null) {
            GenseeLog.w(onGetLogTag(), "getRoutine room is not set");
            return null;
        }
        return roomFunc.getRoutine();
    }

    public void postPool(Runnable runnable) {
        if (roomFunc == null) {
            GenseeLog.w(onGetLogTag(), "postPool room is not set");
            return;
        }
        roomFunc.postPool(runnable);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Room data other than "chat.mode" and "class.mode", with the self id at that moment.
     */
    public void onRoomData(String key, long value, long selfUserId) {
    }

    /**
     * RTRoom calls this on several modules when it releases; this default does nothing.
     */
    public void release() {
    }

    protected abstract String onGetLogTag();
}
