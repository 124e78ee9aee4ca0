/*
 * Logs each Q&A event from the engine under its own tag together with its arguments, then hands it
 * unchanged to the IQACallback set through setQaCallBack. While no callback is set, events are
 * only logged.
 */
package com.gensee.qa;

import com.gensee.callback.IQACallback;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.utils.GenseeLog;

/**
 * Forwards Q&A events to the Q&A callback.
 */
public class QaEventImpl extends AbsModule implements IRTEvent.IQaEvent {
    private static final String TAG = "QaEventImpl";
    /**
     * Null until set; every event checks it first, so it may be set, replaced or cleared at any
     * time.
     */
    private IQACallback qaCallBack;

    public void setQaCallBack(IQACallback qaCallBack) {
        this.qaCallBack = qaCallBack;
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

    @Override
    public void onQaJoinConfirm(int config) {
        GenseeLog.d(TAG, "onQaJoinConfirm config = " + config);
        if (null != qaCallBack) {
            qaCallBack.onQaJoinConfirm(config);
        }
    }

    @Override
    public void OnQaSettingUpdate(boolean onOff, boolean isVoiceEnable, boolean isTxtenabe) {
        GenseeLog.d(TAG, "OnQaSettingUpdate onOff = " + onOff + " voice = " + isVoiceEnable
                + " text = " + isTxtenabe);
        if (null != qaCallBack) {
            qaCallBack.OnQaSettingUpdate(onOff, isVoiceEnable, isTxtenabe);
        }
    }

    @Override
    public void OnQaQuestion(QaQuestion question, int state) {
        GenseeLog.d(TAG, "OnQaQuestion state = " + state);
        if (null != qaCallBack) {
            qaCallBack.OnQaQuestion(question, state);
        }
    }
}
