/*
 * Relays each medal praise event it receives to the registered IMedalPraiseCallback, passing the
 * arguments along unchanged. Events are dropped while no callback is set.
 */
package com.gensee.praise;

import com.gensee.callback.IMedalPraiseCallback;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;

public class MedalPraiseEventImpl extends AbsModule implements IRTEvent.IMedalPraiseEvent {
    /**
     * Returned by onGetLogTag so the base module can tag its log output.
     */
    private static final String TAG = "PraiseEventImpl";
    private IMedalPraiseCallback mCallback;

    /**
     * The callback can be swapped at any time; passing null stops forwarding.
     */
    public void setMPraiseCallBack(IMedalPraiseCallback medalPraiseCallBack) {
        mCallback = medalPraiseCallBack;
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

    @Override
    public void onSetPraiseInfo(int result, String praiseType, PraiseUserInfo info) {
        if (null != mCallback) {
            mCallback.onSetPraiseInfo(result, praiseType, info);
        }

    }

    @Override
    public void onGetPraiseInfo(int result, String praiseId, PraiseUserInfo info) {
        if (null != mCallback) {
            mCallback.onGetPraiseInfo(result, praiseId, info);
        }
    }

    @Override
    public void onSendPraise(int result, String praiseId, PraiseUserInfo info) {
        if (null != mCallback) {
            mCallback.onSendPraise(result, praiseId, info);
        }
    }

    @Override
    public void onGetPraiseTotal(int result, String praiseId, int totalNum) {
        if (null != mCallback) {
            mCallback.onGetPraiseTotal(result, praiseId, totalNum);
        }
    }

    /**
     * Carries the message id, the source and destination attendee ids and the running total count,
     * forwarded in the same order.
     */
    @Override
    public void onSendPraiseNotify(String messageId, long dwSrcAttendeeId,
                                   long dwDstAttendeeId, int dwTotalCount) {
        if (null != mCallback) {
            mCallback.onSendPraiseNotify(messageId, dwSrcAttendeeId, dwDstAttendeeId, dwTotalCount);
        }
    }

    @Override
    public void onGetPraiseRecvList(int result, String praiseId, PraiseInfo[] praiseInfo) {
        if (null != mCallback) {
            mCallback.onGetPraiseRecvList(result, praiseId, praiseInfo);
        }
    }
}
