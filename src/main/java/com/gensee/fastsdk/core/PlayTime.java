/*
 * Synchronized singleton that adds up online time over join intervals until clean logs and resets
 * it.
 */
package com.gensee.fastsdk.core;

import com.gensee.utils.GenseeLog;

/**
 * 播放统计：加入成功后开始计算在线时长，重连或离开时累计
 */
public class PlayTime {
    private static final String TAG = "PlayTime";

    private static PlayTime ins;

    private long joinTime;//本次开始计时的时间，0 表示未在计时
    private long playTime;//累计在线时长 ms

    public static synchronized PlayTime getIns() {
        if (null == ins) {
            ins = new PlayTime();
        }
        return ins;
    }

    private PlayTime() {
    }

    /**
     * Closes any open interval into playTime first, then starts a new one only when joined is
     * true. For example, a join at 10 000 and another call at 25 000 add 15 000 ms and restart
     * timing at 25 000.
     */
    public synchronized void setJoinTime(boolean joined) {
        long now = System.currentTimeMillis();
        if (joinTime > 0) {
            playTime += now - joinTime;
            joinTime = 0;
        }
        if (joined) {
            joinTime = now;
        }
    }

    /**
     * Closes the current interval before logging so the last stretch is counted, then sets the
     * total back to 0.
     */
    public synchronized void clean() {
        setJoinTime(false);
        GenseeLog.i(TAG, "online time " + playTime / 1000 + "s");
        playTime = 0;
    }
}
