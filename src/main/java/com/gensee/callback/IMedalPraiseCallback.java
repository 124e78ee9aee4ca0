package com.gensee.callback;

import com.gensee.routine.IRTEvent;

/**
 * 奖章回调
 */
public interface IMedalPraiseCallback extends IRTEvent.IMedalPraiseEvent{
}
