package com.gensee.utils.upload;

import android.content.Context;

import com.gensee.utils.GenseeLog;

/**
 * Who the diagnostic logs belong to. Setting it starts the file log named after the tag and
 * writes the identity at its head.
 */
public class LogProperty {
    private static final LogProperty ins = new LogProperty();

    private String appName = "";
    private String defDesc = "";

    public static LogProperty getIns() {
        return ins;
    }

    public synchronized void setProperty(Context context, String nickName, String liveId, long userId, int siteId, String tag) {
        // The package name becomes the "app" field of diagnostic reports.
        appName = context.getPackageName();
        // Opens or switches the file log first, so the identity line below lands in it.
        GenseeLog.init(tag);
        GenseeLog.i(tag, "app = " + appName + " siteId = " + siteId + " liveId = " + liveId
                + " userId = " + userId + " nickName = " + nickName);
    }

    public synchronized void setDefDesc(String defDesc) {
        this.defDesc = defDesc;
    }

    public synchronized String getDefDesc() {
        return defDesc;
    }

    public synchronized String getAppName() {
        return appName;
    }
}
