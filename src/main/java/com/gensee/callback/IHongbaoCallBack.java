package com.gensee.callback;

import com.gensee.routine.IRTEvent;

/**
 * 红包回调
 */
public interface IHongbaoCallBack extends IRTEvent.IHongbaoEvent {
}
