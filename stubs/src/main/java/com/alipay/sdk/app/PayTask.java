// Stand-in for the Alipay payment SDK's PayTask (not served by the reachable repositories).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay() answers at once, in the payment sdk's result format, with status 6001 (the user left the
 * payment), so nothing is ever paid; only a test's own answerNext call makes the next pay() answer
 * another status, e.g. "9000" (paid).
 */
public class PayTask {

    private static final String NOT_PAID = "6001";

    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    public static synchronized void answerNext(String resultStatus) {
        nextStatus = resultStatus;
    }

    /**
     * Answers at once with no payment screen, ignoring orderInfo, unlike the real SDK, which
     * blocks while the user pays.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextStatus != null ? nextStatus : NOT_PAID;
            nextStatus = null;
        }
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
