/*
 * Relays card events received as a VoteImpl card listener to one optional holder listener:
 * publish, result publish and end are passed on with the same VotePlayerGroup, while card
 * submissions are not forwarded.
 */
package com.gensee.fastsdk.ui.holder.card.impl;

import com.gensee.fastsdk.ui.holder.vote.impl.VoteImpl;
import com.gensee.vote.VotePlayerGroup;

public class CardImpl implements VoteImpl.OnCardImplListener{

    public interface OnCardHolderListener{
        void onCardPublish(VotePlayerGroup votePlayerGroup);
        void onCardResultPublish(VotePlayerGroup votePlayerGroup);
        void onCardEnd();
    }


    /**
     * Stays null until setOnCardHolderListener is called, and each forwarding method checks it, so
     * events that arrive before then are dropped rather than queued.
     */
    private OnCardHolderListener onCardHolderListener;

    @Override
    public void onCardPublish(VotePlayerGroup votePlayerGroup) {
        if (onCardHolderListener != null){
            onCardHolderListener.onCardPublish(votePlayerGroup);
        }
    }

    @Override
    public void onCardSubmit(long userId, int[] itemids) {

    }

    @Override
    public void onCardResultPublish(VotePlayerGroup votePlayerGroup) {
        if (onCardHolderListener != null){
            onCardHolderListener.onCardResultPublish(votePlayerGroup);
        }
    }

    @Override
    public void onCardEnd() {
        if (onCardHolderListener != null){
            onCardHolderListener.onCardEnd();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all forwarding.
     */
    public void setOnCardHolderListener(OnCardHolderListener onCardHolderListener){
        this.onCardHolderListener = onCardHolderListener;
    }
}
