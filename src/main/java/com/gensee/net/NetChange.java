/*
 * Singleton that passes Android connectivity-change broadcasts on to a small list of registered
 * listeners, and can log the current Wi-Fi and cellular signal readings. setUp must run first: it
 * registers one receiver on the application context and stores the WifiManager. release
 * unregisters that receiver and empties the listener list, after which setUp can register again.
 * Adding, removing, dispatching and clearing listeners all synchronize on the list object itself.
 */
package com.gensee.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.gensee.utils.GenseeLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/*
 * 网络改变监听器
 */
public class NetChange {

    private TelephonyManager gsmMgr;
    private WifiManager wifiManager;
    private SignalStrength gsm;

    /**
     * Held as soft references rather than strong ones; release reads both back to unregister the
     * receiver from the same context.
     */
    private SoftReference<Context> app;
    private SoftReference<BroadcastReceiver> srReceiver = null;

    private List<OnNetChangeListener> changeListeners;
    /**
     * Cap checked in addOnNetChangeListener; the check there lets the list reach six entries, not
     * five.
     */
    private final static int MAXSIZE = 5;

    private static NetChange ins = new NetChange();

    public static NetChange getIns() {
        return ins;
    }

    private NetChange() {

    }

    public void setUp(final Context context) {
        Context ctx = context.getApplicationContext();
        // A non-null srReceiver means a receiver is already registered, so repeated setUp calls
        // register nothing new until release resets it.
        if (srReceiver == null && context != null) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (changeListeners != null) {
                        // Dispatch runs under the list lock, so add and remove cannot change the
                        // list mid-iteration; listeners are called in list order.
                        synchronized (changeListeners) {
                            for (OnNetChangeListener ls : changeListeners) {
                                ls.onNetChange(context);
                            }
                        }
                    }
                }
            };
            ctx.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            srReceiver = new SoftReference<BroadcastReceiver>(receiver);
            app = new SoftReference<Context>(ctx);
            wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        }
    }

    public void release() {
        try {
            if (changeListeners != null) {

                synchronized (changeListeners) {
                    changeListeners.clear();
                }
            }

            if (app != null) {
                Context ctx = app.get();
                app.clear();
                BroadcastReceiver receiver = srReceiver.get();
                srReceiver.clear();
                ctx.unregisterReceiver(receiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Reset in finally so a later setUp registers afresh even when unregistering threw.
            srReceiver = null;
            app = null;
        }
    }

    public void addOnNetChangeListener(OnNetChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (changeListeners == null) {
            changeListeners = new ArrayList<OnNetChangeListener>(1);
        }
        synchronized (changeListeners) {
            // Example: with five listeners the check fails and a sixth is appended. Adding a
            // seventh finds size 6 > 5, removes index 5 (the sixth) and appends, so the list stays
            // at six and only the last slot is replaced.
            if (changeListeners.size() > MAXSIZE) {
                changeListeners.remove(MAXSIZE);
            }
            changeListeners.add(listener);
        }
    }

    public void removeNetChangeListener(OnNetChangeListener listener) {
        if (changeListeners == null || listener == null) {
            return;
        }
        synchronized (changeListeners) {
            changeListeners.remove(listener);
        }
    }

    public void printSigalLevel() {
        int wifiSigal = 0;
        int level = 0;
        if (wifiManager != null) {
            WifiInfo wifiI = wifiManager.getConnectionInfo();
            if(wifiI != null) {
                wifiSigal = wifiI.getRssi();
                // Maps the RSSI onto six buckets, giving a level from 0 to 5; both values stay 0
                // when there is no Wi-Fi info.
                level = WifiManager.calculateSignalLevel(wifiSigal, 6);
            }
        }
        int gsmOrCdma = 0;
        if (gsm != null) {
            if (gsm.isGsm()) {
                // Converts GSM ASU to dBm, e.g. ASU 10 gives -113 + 20 = -93 dBm; the CDMA branch
                // reads dBm directly.
                gsmOrCdma = -113 + (2 * gsm.getGsmSignalStrength());
            } else {
                gsmOrCdma = gsm.getCdmaDbm();
            }
        }

        GenseeLog.d("NetChange", String.format("NetChange printSigalLevel wifiSignal = %d level = %d "
                + "gsmOrCdma signal = %d", wifiSigal, level, gsmOrCdma));
    }

}
