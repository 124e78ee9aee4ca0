/*
 * A single-method callback that receives one int error code per call.
 */
package com.gensee.offline;

/**
 * 历史记录请求的错误码回调
 */
public interface OnHistoryErrCodeListener {

    void onErrCode(int errCode);
}
