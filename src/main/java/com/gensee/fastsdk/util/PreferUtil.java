package com.gensee.fastsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local store of the screens' settings (pip position, video closed, danmaku shown, ...). It is a
 * file of its own, so RTSharedPref.clear() at a new live does not wipe it. getIns() returns null
 * before initPref.
 */
public class PreferUtil {

    /**
     * A file name of its own, apart from the room's preferences, so clearing those leaves these
     * settings in place.
     */
    private static final String PREF_NAME = "gs_fast_pref";

    private static PreferUtil ins;

    private final SharedPreferences pref;

    /**
     * The application context is kept, so the singleton never holds an Activity past its life.
     */
    private PreferUtil(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the store; later calls, whatever their context, change nothing.
     */
    public static synchronized void initPref(Context context) {
        if (ins == null) {
            ins = new PreferUtil(context);
        }
    }

    public static PreferUtil getIns() {
        return ins;
    }

    /**
     * -1 when never stored (MIC_STATUS: anything but 0, a closed mic, opens it at the join).
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    /**
     * False when the key was never stored.
     */
    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    /**
     * apply() updates memory at once and writes the file in the background, so a read right after
     * already sees the value.
     */
    public void putInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }
}
