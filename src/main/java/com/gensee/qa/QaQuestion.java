/*
 * Holds one Q&A question together with the answers attached to it, plus owner, tagging and publish
 * state. Voice-reply state is packed as bit flags in a single byte. Two questions count as the
 * same question when their ids match.
 */
package com.gensee.qa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QaQuestion {

	private String strQuestionId;
	private String strQuestionContent;
	private String strQuestionOwnerName;
	private long llQuestionOwnerId = 0;
	private int dwQuestionSerialNumber = 0;
	private long dwQuestionTime = 0;
	private boolean bPublished = false;
	private boolean bPushed = false;
	private long llTaggedUser = 0;
	private String strTaggedUserName;
	/**
	 * Bit flags: 0x1 is read by isReplyByVoice, 0x2 by isRepliedByVoice and 0x4 by
	 * isNowReplyingByVoice.
	 */
	private byte m_bTaggedAudio = 0;

	private List<QaAnswer> qaAnswerList = new ArrayList<QaAnswer>();

	/**
	 * The id, content and owner name start empty, while strTaggedUserName stays null until it is
	 * set.
	 */
	public QaQuestion() {
		strQuestionContent = "";
		strQuestionOwnerName = "";
		strQuestionId = "";
	}

	/**
	 * Returns the last answer in the list. When the list is empty, it returns a new blank QaAnswer
	 * that is not added to the list.
	 */
	public QaAnswer getLatestAnswer() {
		if (qaAnswerList.size() > 0)
			return qaAnswerList.get(qaAnswerList.size() - 1);
		else
			return new QaAnswer();
	}

	/**
	 * Appends the given answers after any already held instead of replacing them, so calling it
	 * twice duplicates entries. A null array throws.
	 */
	public void setArrayQaAnswers(QaAnswer[] qaAnswers) {
		qaAnswerList.addAll(Arrays.asList(qaAnswers));
	}

	public String getStrQuestionId() {
		return strQuestionId;
	}

	public void setStrQuestionId(String strQuestionId) {
		this.strQuestionId = strQuestionId;
	}

	public String getStrQuestionContent() {
		return strQuestionContent;
	}

	public void setStrQuestionContent(String strQuestionContent) {
		this.strQuestionContent = strQuestionContent;
	}

	public String getStrQuestionOwnerName() {
		return strQuestionOwnerName;
	}

	public void setStrQuestionOwnerName(String strQuestionOwnerName) {
		this.strQuestionOwnerName = strQuestionOwnerName;
	}

	public long getLlQuestionOwnerId() {
		return llQuestionOwnerId;
	}

	public void setLlQuestionOwnerId(long llQuestionOwnerId) {
		this.llQuestionOwnerId = llQuestionOwnerId;
	}

	public int getDwQuestionSerialNumber() {
		return dwQuestionSerialNumber;
	}

	public void setDwQuestionSerialNumber(int dwQuestionSerailNumber) {
		this.dwQuestionSerialNumber = dwQuestionSerailNumber;
	}

	public long getDwQuestionTime() {
		return dwQuestionTime;
	}

	public void setDwQuestionTime(long dwQuestionTime) {
		this.dwQuestionTime = dwQuestionTime;
	}

	public boolean isbPublished() {
		return bPublished;
	}

	public void setbPublished(boolean bPublished) {
		this.bPublished = bPublished;
	}

	public boolean isbPushed() {
		return bPushed;
	}

	public void setbPushed(boolean bPushed) {
		this.bPushed = bPushed;
	}

	public long getLlTaggedUser() {
		return llTaggedUser;
	}

	public void setLlTaggedUser(long llTaggedUser) {
		this.llTaggedUser = llTaggedUser;
	}

	public String getStrTaggedUserName() {
		return strTaggedUserName;
	}

	public void setStrTaggedUserName(String strTaggedUserName) {
		this.strTaggedUserName = strTaggedUserName;
	}

	/**
	 * Returns the live list, so changes made by the caller affect this question.
	 */
	public List<QaAnswer> getQaAnswerList() {
		return qaAnswerList;
	}

	/**
	 * Stores the given list itself. It must not be null, because getLatestAnswer and
	 * setArrayQaAnswers use it without a check.
	 */
	public void setQaAnswerList(List<QaAnswer> qaAnswerList) {
		this.qaAnswerList = qaAnswerList;
	}

	public byte getTaggedAudio() {
		return m_bTaggedAudio;
	}

	public void setM_bTaggedAudio(byte m_bTaggedAudio) {
		this.m_bTaggedAudio = m_bTaggedAudio;
	}

	/**
	 * Example: a flag byte of 6 (binary 110) makes this method and isRepliedByVoice true, while
	 * isReplyByVoice is false.
	 */
	public boolean isNowReplyingByVoice() {
		return (m_bTaggedAudio & 0x4) == 0x4;
	}

	public boolean isRepliedByVoice() {
		return (m_bTaggedAudio & 0x2) == 0x2;
	}

	public boolean isReplyByVoice() {
		return (m_bTaggedAudio & 0x1) == 0x1;
	}

	@Override
	public String toString() {
		return "QaQuestion [strQuestionId=" + strQuestionId
				+ ", strQuestionContent=" + strQuestionContent
				+ ", strQuestionOwnerName=" + strQuestionOwnerName
				+ ", llQuestionOwnerId=" + llQuestionOwnerId
				+ ", dwQuestionSerialNumber=" + dwQuestionSerialNumber
				+ ", dwQuestionTime=" + dwQuestionTime + ", bPublished="
				+ bPublished + ", bPushed=" + bPushed + ", llTaggedUser="
				+ llTaggedUser + ", strTaggedUserName=" + strTaggedUserName
				+ ", m_bTaggedAudio=" + m_bTaggedAudio + ", qaAnswerList="
				+ qaAnswerList + "]";
	}

	/**
	 * Hashes only the id, to match equals; questions with equal ids but different content share a
	 * hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((strQuestionId == null) ? 0 : strQuestionId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses a strict class comparison, so a subclass instance never equals a plain QaQuestion.
		if (getClass() != obj.getClass())
			return false;
		QaQuestion other = (QaQuestion) obj;
		if (strQuestionId == null) {
			if (other.strQuestionId != null)
				return false;
		} else if (!strQuestionId.equals(other.strQuestionId))
			return false;
		return true;
	}

}
