/*
 * Relays each chat event from the engine to the chat callback when one is set, and silently drops
 * it otherwise. The only state kept here is the enable flag from OnChatMyselfEnable, which
 * isChatEnable returns at any time without going through the callback.
 */
package com.gensee.routine;

import com.gensee.callback.IChatCallBack;
import com.gensee.room.AbsModule;
import com.gensee.utils.GenseeLog;

/**
 * Forwards chat events to the chat callback and remembers whether this user may chat.
 */
public class ChatEventImpl extends AbsModule implements IRTEvent.IChatEvent {
    private static final String TAG = "ChatEventImpl";
    private IChatCallBack chatCallBack;
    /**
     * volatile so a value stored by OnChatMyselfEnable on one thread is seen by isChatEnable on
     * another; it starts true, so chat counts as allowed before any enable event arrives.
     */
    private volatile boolean isChatEnable = true;

    public void setChatCallBack(IChatCallBack chatCallBack) {
        this.chatCallBack = chatCallBack;
    }

    /**
     * Last value of OnChatMyselfEnable; true until the room says otherwise.
     */
    public boolean isChatEnable() {
        return isChatEnable;
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

    @Override
    public void OnChatJoinConfirm(boolean onValue) {
        GenseeLog.d(TAG, "OnChatJoinConfirm onValue = " + onValue);
        if (null != chatCallBack) {
            chatCallBack.OnChatJoinConfirm(onValue);
        }
    }

    @Override
    public void onChatMessage(long senderId, int recvType, String msgdisplay, int recvUserId,
                              String nickname, String userRole, String msgId) {
        if (null != chatCallBack) {
            chatCallBack.onChatMessage(senderId, recvType, msgdisplay, recvUserId, nickname,
                    userRole, msgId);
        }
    }

    @Override
    public void OnChatMyselfEnable(boolean bEnable) {
        GenseeLog.d(TAG, "OnChatMyselfEnable bEnable = " + bEnable);
        // The flag is stored before the callback runs, so a callback that calls isChatEnable
        // already sees the new value.
        isChatEnable = bEnable;
        if (null != chatCallBack) {
            chatCallBack.OnChatMyselfEnable(bEnable);
        }
    }

    @Override
    public void OnChatEmotionIconUpdate(String value) {
        if (null != chatCallBack) {
            chatCallBack.OnChatEmotionIconUpdate(value);
        }
    }

    @Override
    public void onChatCensor(long customUid, String value) {
        if (null != chatCallBack) {
            chatCallBack.onChatCensor(customUid, value);
        }
    }
}
