/*
 * Turns the device's active connection into one small integer code and passes it to a single
 * listener each time a broadcast arrives. BaseActivity registers it for CONNECTIVITY_ACTION, with
 * the screen as the listener. getNetType is static, so a screen can also read the current code
 * directly without waiting for a broadcast.
 */
package com.gensee.fastsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.gensee.utils.GenseeLog;

/**
 * Tells the screen the network type at each connectivity change:
 * 1 2G, 2 3G, 3 4G, 4 wifi (or cable), 5 no network.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectionReceiver";

    public interface OnNetSwitchListener {
        void onSwitchMobile(int netType);
    }

    private final OnNetSwitchListener listener;

    public ConnectionReceiver(OnNetSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int netType = getNetType(context);
        GenseeLog.d(TAG, "onReceive netType = " + netType);
        // The listener is called on every broadcast, even when the code has not changed, so the
        // listener given to the constructor must not be null.
        listener.onSwitchMobile(netType);
    }

    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A missing or not yet connected network returns 5 before info is read any further.
        if (info == null || !info.isConnected()) {
            return 5;
        }
        // Any type other than TYPE_MOBILE, such as wifi or ethernet, returns 4, so only mobile
        // connections reach the subtype switch.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 4;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            // Example: a phone on LTE, IWLAN or NR returns 3, while one on HSPA falls in the group
            // above and returns 2.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 3;
            default:
                // GPRS, EDGE, CDMA, 1xRTT, iDEN, GSM and unknown mobile types count as 2G
                return 1;
        }
    }
}
