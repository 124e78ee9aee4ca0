/*
 * Builds GET requests for a recording and for its Q&A pages, and turns the JSON answers into a
 * VodObject (kept in VodMr) or a list of QAMsg. getVodObject stores the domain that later
 * getQaHistory calls reuse. Both requests answer through the one OnVodListener. Failures take
 * different routes: those of getVodObject go through onErr to onVodErr, while those of a Q&A page
 * go only to the errCodeListener given with that call.
 */
package com.gensee.vod;

import android.content.Context;

import com.gensee.common.ServiceType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.net.AbsRtAction;
import com.gensee.net.StringRes;
import com.gensee.offline.OnHistoryErrCodeListener;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the site for a recording (GET http://domain/sdk/vod?...) and for its Q&A history
 * (GET http://domain/sdk/vod/qa?vodid=..&page=.., pages from 1). The site answers JSON with
 * "code" 0, or a negative "code" (AbsRtAction.ErrCode) that goes to the error callback.
 */
public class VodSite extends AbsRtAction {
    private static final String TAG = "VodSite";

    /**
     * Set only after getVodObject's param check passes, so a later getVodObject with another
     * domain moves every Q&A request after it to that host.
     */
    private String domain;
    /**
     * May be null, and every callback checks it. The answer handlers read the field when the
     * answer arrives, so a listener set after a request was sent still gets that answer.
     */
    private OnVodListener vodListener;

    public interface OnVodListener {
        void onVodObject(String vodId);

        void onVodErr(int errCode);

        void onVodDetail(VodObject vodObject);

        void onChatHistory(String vodId, List<ChatMsg> list, int pageIndex, boolean over);

        void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean over);
    }

    /**
     * Nothing to prepare before the site is asked; ret (may be null) is answered at once.
     */
    public static void init(Context context, OnTaskRet ret) {
        if (ret != null) {
            ret.onTaskRet(true, 0, "");
        }
    }

    public VodSite(Context context) {
        super(null);
    }

    public void setVodListener(OnVodListener vodListener) {
        this.vodListener = vodListener;
    }

    @Override
    protected void onErr(int err) {
        if (vodListener != null) {
            vodListener.onVodErr(err);
        }
    }

    /**
     * The answer comes later through onVodObject (after VodMr has the recording) or onVodErr.
     */
    public void getVodObject(InitParam param) {
        // An invalid param is reported at once, before any request and without touching domain.
        if (param == null || !param.isValid()) {
            GenseeLog.w(TAG, "getVodObject param is invalid " + param);
            onErr(ErrCode.ERR_PARAM);
            return;
        }
        domain = param.getDomain();
        // Each user value is URL-encoded; servicetype is 1 only for TRAINING and 0 for any other
        // value.
        String url = "http://" + domain + "/sdk/vod"
                + "?number=" + StringUtil.urlEncode(param.getNumber())
                + "&loginname=" + StringUtil.urlEncode(param.getLoginAccount())
                + "&loginpwd=" + StringUtil.urlEncode(param.getLoginPwd())
                + "&nickname=" + StringUtil.urlEncode(param.getNickName())
                + "&vodpwd=" + StringUtil.urlEncode(param.getJoinPwd())
                + "&k=" + StringUtil.urlEncode(param.getK())
                + "&servicetype=" + (param.getServiceType() == ServiceType.TRAINING ? 1 : 0);
        doGetRequest(url, new StringRes() {

            public void onRes(String res) {
                VodObject vod = new VodObject();
                try {
                    JSONObject json = new JSONObject(res);
                    // getInt throws if "code" is missing or not a number, which is reported as
                    // ERR_SERVICE; a non-zero code goes to onVodErr unchanged.
                    int code = json.getInt("code");
                    if (code != 0) {
                        GenseeLog.w(TAG, "getVodObject refused code = " + code);
                        onErr(code);
                        return;
                    }
                    // vodId is required, since getString throws without it. subject and url fall
                    // back to null, and loop to false.
                    vod.setVodId(json.getString("vodId"));
                    vod.setVodSubject(json.optString("subject", null));
                    vod.setLoop(json.optBoolean("loop"));
                    vod.setUrl(json.optString("url", null));
                } catch (JSONException e) {
                    GenseeLog.e(TAG, e);
                    onErr(ErrCode.ERR_SERVICE);
                    return;
                }
                // The recording is stored before the listener is told, so onVodObject can fetch it
                // by id; a repeated id replaces the earlier entry.
                VodMr.getIns().addVodObj(vod);
                if (vodListener != null) {
                    vodListener.onVodObject(vod.getVodId());
                }
            }

            public void onConnectError(int errorCode, String errInfo) {
                GenseeLog.w(TAG, "getVodObject connect error " + errorCode + " " + errInfo);
                // The transport's own code and text are only logged; the listener sees
                // ERR_CONNECT.
                onErr(ErrCode.ERR_CONNECT);
            }
        });
    }

    /**
     * Needs the domain of an earlier getVodObject. Errors go to errCodeListener (may be null).
     */
    public void getQaHistory(final String vodId, final int pageIndex,
                             final OnHistoryErrCodeListener errCodeListener) {
        // pageIndex is written as given; only vodId is encoded.
        String url = "http://" + domain + "/sdk/vod/qa?vodid=" + StringUtil.urlEncode(vodId)
                + "&page=" + pageIndex;
        doGetRequest(url, new StringRes() {

            public void onRes(String res) {
                List<QAMsg> list = new ArrayList<QAMsg>();
                boolean more;
                try {
                    JSONObject json = new JSONObject(res);
                    int code = json.getInt("code");
                    if (code != 0) {
                        GenseeLog.w(TAG, "getQaHistory refused code = " + code);
                        err(code);
                        return;
                    }
                    // "list" is required, and an empty array gives an empty page. Each field of an
                    // entry is optional and falls back to null.
                    JSONArray qas = json.getJSONArray("list");
                    for (int i = 0; i < qas.length(); i++) {
                        JSONObject q = qas.getJSONObject(i);
                        QAMsg msg = new QAMsg();
                        msg.setQuestion(q.optString("question", null));
                        msg.setQuestionOwner(q.optString("questionOwner", null));
                        msg.setAnswer(q.optString("answer", null));
                        msg.setAnswerOwner(q.optString("answerOwner", null));
                        list.add(msg);
                    }
                    // A missing "more" reads as false, so the page is reported as the last: more
                    // true gives over false, and absent or false gives over true.
                    more = json.optBoolean("more");
                } catch (JSONException e) {
                    GenseeLog.e(TAG, e);
                    err(ErrCode.ERR_SERVICE);
                    return;
                }
                if (vodListener != null) {
                    vodListener.onQaHistory(vodId, list, pageIndex, !more);
                }
            }

            public void onConnectError(int errorCode, String errInfo) {
                GenseeLog.w(TAG, "getQaHistory connect error " + errorCode + " " + errInfo);
                err(ErrCode.ERR_CONNECT);
            }

            // Carries a refused code, ERR_SERVICE or ERR_CONNECT to the per-call listener, or
            // drops it when that listener is null.
            private void err(int code) {
                if (errCodeListener != null) {
                    errCodeListener.onErrCode(code);
                }
            }
        });
    }
}
