/*
 * Callbacks for a published vote and its result, a vote post URL and a submit result.
 */
package com.gensee.vote;

public interface OnVoteListener {

    void onVotePublish(VotePlayerGroup votePlayerGroup);

    void onVotePublishResult(VotePlayerGroup votePlayerGroup);

    void onVotePostUrl(String url, long publishUserId);

    void onVoteSubmitRet(int result);
}
