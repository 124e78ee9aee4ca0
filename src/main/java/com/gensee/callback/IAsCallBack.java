/*
 * Callback for a screen share: the join result, the start with the owner's id, the end, and each
 * frame's bytes with their size.
 */
package com.gensee.callback;

/**
 * 桌面共享回调
 */
public interface IAsCallBack {

    void onAsJoinConfirm(boolean bRet);

    void onAsBegin(long owner);

    void onAsEnd();

    void onAsData(byte[] data, int width, int height);
}
