/*
 * A vote's id, its type string and its questions, with plain getters and setters and no checks.
 */
package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

/**
 * A vote as the player receives it; voteType "publish_card" and "publish_cardresult" mark cards.
 */
public class VotePlayerGroup {
    private String m_strId;
    private String voteType;
    /**
     * Starts as an empty list, not null. The getter returns this same list, so changes a caller
     * makes to it show here.
     */
    private List<VotePlayerQuestion> m_questions = new ArrayList<VotePlayerQuestion>();

    public String getM_strId() {
        return m_strId;
    }

    public void setM_strId(String m_strId) {
        this.m_strId = m_strId;
    }

    public String getVoteType() {
        return voteType;
    }

    public void setVoteType(String voteType) {
        this.voteType = voteType;
    }

    public List<VotePlayerQuestion> getM_questions() {
        return m_questions;
    }

    public void setM_questions(List<VotePlayerQuestion> m_questions) {
        this.m_questions = m_questions;
    }
}
