package com.gensee.callback;

import com.gensee.routine.IRTEvent;

/**
 * 音频回调
 */
public interface IAudioCallBack extends IRTEvent.IAudioEvent {
}
