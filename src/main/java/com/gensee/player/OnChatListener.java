/*
 * Receives public and private chat messages, whether the local user may chat, and the room's chat
 * mode.
 */
package com.gensee.player;

import com.gensee.entity.ChatMsg;

/**
 * 观看端聊天回调
 */
public interface OnChatListener {

    void onChatWithPublic(ChatMsg msg);

    void onChatWithPersion(ChatMsg msg);

    /**
     * 自己是否可以聊天
     */
    void onChatEnable(boolean enable);

    /**
     * 直播间聊天模式，0 表示公聊关闭
     */
    void onChatMode(int mode);
}
