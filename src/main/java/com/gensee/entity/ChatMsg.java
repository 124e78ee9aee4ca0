/*
 * Plain holder of one chat message, filled through its setters and read back unchanged. Nothing
 * checks or converts the values, so an unset field reads as null for the texts and as 0 for
 * senderId, senderRole and timeStamp.
 */
package com.gensee.entity;

/**
 * A chat message as the player delivers it; timeStamp is in ms.
 */
public class ChatMsg {
    private String content;
    /**
     * Kept beside content as a separate field; neither setter derives one text from the other.
     */
    private String richText;
    private String sender;
    private long senderId;
    private int senderRole;
    private long timeStamp;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRichText() {
        return richText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
