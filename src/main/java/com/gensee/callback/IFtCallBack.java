package com.gensee.callback;

import com.gensee.routine.IRTEvent;

/**
 * 文件传输回调
 */
public interface IFtCallBack extends IRTEvent.IFtEvent {
}
