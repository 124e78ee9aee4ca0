package com.gensee.vod;

import com.gensee.entity.VodObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The recordings the site has answered for, by vod id.
 */
public class VodMr {
    /**
     * One instance for the process, created on first use.
     */
    private static VodMr ins;

    private final Map<String, VodObject> vodObjects = new HashMap<String, VodObject>();

    public static synchronized VodMr getIns() {
        if (ins == null) {
            ins = new VodMr();
        }
        return ins;
    }

    public synchronized void addVodObj(VodObject vodObject) {
        // A later answer for the same vod id replaces the earlier one.
        vodObjects.put(vodObject.getVodId(), vodObject);
    }

    /**
     * null when the site has not answered for this id
     */
    public synchronized VodObject getVodObjById(String vodId) {
        return vodObjects.get(vodId);
    }
}
