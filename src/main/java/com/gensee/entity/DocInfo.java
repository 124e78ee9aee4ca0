package com.gensee.entity;

/**
 * A document of a recording (a chapter): its name and the play position (ms) where it is shown.
 */
public class DocInfo {
    private String docName;
    /**
     * As an int of ms, this holds up to 2147483647 ms, about 24.8 days.
     */
    private int timeStamp;

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }
}
