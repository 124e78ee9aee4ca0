package com.gensee.entity.chat;

/**
 * Base of the chat list items. text is plain, rich is the HTML form; time is in ms;
 * sendUserId 0 means the sender is unknown.
 */
public abstract class AbsChatMessage {
    private String sendUserName;
    /**
     * Also 0 when never set, so an unset id reads the same as an unknown sender.
     */
    private long sendUserId;
    /**
     * A role bit set, in the form RoleType.isHost reads.
     */
    private int senderRole;
    private String text;
    /**
     * text and rich are set separately; nothing here keeps them in step, and either may be null.
     */
    private String rich;
    private long time;

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRich() {
        return rich;
    }

    public void setRich(String rich) {
        this.rich = rich;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
