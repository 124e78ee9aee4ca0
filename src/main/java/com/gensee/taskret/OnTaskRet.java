/*
 * A callback that receives the success flag, an id and a description when an asynchronous request
 * finishes.
 */
package com.gensee.taskret;

/**
 * 异步请求结果，id 可携带结果数据
 */
public interface OnTaskRet {

    void onTaskRet(boolean ret, int id, String desc);
}
