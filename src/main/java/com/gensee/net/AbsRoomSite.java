/*
 * login checks the InitParam, builds a GET URL from its fields and sends it through AbsRtAction.
 * The answer therefore comes back on a ThreadPool thread, and onLoginEnd and onErr run there, not
 * on the caller's thread. The JSON answer is parsed into a LoginResEntity with its MainIdc and
 * optional ping list, then stored in GenseeConfig before the subclass receives it. The constructor
 * passes no ErrCode, so errors reach a listener only through a subclass that overrides onErr.
 */
package com.gensee.net;

import android.content.Context;

import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.MainIdc;
import com.gensee.entity.PingEntity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs in to the web site (GET http://domain/sdk/login?...). The site answers JSON with
 * "code" 0 and the login result, or a negative "code" that goes to onErr. The result is kept in
 * GenseeConfig and handed to onLoginEnd.
 */
public abstract class AbsRoomSite extends AbsRtAction {
    private static final String TAG = "AbsRoomSite";

    /**
     * Kept for subclasses; login itself does not use it.
     */
    protected final Context context;

    public AbsRoomSite(Context context) {
        super(null);
        this.context = context;
    }

    /**
     * Runs on the pool thread, after the entity is already stored in GenseeConfig.
     */
    protected abstract void onLoginEnd(LoginResEntity loginResEntity);

    public void login(InitParam param) {
        // A null or invalid param fails at once with ERR_PARAM, on the caller's thread and without
        // any request.
        if (param == null || !param.isValid()) {
            GenseeLog.w(TAG, "login param is invalid " + param);
            onErr(ErrCode.ERR_PARAM);
            return;
        }
        // Each text value is URL-encoded. servicetype is 1 only for TRAINING and 0 for any other
        // value, including null.
        String url = "http://" + param.getDomain() + "/sdk/login"
                + "?number=" + StringUtil.urlEncode(param.getNumber())
                + "&loginname=" + StringUtil.urlEncode(param.getLoginAccount())
                + "&loginpwd=" + StringUtil.urlEncode(param.getLoginPwd())
                + "&nickname=" + StringUtil.urlEncode(param.getNickName())
                + "&joinpwd=" + StringUtil.urlEncode(param.getJoinPwd())
                + "&k=" + StringUtil.urlEncode(param.getK())
                + "&servicetype=" + (param.getServiceType() == ServiceType.TRAINING ? 1 : 0);
        doGetRequest(url, new StringRes() {

            public void onRes(String res) {
                LoginResEntity entity;
                try {
                    JSONObject json = new JSONObject(res);
                    // getInt throws when "code" is missing or not a number, which ends in
                    // ERR_SERVICE. A non-zero code is passed to onErr unchanged.
                    int code = json.getInt("code");
                    if (code != 0) {
                        GenseeLog.w(TAG, "login refused code = " + code);
                        onErr(code);
                        return;
                    }
                    // parse can also throw, so one malformed mainIdc or ping entry fails the whole
                    // login with ERR_SERVICE.
                    entity = parse(json);
                } catch (JSONException e) {
                    GenseeLog.e(TAG, e);
                    onErr(ErrCode.ERR_SERVICE);
                    return;
                }
                // Stored first, so the entity is already in GenseeConfig by the time onLoginEnd
                // runs.
                GenseeConfig.getIns().setLoginResEntity(entity);
                onLoginEnd(entity);
            }

            public void onConnectError(int errorCode, String errInfo) {
                GenseeLog.w(TAG, "login connect error " + errorCode + " " + errInfo);
                // A non-200 status and an IO failure both become ERR_CONNECT here; the status and
                // message are only logged.
                onErr(ErrCode.ERR_CONNECT);
            }
        });
    }

    private static LoginResEntity parse(JSONObject json) throws JSONException {
        // The opt getters give defaults: a missing string field becomes null, a missing userId or
        // siteId becomes 0, and a missing aliPaySupport becomes false.
        LoginResEntity e = new LoginResEntity();
        e.setAlbServer(json.optString("albServer", null));
        e.setAlbBakServer(json.optString("albBakServer", null));
        e.setIpowner(json.optString("ipowner", null));
        e.setWebcastId(json.optString("webcastId", null));
        e.setServicetype(json.optString("servicetype", null));
        e.setUserId(json.optLong("userId"));
        e.setSiteId(json.optInt("siteId"));
        e.setNickName(json.optString("nickName", null));
        e.setRole(json.optString("role", null));
        e.setWebUrl(json.optString("webUrl", null));
        e.setIsNeedVisitALB(json.optString("isNeedVisitALB", null));
        e.setUserData(json.optString("userData", null));
        e.setUploadCtrlServerUrl(json.optString("uploadCtrlServerUrl", null));
        e.setChoosePriorNetwork(json.optString("choosePriorNetwork", null));
        e.setPayNotifyUrl(json.optString("payNotifyUrl", null));
        e.setRewardConfig(json.optString("rewardConfig", null));
        e.setAliPaySupport(json.optBoolean("aliPaySupport"));
        e.setSubject(json.optString("subject", null));
        e.setDescription(json.optString("description", null));
        e.setScheduleInfo(json.optString("scheduleInfo", null));
        e.setSpeakerInfo(json.optString("speakerInfo", null));

        // Unlike the other fields, mainIdc is required: getJSONObject throws when it is absent.
        JSONObject idc = json.getJSONObject("mainIdc");
        MainIdc mainIdc = new MainIdc();
        mainIdc.setId(idc.optString("id", null));
        mainIdc.setCode(idc.optString("code", null));
        mainIdc.setDiagnoseUploadUrl(idc.optString("diagnoseUploadUrl", null));
        mainIdc.setPingRequired(idc.optString("pingRequired", null));
        mainIdc.setPingThreshold(idc.optString("pingThreshold", null));
        e.setMainIdc(mainIdc);

        // pingArray is optional and, when absent, the ping list is left unset. Each entry must be
        // an object, or getJSONObject throws.
        JSONArray pings = json.optJSONArray("pingArray");
        if (pings != null) {
            List<PingEntity> list = new ArrayList<PingEntity>();
            for (int i = 0; i < pings.length(); i++) {
                JSONObject p = pings.getJSONObject(i);
                PingEntity ping = new PingEntity();
                ping.setIdcId(p.optString("idcId", null));
                ping.setCode(p.optString("code", null));
                ping.setPingUrl(p.optString("pingUrl", null));
                ping.setSupported(p.optString("supported", null));
                ping.setDescription(p.optString("description", null));
                list.add(ping);
            }
            e.setPingArray(list);
        }
        return e;
    }
}
