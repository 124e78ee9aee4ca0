/*
 * Joins a watcher's Player to the shared chat queue in both directions. Outgoing text goes through
 * the Player once setModuleHandle has supplied it; before that, sends are silently dropped.
 * Incoming public and private chat, system lines and tip lines are turned into chat entities by
 * fill and added to MsgQueue. Private messages also notify the top marquee and the bottom
 * listener, and mode changes notify the mode listener. Both the constructor and release clear the
 * queue, so one session never sees another's messages.
 */
package com.gensee.fastsdk.ui.holder.chat.impl;

import android.content.Context;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.fastsdk.ui.holder.TopMsgTipHolder;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.player.OnChatListener;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;

/**
 * Watcher-side chat: sends through the Player and puts the room's chat into MsgQueue. The server
 * sends my own public messages back to me; my private ones are kept when sent, because the copy
 * coming back does not tell whom they went to.
 */
public class PlayerChatImpl implements AbsChatImpl, OnChatListener {
    private Player player;
    /**
     * volatile because the Player's callback thread writes these values and the UI thread reads
     * them through getChatMode and getChatEnable.
     */
    private volatile int chatMode = 1;
    private volatile boolean chatEnable = true;
    private RTChatImpl.OnChatModeChangeListener onChatModeChangeListener;
    private RTChatImpl.OnChatTopMsgTipListener onChatTopMsgTipListener;
    private OnPublicChatMsgListener onPublicChatMsgListener;
    private OnMsgBottomListener onMsgBottomListener;

    public interface OnPublicChatMsgListener {
        void onPublicChatMsg(ChatMsg msg);
    }

    public interface OnMsgBottomListener {
        void onPrivateMsg(UserInfo fromUser);
    }

    public PlayerChatImpl(Context context) {
        // a new session's chat starts empty, also after a screen that never released the queue
        MsgQueue.getIns().clear();
    }

    public void setModuleHandle(Player player) {
        // Needed before any send, and for isSelfSend; with a null player every send returns early
        // and no message counts as mine.
        this.player = player;
    }

    public void setTopMsgTipHolder(TopMsgTipHolder topMsgTipHolder) {
        this.onChatTopMsgTipListener = topMsgTipHolder;
    }

    public void setOnPublicChatMsgListener(OnPublicChatMsgListener l) {
        this.onPublicChatMsgListener = l;
    }

    public void setOnMsgBottomListener(OnMsgBottomListener l) {
        this.onMsgBottomListener = l;
    }

    @Override
    public void sendPublicMsg(String content, String rich) {
        if (player != null) {
            // Only the rich text goes out; the plain content is not sent. No local copy is queued,
            // because the echoed copy arrives through onChatWithPublic.
            player.chatWithPublic(rich, null);
        }
    }

    @Override
    public void sendPrivateMsg(String content, String rich, UserInfo toUser) {
        if (player == null || toUser == null) {
            return;
        }
        // The local copy is keyed by the receiver's id, so it lands in the conversation with that
        // user. When the Player has no self info, the message is still sent but nothing is queued
        // locally.
        player.chatWithPersion(rich, toUser.getId(), null);
        UserInfo self = player.getSelfInfo();
        if (self != null) {
            PrivateMessage msg = new PrivateMessage();
            fill(msg, self.getId(), self.getName(), self.getRole(), content, rich, System.currentTimeMillis());
            msg.setReceiveName(toUser.getName());
            MsgQueue.getIns().addPrivateMsg(msg, toUser.getId());
        }
    }

    @Override
    public int getChatMode() {
        return chatMode;
    }

    @Override
    public void setOnChatModeChangeListener(RTChatImpl.OnChatModeChangeListener chatModeChangeListener) {
        this.onChatModeChangeListener = chatModeChangeListener;
    }

    @Override
    public boolean getChatEnable() {
        return chatEnable;
    }

    @Override
    public void release() {
        // Listeners are cleared before the queue, so late callbacks do not reach released views.
        // The player reference is kept, so sends still go through after release.
        onPublicChatMsgListener = null;
        onMsgBottomListener = null;
        onChatTopMsgTipListener = null;
        MsgQueue.getIns().clear();
    }

    /**
     * A system line in the chat list, also shown on the top marquee.
     */
    public void onSysMsg(String text) {
        SysMessage msg = new SysMessage();
        // System lines have sender id 0, an empty name and role 0, and the same text serves as
        // both plain and rich text.
        fill(msg, 0, "", 0, text, text, System.currentTimeMillis());
        MsgQueue.getIns().addMsg(msg);
        // The field is read once into a local, so a concurrent release that nulls it cannot land
        // between the check and the call.
        RTChatImpl.OnChatTopMsgTipListener l = onChatTopMsgTipListener;
        if (l != null) {
            l.onBraodcastMsg(text);
        }
    }

    /**
     * A "X tipped" line in the chat list.
     */
    public void addTipMessage(String text) {
        TipMessage msg = new TipMessage();
        fill(msg, 0, "", 0, text, text, System.currentTimeMillis());
        MsgQueue.getIns().addMsg(msg);
    }

    /**
     * Compares ids only. It returns false when either the player or its self info is missing, so
     * every message is then treated as someone else's.
     */
    public boolean isSelfSend(ChatMsg msg) {
        UserInfo self = player == null ? null : player.getSelfInfo();
        return self != null && msg.getSenderId() == self.getId();
    }

    @Override
    public void onChatWithPublic(ChatMsg chatMsg) {
        PublicMessage msg = new PublicMessage();
        // The server's timestamp is kept here, while locally made lines use the device clock.
        fill(msg, chatMsg.getSenderId(), chatMsg.getSender(), chatMsg.getSenderRole(),
                chatMsg.getContent(), chatMsg.getRichText(), chatMsg.getTimeStamp());
        MsgQueue.getIns().addMsg(msg);
        OnPublicChatMsgListener l = onPublicChatMsgListener;
        if (l != null) {
            l.onPublicChatMsg(chatMsg);
        }
    }

    @Override
    public void onChatWithPersion(ChatMsg chatMsg) {
        // My own private message comes back from the server; it was already queued with its
        // receiver in sendPrivateMsg, so the echo is dropped.
        if (isSelfSend(chatMsg)) {
            return;
        }
        UserInfo self = player == null ? null : player.getSelfInfo();
        PrivateMessage msg = new PrivateMessage();
        fill(msg, chatMsg.getSenderId(), chatMsg.getSender(), chatMsg.getSenderRole(),
                chatMsg.getContent(), chatMsg.getRichText(), chatMsg.getTimeStamp());
        msg.setReceiveName(self == null ? "" : self.getName());
        // Keyed by the sender's id, so replies join the conversation opened with that user by
        // sendPrivateMsg.
        MsgQueue.getIns().addPrivateMsg(msg, chatMsg.getSenderId());

        RTChatImpl.OnChatTopMsgTipListener tip = onChatTopMsgTipListener;
        if (tip != null) {
            tip.onPrivateMsg(chatMsg.getContent());
        }
        OnMsgBottomListener l = onMsgBottomListener;
        if (l != null) {
            // The listener gets a fresh UserInfo holding only the sender's id and name; no other
            // fields are set.
            UserInfo fromUser = new UserInfo();
            fromUser.setId(chatMsg.getSenderId());
            fromUser.setName(chatMsg.getSender());
            l.onPrivateMsg(fromUser);
        }
    }

    @Override
    public void onChatEnable(boolean enable) {
        chatEnable = enable;
    }

    @Override
    public void onChatMode(int mode) {
        // The mode is stored before the listener is called, so a listener that reads getChatMode
        // sees the new value.
        chatMode = mode;
        RTChatImpl.OnChatModeChangeListener l = onChatModeChangeListener;
        if (l != null) {
            l.onChatModeChange(mode);
        }
    }

    /**
     * Package-visible and static so RTChatImpl builds its entities the same way.
     */
    static void fill(AbsChatMessage msg, long senderId, String sender, int role, String text, String rich, long time) {
        msg.setSendUserId(senderId);
        msg.setSendUserName(sender);
        msg.setSenderRole(role);
        msg.setText(text);
        msg.setRich(rich);
        msg.setTime(time);
    }
}
