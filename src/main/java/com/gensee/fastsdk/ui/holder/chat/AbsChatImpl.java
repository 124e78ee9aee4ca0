/*
 * Interface for a chat backend: it sends public and private messages, reports the chat mode and
 * whether chat is enabled, and takes a mode-change listener.
 */
package com.gensee.fastsdk.ui.holder.chat;

import com.gensee.fastsdk.ui.holder.chat.impl.RTChatImpl;
import com.gensee.routine.UserInfo;

public interface AbsChatImpl {
    void sendPublicMsg(String content, String nickName);

    int getChatMode();

    /**
     * The listener type is nested in the concrete RTChatImpl.
     */
    void setOnChatModeChangeListener(RTChatImpl.OnChatModeChangeListener chatModeChangeListener);

    boolean getChatEnable();

    void sendPrivateMsg(String content, String nickName, UserInfo toUser);

    void release();
}
