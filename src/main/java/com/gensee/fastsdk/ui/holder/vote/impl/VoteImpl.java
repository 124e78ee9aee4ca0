/*
 * Receives vote events from the vote SDK and sorts them by vote type. Groups typed "publish_card"
 * or "publish_cardresult" go straight to the card listener. Every other published vote or result
 * is queued and handed to the holder listener one at a time. A flag guarded by the lock lets out
 * only one queued group, until popNextVoteGroup opens it again for the next one. Result events
 * also record the group id so isVoteFinish can report finished votes.
 */
package com.gensee.fastsdk.ui.holder.vote.impl;

import com.gensee.utils.GenseeLog;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 投票实现类
 * 
 */

public class VoteImpl implements OnVoteListener {

    private static final String TAG = "VoteImpl";

    /**
     * Waiting groups in arrival order; guarded by lock and only touched through addVoteGroup and
     * popNextVoteGroup.
     */
    private List<VotePlayerGroup> voteGroupList;// 缓存内投票实体

    private List<String> haveFinishList;// 已结束的投票id

    /**
     * Starts true so the first queued group is shown at once; it turns false after a group is
     * handed out and back to true only in popNextVoteGroup.
     */
    private boolean bNeedPop = true;// 内投票是否需要上显示
    private Object lock;
    private OnVoteReceiverHolderListener onVoteReceiverHolderListener;
    public void setOnVoteReceiverHolderListener(
            OnVoteReceiverHolderListener onVoteReceiverHolderListener) {
        this.onVoteReceiverHolderListener = onVoteReceiverHolderListener;
    }
    /**
     * 构造
     */
    public VoteImpl() {
        voteGroupList = new ArrayList<>();
        haveFinishList = new ArrayList<>();
        lock = new Object();
        bNeedPop = true;
    }

    /**
     * True only once onVotePublishResult has recorded this id, for cards and normal votes alike.
     */
    public boolean isVoteFinish(String votId) {
        return haveFinishList.contains(votId);
    }

    /**
     * 投票，入栈
     * 
     * @param votePlayerGroup
     */
    private void addVoteGroup(VotePlayerGroup votePlayerGroup) {
        // The queue and the flag change only under this lock, so adding a group here cannot race
        // with popNextVoteGroup taking one out.
        synchronized (lock) {
            voteGroupList.add(votePlayerGroup);

            _popVoteGroup();
        }
    }

    /**
     * Caller must hold lock. Does nothing when the queue is empty, no holder listener is set, or
     * a group is still showing; in those cases the group stays queued.
     */
    private void _popVoteGroup() {
        int nSize = voteGroupList.size();
        if (nSize > 0
                && (onVoteReceiverHolderListener != null) && bNeedPop) {
            dismissPopMoreWindow();

            onVoteReceiverHolderListener.onPopVoteGroup(voteGroupList.remove(0));
            bNeedPop = false;
        }
    }

    /**
     * 显示下一个投票
     * 
     * @param bTrue
     */
    public void popNextVoteGroup(boolean bTrue) {
        // Opens the gate and hands out the oldest waiting group; bTrue is not read. With two
        // groups queued, each of two calls shows the next one. A third call on the empty queue
        // leaves the flag true, so the next group to arrive shows at once.
        synchronized (lock) {
            bNeedPop = true;
            _popVoteGroup();
        }
    }

    /**
     * Gets both new votes and their results, one per call, in the order they arrived.
     */
    public interface OnVoteReceiverHolderListener {
        public void onPopVoteGroup(VotePlayerGroup votePlayerGroup);

    }

    @Override
    public void onVotePublish(VotePlayerGroup votePlayerGroup) {
        GenseeLog.i(TAG, "onVotePublish");
        // With no card listener set, a card is dropped here rather than queued.
        if (isVoteCard(votePlayerGroup)) {// 投票卡片
            if (onCardImplListener != null) {
                GenseeLog.i(TAG, "onVotePublish card ");
                onCardImplListener.onCardPublish(votePlayerGroup);
            }
        } else {// 普通投票
            GenseeLog.i(TAG, "onVotePublish vote");
            // A normal vote waits in the queue while another group is showing.
            addVoteGroup(votePlayerGroup);
        }

    }

    @Override
    public void onVotePublishResult(VotePlayerGroup votePlayerGroup) {

        GenseeLog.i(TAG, "onVotePublishResult");
        // Records the id before dispatching so isVoteFinish is already true when the result is
        // shown; the contains check keeps ids unique. This list is not guarded by lock.
        if (!haveFinishList.contains(votePlayerGroup.getM_strId())) {
            haveFinishList.add(votePlayerGroup.getM_strId());
        }
        if (isVoteCard(votePlayerGroup)) {// 投票卡片
            GenseeLog.i(TAG, "onVotePublishResult card result");
            if (onCardImplListener != null) {
                onCardImplListener.onCardResultPublish(votePlayerGroup);
            }

        } else {// 普通投票
            GenseeLog.i(TAG, "onVotePublishResult vote result");
            addVoteGroup(votePlayerGroup);
        }
    }

    /**
     * 确定为正确的答案的题目没有，
     * 
     * @param mVoteGroup
     * @return
     */
    private boolean isHaveCorrected(VotePlayerGroup mVoteGroup) {
        // Stops at the first answer marked correct in any question whose type is not "text"; text
        // questions are skipped, and an empty question list gives false.
        boolean hasCorrect = false;
        List<VotePlayerQuestion> questionList = mVoteGroup.getM_questions();
        for (VotePlayerQuestion voteQuestion : questionList) {
            if (!"text".equals(voteQuestion.getM_strType())) {
                List<VotePlayerAnswer> answerList = voteQuestion
                        .getM_answers();
                for (VotePlayerAnswer mVotePlayerAnswer : answerList) {
                    if (mVotePlayerAnswer.isM_bCorrect()) {
                        hasCorrect = true;
                        break;
                    }
                }
            }
            if (hasCorrect)
                break;
        }
        return hasCorrect;
    }

    /**
     * URL and submit-result events are received but ignored.
     */
    @Override
    public void onVotePostUrl(String strURL, long optUser) {

    }

    @Override
    public void onVoteSubmitRet(int result) {

    }

    /**
     * A null group counts as a normal vote, so onVotePublish queues it.
     */
    private static boolean isVoteCard(VotePlayerGroup voteGroup) {
        if (voteGroup == null) {
            return false;
        } else {
            String voteType = voteGroup.getVoteType();
            if ("publish_card".equals(voteType)
                    || "publish_cardresult".equals(voteType)) {
                return true;
            } else {
                return false;
            }
        }

    }

    private void dismissPopMoreWindow() {

    }

    /**
     * Card events are handed only to this listener; while it is unset they are ignored, though
     * onVotePublishResult still records the result id.
     */
    private OnCardImplListener onCardImplListener;

    public void setOnCardImplListener(OnCardImplListener onCardImplListener) {
        this.onCardImplListener = onCardImplListener;
    }

    /**
     * Of these callbacks, this class calls only onCardPublish and onCardResultPublish.
     */
    public interface OnCardImplListener {
        public void onCardPublish(VotePlayerGroup votePlayerGroup);

        public void onCardResultPublish(VotePlayerGroup votePlayerGroup);

        public void onCardSubmit(long optUser, int[] result);

        public void onCardEnd();
    }
}
