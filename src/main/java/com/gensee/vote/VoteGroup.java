package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

/**
 * A vote as the engine publishes it and takes it back in a submit: its id and its questions, each
 * with its type ("single", "multi" or "text") and answers (count, correct, chosen).
 */
public class VoteGroup {
    /**
     * The vote's id, null until set.
     */
    private String m_strId;
    /**
     * Starts as an empty list. The setter stores the given list itself, so later changes by the
     * caller show here.
     */
    private List<VotePlayerQuestion> m_questions = new ArrayList<VotePlayerQuestion>();

    public String getM_strId() {
        return m_strId;
    }

    public void setM_strId(String m_strId) {
        this.m_strId = m_strId;
    }

    public List<VotePlayerQuestion> getM_questions() {
        return m_questions;
    }

    public void setM_questions(List<VotePlayerQuestion> m_questions) {
        this.m_questions = m_questions;
    }
}
