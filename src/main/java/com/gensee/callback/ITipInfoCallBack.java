package com.gensee.callback;

import com.gensee.entity.PayInfo;
import com.gensee.routine.IRTEvent;

/**
 * 打赏回调
 */
public interface ITipInfoCallBack extends IRTEvent.ITipInfoEvent {

    /**
     * 下单结果，连接失败时 payInfo 为 null
     */
    void onGotoPay(PayInfo payInfo);
}
