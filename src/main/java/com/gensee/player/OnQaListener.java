package com.gensee.player;

/**
 * 问答回调
 */
public interface OnQaListener {

    /**
     * 一个问题或其回答的更新；isCancel 为 true 表示问题被撤回
     */
    void onQa(String questionId, String question, String questionOwner, String answerId,
              String answer, String answerOwner, int questionTime, int answerTime,
              long qaOwnerId, boolean isCancel);

    /**
     * 整个直播间问答关闭(true)或开启(false)
     */
    void onRoomMute(boolean isMute);
}
