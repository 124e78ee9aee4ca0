/*
 * Opens the playback screen, either for online playback from InitParam or for offline playback
 * from OfflinePlayParam. Each entry checks its input, logs and returns on bad input, then records
 * the config in the shared static field and passes control to play. play sets up preferences and
 * resources, puts exactly one parameter object into an intent and starts VodActivity.
 */
package com.gensee.fastsdk.core;

import android.content.Context;
import android.content.Intent;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.ui.VodActivity;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;

/**
 * 在线点播页面入口：{@link #startVod(Context, InitParam, GSFastConfig)}、{@link #startVod(Context, InitParam)} <br/>
 * 离线回放页面入口：{@link #startVod(Context, OfflinePlayParam)} <br/>
 * <b>其中：InitParam是直播回放参数，请参考{@link InitParam}
 */
public class GenseeVod {
    private static final String TAG = "GenseeVod";

    /**
     * Public and static, so it keeps the value set by the last successful start call; only the
     * three-argument startVod stores a config, and the other two reset it to null so an earlier
     * session's settings do not carry over.
     */
    public static GSFastConfig gsFastConfig;

    /**
     * 进入点播
     *
     * @param context                 该context类型为activity
     * @param initParam               请参考{@link InitParam}
     * @param gsFastConfig 加入参数
     */
    public static void startVod(Context context, InitParam initParam, GSFastConfig gsFastConfig) {
        // On bad input the method returns before touching gsFastConfig, so the previous value
        // stays in place.
        if (context == null || initParam == null || !initParam.isValid()) {
            GenseeLog.e(TAG, "startVod param is invalide context = " + context + " onlinePlayParam = " + initParam);
            return;
        }
        // The passed config may itself be null, which leaves the same state as the two-argument
        // call.
        GenseeVod.gsFastConfig = gsFastConfig;
        play(context, initParam, null);
    }


    /**
     * 进入点播
     *
     * @param context      该context类型为activity
     * @param initParam    请参考{@link InitParam}
     */
    public static void startVod(Context context, InitParam initParam) {
        if (context == null || initParam == null || !initParam.isValid()) {
            GenseeLog.e(TAG, "startVod param is invalide context = " + context + " onlinePlayParam = " + initParam);
            return;
        }
        GenseeVod.gsFastConfig = null;
        play(context, initParam, null);
    }

    /**
     * 离线回放接口<br/>
     * 该接口适用于离线回放
     *
     * @param context 该context类型为activity
     */
    public static void startVod(Context context, OfflinePlayParam offlinePlayParam) {
        if (context == null || offlinePlayParam == null || !offlinePlayParam.isValid()) {
            GenseeLog.e(TAG, "startVod param is invalide context = " + context + " offlinePlayParam = " + offlinePlayParam);
            return;
        }
        GenseeVod.gsFastConfig = null;
        play(context, null, offlinePlayParam);
    }


    private static void play(Context context, InitParam onlineParams, OfflinePlayParam offLineParam) {
        // Uses the application context, so the preference store does not hold on to the calling
        // activity.
        PreferUtil.initPref(context.getApplicationContext());
        if (onlineParams != null) {
            // Records the service type as an int flag: 1 for TRAINING and 0 for any other type;
            // offline playback leaves the stored value unchanged.
            PreferUtil.getIns().putInt("KEY_SERVICE_TYPE", onlineParams.getServiceType() == ServiceType.TRAINING ? 1 : 0);
        }
        // Resources are set up before the activity is started.
        ResManager.getIns().init(context);
        Intent intent = new Intent();
        // Only one extra is written; each caller passes null for the other parameter, so the
        // extra's key tells the screen whether playback is online or offline.
        if (onlineParams != null) {
            intent.putExtra("VOD_JOIN_ONLINE_PARAM", onlineParams);
        } else {
            intent.putExtra("VOD_JOIN_OFFLINE_PARAM", offLineParam);
        }
        intent.setClass(context, VodActivity.class);
        context.startActivity(intent);
    }
}
