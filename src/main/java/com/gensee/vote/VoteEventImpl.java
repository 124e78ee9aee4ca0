/*
 * Receives vote, answer-card and first-answer events as an IRTEvent.IVoteEvent and forwards each,
 * with its arguments unchanged, to the IVoteCallBack set on it. No event is stored or queued, so
 * events that arrive before a callback is set, or after it is set to null, are lost. Only the join
 * confirmation is also logged. Each handler is a null check and one call, so the order of events
 * seen by the callback is the order in which they arrive here.
 */
package com.gensee.vote;

import com.gensee.callback.IVoteCallBack;
import com.gensee.card.Card;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.utils.GenseeLog;

/**
 * Forwards vote, answer-card and first-answer events to the vote callback.
 */
public class VoteEventImpl extends AbsModule implements IRTEvent.IVoteEvent {
    private static final String TAG = "VoteEventImpl";
    /**
     * Null until setVoteCallBack; every handler checks it before forwarding.
     */
    private IVoteCallBack voteCallBack;

    /**
     * Passing null stops all forwarding from the next event on.
     */
    public void setVoteCallBack(IVoteCallBack voteCallBack) {
        this.voteCallBack = voteCallBack;
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

    @Override
    public void OnVoteJoinConfirm(boolean value) {
        // The one event logged here; the others pass on without a log line.
        GenseeLog.d(TAG, "OnVoteJoinConfirm value = " + value);
        if (null != voteCallBack) {
            voteCallBack.OnVoteJoinConfirm(value);
        }
    }

    @Override
    public void OnVoteAdd(VoteGroup s, long code) {
        if (null != voteCallBack) {
            voteCallBack.OnVoteAdd(s, code);
        }
    }

    @Override
    public void OnVoteDel(VoteGroup s, long code) {
        if (null != voteCallBack) {
            voteCallBack.OnVoteDel(s, code);
        }
    }

    @Override
    public void OnVotePublish(VoteGroup s, long code) {
        if (null != voteCallBack) {
            voteCallBack.OnVotePublish(s, code);
        }
    }

    @Override
    public void OnVotePublishResult(VoteGroup s, long code) {
        if (null != voteCallBack) {
            voteCallBack.OnVotePublishResult(s, code);
        }
    }

    @Override
    public void OnVoteSubmit(VoteGroup s, long code) {
        if (null != voteCallBack) {
            voteCallBack.OnVoteSubmit(s, code);
        }
    }

    @Override
    public void OnVoteDeadline(VoteGroup s, long code) {
        if (null != voteCallBack) {
            voteCallBack.OnVoteDeadline(s, code);
        }
    }

    @Override
    public void OnVotePostUrl(String url, long j3rdId) {
        if (null != voteCallBack) {
            voteCallBack.OnVotePostUrl(url, j3rdId);
        }
    }

    @Override
    public void onCardPublish(Card card) {
        if (null != voteCallBack) {
            voteCallBack.onCardPublish(card);
        }
    }

    /**
     * The answer and bitcount arrays are handed on as the same references, so the callback sees
     * any later change made to them.
     */
    @Override
    public void onCardResultPublish(int id, int submitCount, int[] answer, int[] bitcount) {
        if (null != voteCallBack) {
            voteCallBack.onCardResultPublish(id, submitCount, answer, bitcount);
        }
    }

    @Override
    public void onCardSubmit(long j3rdCode, int[] answers) {
        if (null != voteCallBack) {
            voteCallBack.onCardSubmit(j3rdCode, answers);
        }
    }

    @Override
    public void onCardEnd() {
        if (null != voteCallBack) {
            voteCallBack.onCardEnd();
        }
    }

    @Override
    public void onVieToAnswerFirstStart(int id, int limit) {
        if (null != voteCallBack) {
            voteCallBack.onVieToAnswerFirstStart(id, limit);
        }
    }

    @Override
    public void onVieToAnswerFirstEnd() {
        if (null != voteCallBack) {
            voteCallBack.onVieToAnswerFirstEnd();
        }
    }

    @Override
    public void onVieToAnswerFirstSubmit(long j3rdId, String title) {
        if (null != voteCallBack) {
            voteCallBack.onVieToAnswerFirstSubmit(j3rdId, title);
        }
    }
}
