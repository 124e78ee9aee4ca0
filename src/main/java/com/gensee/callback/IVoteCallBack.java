package com.gensee.callback;

import com.gensee.routine.IRTEvent;

/**
 * 投票回调
 */
public interface IVoteCallBack extends IRTEvent.IVoteEvent {
}
