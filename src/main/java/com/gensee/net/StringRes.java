/*
 * The callback pair through which AbsRtAction delivers each request's body text or its failure.
 */
package com.gensee.net;

/**
 * HTTP 请求结果
 */
public interface StringRes {

    void onRes(String res);

    void onConnectError(int errorCode, String errInfo);
}
