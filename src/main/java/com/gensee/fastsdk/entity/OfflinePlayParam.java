package com.gensee.fastsdk.entity;

import java.io.File;
import java.io.Serializable;

/**
 * A downloaded recording to play offline (GenseeVod.startVod): the local path of the recording.
 * It travels to the vod screen as an intent extra.
 */
public class OfflinePlayParam implements Serializable {

    private final String localPath;

    public OfflinePlayParam(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * False for a null path, or for a path with no file at the moment of the call.
     */
    public boolean isValid() {
        return localPath != null && new File(localPath).exists();
    }
}
