/*
 * Formats Unix timestamps given in seconds as date-time text.
 */
package com.gensee.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 秒级时间戳转为 yyyy-MM-dd HH:mm:ss
     */
    public static String getStringDateShort(long seconds) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Seconds are multiplied by 1000 because Date takes milliseconds, and the default time
        // zone applies.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(new Date(seconds * 1000));
    }
}
