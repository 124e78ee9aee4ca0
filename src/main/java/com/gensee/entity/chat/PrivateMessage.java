/*
 * Chat item that adds a receiveName to AbsChatMessage's sender, text and time fields.
 */
package com.gensee.entity.chat;

public class PrivateMessage extends AbsChatMessage {
    private String receiveName;

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }
}
