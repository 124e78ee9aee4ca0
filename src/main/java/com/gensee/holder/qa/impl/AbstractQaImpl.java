package com.gensee.holder.qa.impl;

import com.gensee.entity.qa.RtQaMsg;

/**
 * Q&A backend behind the Q&A list: questions and answers go into QaMsgQueue.
 */
public abstract class AbstractQaImpl {

    /**
     * Every implementation feeds the one shared QaMsgQueue, which drops the message before init.
     */
    public void addMsg(RtQaMsg msg) {
        QaMsgQueue.getIns().addMsg(msg);
    }

    public abstract void sendQaMsg(String msg);

    public abstract void release();
}
