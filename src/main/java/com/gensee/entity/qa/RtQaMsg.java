/*
 * Mutable holder for one question and answer pair. The question side (questId, text, owner name
 * and id, time) and the answer side (answerId, text, owner, time) are set separately. An
 * unanswered question therefore keeps answerId and answer null and answerTimestamp 0. Nothing here
 * links the two sides, so pairing the right answer with its question is up to whoever fills the
 * object.
 */
package com.gensee.entity.qa;

/**
 * One question with its answer. questTimgstamp and answerTimestamp are in seconds; timestamp is the
 * local receive time in ms. readFlag 1 = unread, 0 = read.
 */
public class RtQaMsg {
    private String questId;
    private String question;
    private String questOwnerName;
    /**
     * A long id beside questOwnerName; the answer side has only an owner name, with no id.
     */
    private long questOwnerId;
    /**
     * Uses seconds, unlike timestamp, so multiply by 1000 before comparing the two. For example,
     * 1700 s becomes 1 700 000 ms.
     */
    private long questTimgstamp;
    private String answerId;
    private String answer;
    private String answerOwner;
    private long answerTimestamp;
    private long timestamp;
    /**
     * Starts at 1, so a new message counts as unread until setReadFlag(0) is called.
     */
    private int readFlag = 1;

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String questId) {
        this.questId = questId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestOwnerName() {
        return questOwnerName;
    }

    public void setQuestOwnerName(String questOwnerName) {
        this.questOwnerName = questOwnerName;
    }

    public long getQuestOwnerId() {
        return questOwnerId;
    }

    public void setQuestOwnerId(long questOwnerId) {
        this.questOwnerId = questOwnerId;
    }

    public long getQuestTimgstamp() {
        return questTimgstamp;
    }

    public void setQuestTimgstamp(long questTimgstamp) {
        this.questTimgstamp = questTimgstamp;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerOwner() {
        return answerOwner;
    }

    public void setAnswerOwner(String answerOwner) {
        this.answerOwner = answerOwner;
    }

    public long getAnswerTimestamp() {
        return answerTimestamp;
    }

    public void setAnswerTimestamp(long answerTimestamp) {
        this.answerTimestamp = answerTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }
}
