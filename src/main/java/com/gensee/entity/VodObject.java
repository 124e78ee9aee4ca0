/*
 * Plain holder of one recording entry: its vodId, vodSubject, a loop flag and the url, each stored
 * exactly as set.
 */
package com.gensee.entity;

public class VodObject {
    private String vodId;
    private String vodSubject;
    /**
     * A primitive boolean, false until setLoop(true) is called.
     */
    private boolean loop;
    private String url;

    public String getVodId() {
        return vodId;
    }

    public void setVodId(String vodId) {
        this.vodId = vodId;
    }

    public String getVodSubject() {
        return vodSubject;
    }

    public void setVodSubject(String vodSubject) {
        this.vodSubject = vodSubject;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** Where the player fetches the recording from, as the site answered. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
