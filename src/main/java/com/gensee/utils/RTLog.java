/*
 * Room-module logging that forwards info messages to GenseeLog, so they reach logcat and the file
 * log.
 */
package com.gensee.utils;

/**
 * 房间模块日志
 */
public class RTLog {

    public static void i(String tag, String msg) {
        GenseeLog.i(tag, msg);
    }
}
