/*
 * Holds one answer's id, text, author name and time as plain properties with getters and setters;
 * nothing is validated, so the setters accept any value, including null.
 */
package com.gensee.qa;

/**
 * One answer to a question; text fields start as empty strings, as in QaQuestion.
 */
public class QaAnswer {
    private String strAnswerId = "";
    private String strAnswerContent = "";
    private String strAnswerOwnerName = "";
    /**
     * Starts at 0; Player narrows it to int when it passes it to OnQaListener as answerTime.
     */
    private long dwAnswerTime;

    public String getStrAnswerId() {
        return strAnswerId;
    }

    public void setStrAnswerId(String strAnswerId) {
        this.strAnswerId = strAnswerId;
    }

    public String getStrAnswerContent() {
        return strAnswerContent;
    }

    public void setStrAnswerContent(String strAnswerContent) {
        this.strAnswerContent = strAnswerContent;
    }

    public String getStrAnswerOwnerName() {
        return strAnswerOwnerName;
    }

    public void setStrAnswerOwnerName(String strAnswerOwnerName) {
        this.strAnswerOwnerName = strAnswerOwnerName;
    }

    public long getDwAnswerTime() {
        return dwAnswerTime;
    }

    public void setDwAnswerTime(long dwAnswerTime) {
        this.dwAnswerTime = dwAnswerTime;
    }
}
