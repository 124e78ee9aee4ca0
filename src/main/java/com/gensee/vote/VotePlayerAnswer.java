/*
 * One answer of a vote question: its count, whether it is correct and whether it was chosen, each
 * with a plain getter and setter.
 */
package com.gensee.vote;

public class VotePlayerAnswer {
    private int total;
    private boolean m_bCorrect;
    private boolean m_bChoose;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isM_bCorrect() {
        return m_bCorrect;
    }

    public void setM_bCorrect(boolean m_bCorrect) {
        this.m_bCorrect = m_bCorrect;
    }

    public boolean isM_bChoose() {
        return m_bChoose;
    }

    public void setM_bChoose(boolean m_bChoose) {
        this.m_bChoose = m_bChoose;
    }
}
