package com.gensee.callback;

import com.gensee.routine.IRTEvent;

/**
 * 聊天回调
 */
public interface IChatCallBack extends IRTEvent.IChatEvent {
}
