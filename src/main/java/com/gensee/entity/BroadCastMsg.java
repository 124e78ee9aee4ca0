/*
 * Plain holder of one broadcast message's text, null until setContent is called.
 */
package com.gensee.entity;

public class BroadCastMsg {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
