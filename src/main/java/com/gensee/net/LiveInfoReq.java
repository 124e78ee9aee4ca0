/*
 * postReq reads the site address stored in RTSharedPref and POSTs the launch code and site type to
 * its /sdk/liveinfo path. It then maps the JSON answer to a LiveInfo whose missing fields are
 * null. Each path ends in onLiveInfo, which gets null when no address is stored, on a connect
 * error, or when the answer is not a JSON object. The no-address case answers on the caller's
 * thread; every other case answers on a ThreadPool thread.
 */
package com.gensee.net;

import com.gensee.common.RTSharedPref;
import com.gensee.entity.LiveInfo;
import com.gensee.routine.ILiveInfoEvent;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the site (the stored "web.api.url") for the description, schedule and speaker of the live
 * a launch code opens; the answer, or null when there is none, goes to onLiveInfo.
 */
public class LiveInfoReq extends AbsRtAction {
    private static final String TAG = "LiveInfoReq";

    /**
     * Must be non-null, since every path calls it without a check.
     */
    private final ILiveInfoEvent callback;

    public LiveInfoReq(ILiveInfoEvent callback) {
        // No ErrCode is given, so failures show only as a null LiveInfo.
        super(null);
        this.callback = callback;
    }

    /**
     * @param siteType 0 webcast, 1 training
     */
    public void postReq(String launchCode, int siteType) {
        String webApi = RTSharedPref.getIns().getString("web.api.url", "");
        if (StringUtil.isEmpty(webApi)) {
            GenseeLog.w(TAG, "postReq no web api url");
            callback.onLiveInfo(null);
            return;
        }
        // Example: launch code abc on a training site gives the body launchcode=abc&sitetype=1.
        String body = "launchcode=" + StringUtil.urlEncode(launchCode) + "&sitetype=" + siteType;
        doPostRequest(webApi + "/sdk/liveinfo", body, new StringRes() {

            public void onRes(String res) {
                LiveInfo info = null;
                try {
                    JSONObject json = new JSONObject(res);
                    // Created only after the answer parses as JSON, so a parse error leaves info
                    // null.
                    info = new LiveInfo();
                    info.setDescription(json.optString("description", null));
                    info.setScheduleInfo(json.optString("scheduleInfo", null));
                    info.setSpeakerInfo(json.optString("speakerInfo", null));
                } catch (JSONException e) {
                    GenseeLog.e(TAG, e);
                }
                callback.onLiveInfo(info);
            }

            public void onConnectError(int errorCode, String errInfo) {
                GenseeLog.w(TAG, "postReq connect error " + errorCode + " " + errInfo);
                callback.onLiveInfo(null);
            }
        });
    }
}
