/*
 * One vote question: its type string, its total and its answers, with plain getters and setters.
 */
package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

public class VotePlayerQuestion {
    private String m_strType;
    private int total;
    /**
     * Starts empty, not null. The getter hands out this same list, so callers fill it in place.
     */
    private List<VotePlayerAnswer> m_answers = new ArrayList<VotePlayerAnswer>();

    public String getM_strType() {
        return m_strType;
    }

    public void setM_strType(String m_strType) {
        this.m_strType = m_strType;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<VotePlayerAnswer> getM_answers() {
        return m_answers;
    }

    public void setM_answers(List<VotePlayerAnswer> m_answers) {
        this.m_answers = m_answers;
    }
}
