/*
 * Joins the publisher's room routine to the shared chat queue. The constructor registers this
 * object as the chat callback of the RTRoom singleton, and release unregisters it and clears the
 * queue. Sends need my user info from UserManager and pass my role as a string and my name along
 * with the rich text. Incoming chat is sorted by chat type into public or private entries. The
 * chat mode is read live from the room rather than cached, and the enable flag is kept from the
 * room's callback.
 */
package com.gensee.fastsdk.ui.holder.chat.impl;

import android.content.Context;

import com.gensee.callback.IChatCallBack;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.room.RTRoom;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.UserInfo;
import com.gensee.user.UserManager;
import com.gensee.utils.GenseeLog;

/**
 * Publisher-side chat: sends through the room routine and puts the room's chat into MsgQueue.
 * The server sends my own public messages back to me; my private ones are kept when sent,
 * because the copy coming back does not tell whom they went to.
 */
public class RTChatImpl implements AbsChatImpl, IChatCallBack {
    private static final String TAG = "RTChatImpl";

    /**
     * volatile because the room callback thread writes it and the UI thread reads it.
     */
    private volatile boolean chatEnable = true;
    private OnChatModeChangeListener onChatModeChangeListener;

    public interface OnChatModeChangeListener {
        void onChatModeChange(int chatMode);
    }

    /** 上下走马灯：广播消息和私聊消息 */
    public interface OnChatTopMsgTipListener {
        void onBraodcastMsg(String msg);

        void onPrivateMsg(String msg);
    }

    public RTChatImpl(Context context) {
        RTRoom.getIns().setChatCallBack(this);
    }

    @Override
    public void sendPublicMsg(String content, String rich) {
        // Without my user info, nothing is sent and the call returns silently.
        UserInfo self = UserManager.getIns().getMyUserInfo();
        if (self == null) {
            return;
        }
        RTRoom.getIns().getRoutine().chatWithPublic(rich, String.valueOf(self.getRole()), self.getName(), null);
    }

    @Override
    public void sendPrivateMsg(String content, String rich, UserInfo toUser) {
        UserInfo self = UserManager.getIns().getMyUserInfo();
        if (self == null || toUser == null) {
            return;
        }
        // The role goes out as its decimal string. As on the watcher side, only the private
        // message gets a local copy, keyed by the receiver's id.
        RTRoom.getIns().getRoutine().chatWithPersion(rich, String.valueOf(self.getRole()), toUser.getId(), self.getName(), null);
        PrivateMessage msg = new PrivateMessage();
        PlayerChatImpl.fill(msg, self.getId(), self.getName(), self.getRole(), content, rich, System.currentTimeMillis());
        msg.setReceiveName(toUser.getName());
        MsgQueue.getIns().addPrivateMsg(msg, toUser.getId());
    }

    @Override
    public int getChatMode() {
        return RTRoom.getIns().getChatMode();
    }

    @Override
    public void setOnChatModeChangeListener(OnChatModeChangeListener chatModeChangeListener) {
        this.onChatModeChangeListener = chatModeChangeListener;
    }

    @Override
    public boolean getChatEnable() {
        return chatEnable;
    }

    @Override
    public void release() {
        // Unregistering first stops further callbacks from refilling the queue after it is
        // cleared.
        RTRoom.getIns().setChatCallBack(null);
        MsgQueue.getIns().clear();
    }

    /**
     * A room broadcast (a host joined, a user muted or ejected) as a system line in the chat list.
     */
    public void onSysMsg(String text) {
        SysMessage msg = new SysMessage();
        PlayerChatImpl.fill(msg, 0, "", 0, text, text, System.currentTimeMillis());
        MsgQueue.getIns().addMsg(msg);
    }

    /**
     * A "X tipped" line in the chat list.
     */
    public void addTipMessage(String text) {
        TipMessage msg = new TipMessage();
        PlayerChatImpl.fill(msg, 0, "", 0, text, text, System.currentTimeMillis());
        MsgQueue.getIns().addMsg(msg);
    }

    @Override
    public void OnChatJoinConfirm(boolean onValue) {
        GenseeLog.d(TAG, "OnChatJoinConfirm " + onValue);
    }

    @Override
    public void onChatMessage(long senderId, int chatType, String text, int recvUserId,
                              String nickname, String userRole, String msgId) {
        // The role arrives as a string. Text that does not parse, such as "host", is logged and
        // the role falls back to 0.
        int role = 0;
        try {
            role = Integer.parseInt(userRole);
        } catch (NumberFormatException e) {
            GenseeLog.w(TAG, "chat role " + userRole);
        }
        UserInfo self = UserManager.getIns().getMyUserInfo();
        // Types are matched by enum ordinal, and any type other than broadcast or private is
        // ignored. Unlike the watcher side, received lines are stamped with the device clock, not
        // a server time.
        if (chatType == IRTEvent.CHAT_TYPE.CHAT_TYPE_BROADCAST.ordinal()) {
            PublicMessage msg = new PublicMessage();
            PlayerChatImpl.fill(msg, senderId, nickname, role, text, text, System.currentTimeMillis());
            MsgQueue.getIns().addMsg(msg);
        } else if (chatType == IRTEvent.CHAT_TYPE.CHAT_TYPE_PRIVATE.ordinal()) {
            // Skips the echo of my own private message, already queued by sendPrivateMsg; public
            // echoes are kept, since they are the only copy.
            if (self != null && self.getId() == senderId) {
                return;
            }
            PrivateMessage msg = new PrivateMessage();
            PlayerChatImpl.fill(msg, senderId, nickname, role, text, text, System.currentTimeMillis());
            // When my user info is missing, the receiver name is left empty instead of failing.
            msg.setReceiveName(self == null ? "" : self.getName());
            MsgQueue.getIns().addPrivateMsg(msg, senderId);
        }
    }

    @Override
    public void OnChatMyselfEnable(boolean bEnable) {
        chatEnable = bEnable;
    }

    @Override
    public void OnChatEmotionIconUpdate(String value) {
    }

    @Override
    public void onChatCensor(long customUid, String value) {
    }
}
