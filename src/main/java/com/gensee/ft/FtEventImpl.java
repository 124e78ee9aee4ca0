/*
 * Every IFtEvent method passes its arguments unchanged to the callback given to setFtCallback;
 * only the join confirm is also logged. Events that arrive while no callback is set are dropped,
 * since each method checks the field first.
 */
package com.gensee.ft;

import com.gensee.callback.IFtCallBack;
import com.gensee.routine.IRTEvent;
import com.gensee.utils.GenseeLog;

/**
 * Forwards file-transfer events to the ft callback.
 */
public class FtEventImpl implements IRTEvent.IFtEvent {
    private static final String TAG = "FtEventImpl";
    private IFtCallBack ftCallBack;

    /**
     * Replacing the callback affects only later events; passing null stops forwarding.
     */
    public void setFtCallback(IFtCallBack ftCallBack) {
        this.ftCallBack = ftCallBack;
    }

    @Override
    public void onFtJoinConfirm(boolean value) {
        GenseeLog.d(TAG, "onFtJoinConfirm value = " + value);
        if (null != ftCallBack) {
            ftCallBack.onFtJoinConfirm(value);
        }
    }

    @Override
    public void onFtSettingUpdate(short settingid, int value) {
        if (null != ftCallBack) {
            ftCallBack.onFtSettingUpdate(settingid, value);
        }
    }

    @Override
    public void onFtNewFile(int ftid, String fileName, long fileSize, long time) {
        if (null != ftCallBack) {
            ftCallBack.onFtNewFile(ftid, fileName, fileSize, time);
        }
    }

    @Override
    public void onFtRemoveFile(int ftid) {
        if (null != ftCallBack) {
            ftCallBack.onFtRemoveFile(ftid);
        }
    }

    @Override
    public void onFtUploadProgress(int jindu, float value) {
        if (null != ftCallBack) {
            ftCallBack.onFtUploadProgress(jindu, value);
        }
    }

    @Override
    public void onFtDownloadProgress(int jindu, float value) {
        if (null != ftCallBack) {
            ftCallBack.onFtDownloadProgress(jindu, value);
        }
    }
}
