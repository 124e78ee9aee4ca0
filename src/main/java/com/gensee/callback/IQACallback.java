package com.gensee.callback;

import com.gensee.routine.IRTEvent;

/**
 * 问答回调
 */
public interface IQACallback extends IRTEvent.IQaEvent {
}
