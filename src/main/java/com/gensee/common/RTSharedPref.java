/*
 * Singleton over the private preferences file "gs_rt_pref". initPref creates it once, and later
 * calls ignore their context. The put methods commit synchronously and return whether the write
 * succeeded.
 */
package com.gensee.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 房间设置的本地存储，initPref 之前 getIns() 返回 null
 */
public class RTSharedPref {

    private static final String PREF_NAME = "gs_rt_pref";

    private static RTSharedPref ins;

    private final SharedPreferences pref;

    private RTSharedPref(Context context) {
        // Built from the application context, so the stored singleton does not keep the caller's
        // context.
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void initPref(Context context) {
        // A second call does nothing, so the first context given wins.
        if (ins == null) {
            ins = new RTSharedPref(context);
        }
    }

    public static RTSharedPref getIns() {
        return ins;
    }

    public int getInt(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public boolean putInt(String key, int value) {
        // commit writes before returning; false means the value was not stored.
        return pref.edit().putInt(key, value).commit();
    }

    public boolean putString(String key, String value) {
        return pref.edit().putString(key, value).commit();
    }

    public void clear() {
        // Every key in this file is removed, and the commit result is not returned.
        pref.edit().clear().commit();
    }
}
