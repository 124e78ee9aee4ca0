package com.gensee.callback;

import com.gensee.routine.IRTEvent;

/**
 * 插播回调
 */
public interface ILodCallBack extends IRTEvent.ILodEvent {
}
