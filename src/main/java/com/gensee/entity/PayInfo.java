package com.gensee.entity;

import com.gensee.utils.GenseeLog;

import org.json.JSONObject;

/**
 * The order the reward server creates at /newOrder. Its answer is a JSON object such as
 * {"result":0,"orderInfo":"..."}; orderInfo is handed to the payment app as it is.
 */
public class PayInfo {
    private static final String TAG = "PayInfo";
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Returns null for a null or unparsable answer, a result other than 0, or an answer without
     * orderInfo, so the caller reports a server failure.
     */
    public static PayInfo build(String serverResponse) {
        if (serverResponse == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(serverResponse);
            // A missing orderInfo becomes "", which the check below treats as a failure.
            String orderInfo = json.optString("orderInfo", "");
            // A missing result reads as 0, so an answer that has no result but does have an
            // orderInfo still succeeds.
            if (json.optInt("result", 0) != 0 || "".equals(orderInfo)) {
                GenseeLog.w(TAG, "build order failed: " + serverResponse);
                return null;
            }
            PayInfo payInfo = new PayInfo();
            payInfo.setOrderInfo(orderInfo);
            return payInfo;
        } catch (Exception e) {
            GenseeLog.w(TAG, "build bad answer: " + serverResponse);
            return null;
        }
    }

    @Override
    public String toString() {
        return "PayInfo{orderInfo=" + orderInfo + "}";
    }
}
