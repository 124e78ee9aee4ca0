/*
 * Takes courseware-on-demand events from the routine layer as an IRTEvent.ILodEvent and hands each
 * one, unchanged, to the ILodCallBack set through setLodCallBack. Each handler checks the callback
 * for null first. Events that come before a callback is set, or after it is cleared with null, are
 * dropped with no error. Only join-confirm and failure events are logged; the item events pass on
 * without a log line.
 */
package com.gensee.lod;

import com.gensee.callback.ILodCallBack;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.LiveodItem;
import com.gensee.utils.GenseeLog;

/**
 * Forwards courseware-on-demand events to the lod callback.
 */
public class LodEventImpl extends AbsModule implements IRTEvent.ILodEvent {
    private static final String TAG = "LodEventImpl";
    /**
     * Read by every handler with no synchronisation; while it is null, each incoming event is
     * dropped.
     */
    private ILodCallBack lodCallBack;

    /**
     * Can be called at any time to swap the receiver, or with null to stop forwarding.
     */
    public void setLodCallBack(ILodCallBack lodCallBack) {
        this.lodCallBack = lodCallBack;
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

    @Override
    public void onLodJoinConfirm(boolean value) {
        GenseeLog.d(TAG, "onLodJoinConfirm value = " + value);
        if (null != lodCallBack) {
            lodCallBack.onLodJoinConfirm(value);
        }
    }

    @Override
    public void onLodFailed(String pResourceId) {
        GenseeLog.d(TAG, "onLodFailed pResourceId = " + pResourceId);
        if (null != lodCallBack) {
            lodCallBack.onLodFailed(pResourceId);
        }
    }

    @Override
    public void onLodStart(LiveodItem item) {
        if (null != lodCallBack) {
            lodCallBack.onLodStart(item);
        }
    }

    @Override
    public void onLodSkip(LiveodItem item) {
        if (null != lodCallBack) {
            lodCallBack.onLodSkip(item);
        }
    }

    @Override
    public void onLodPause(LiveodItem item) {
        if (null != lodCallBack) {
            lodCallBack.onLodPause(item);
        }
    }

    @Override
    public void onLodStop(LiveodItem item) {
        if (null != lodCallBack) {
            lodCallBack.onLodStop(item);
        }
    }

    @Override
    public void onLodPlaying(LiveodItem item) {
        if (null != lodCallBack) {
            lodCallBack.onLodPlaying(item);
        }
    }

    @Override
    public void onLodResourceAdd(LiveodItem liveodItem) {
        if (null != lodCallBack) {
            lodCallBack.onLodResourceAdd(liveodItem);
        }
    }

    @Override
    public void onLodResourceRemove(String resourceId) {
        if (null != lodCallBack) {
            lodCallBack.onLodResourceRemove(resourceId);
        }
    }
}
