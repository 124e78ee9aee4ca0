/*
 * Plain holder pairing a question and its owner with an answer and its owner. Each of the four
 * Strings is set on its own, so a question without an answer leaves answer and answerOwner null.
 */
package com.gensee.entity;

/**
 * A question of a recording's Q&A history with its answer.
 */
public class QAMsg {
    private String question;
    private String questionOwner;
    private String answer;
    private String answerOwner;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionOwner() {
        return questionOwner;
    }

    public void setQuestionOwner(String questionOwner) {
        this.questionOwner = questionOwner;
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
}
