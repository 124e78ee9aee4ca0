/*
 * Turns the player's Q&A callbacks into RtQaMsg entries, and sends the user's questions while
 * checking two mute flags. Each non-cancel onQa call builds a message and adds it. A cancel hands
 * the question id to QaMsgQueue.cancelQaMsg on a ThreadPool task. The room flag (isQaEnalbe)
 * blocks sending entirely. The personal flag (selfQaEnable) makes sendQaMsg add the question
 * locally, with an id ending in "_self", instead of passing it to the player. release clears the
 * shared queue and closes its database.
 */
package com.gensee.fastsdk.ui.holder.qa.impl;

import android.text.TextUtils;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.player.OnQaListener;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class QaImpl extends AbstractQaImpl implements OnQaListener {
	private static final String TAG = "QaImpl";
	/**
	 * Both flags start true, so sending is allowed until a mute callback arrives.
	 */
	private AtomicBoolean isQaEnalbe = new AtomicBoolean(true);
	private AtomicBoolean selfQaEnable = new AtomicBoolean(true);

	private OnQaMsgBottomListener onQaMsgBottomListener;

	public boolean getQaEnable() {
		return isQaEnalbe.get();
	}

	public interface OnQaMsgBottomListener {
		void onQaReplaySelf(String answerOwner);

		void onQaEnable(boolean enable, boolean isRoom);
	}

	public void setOnQaMsgBottomListener(OnQaMsgBottomListener onQaMsgBottomListener) {
		this.onQaMsgBottomListener = onQaMsgBottomListener;
	}

	@Override
	public void onQa(String questionId, String question, String questionOwner,
			String answerId, String answer, String answerOwner,
			int questionTime, int answerTime, long qaOwnerId, boolean isCancel) {
		GenseeLog.i(
				TAG,
				"onQa() called with: questionId = [" + questionId
						+ "], question = [" + question + "], questionOwner = ["
						+ questionOwner + "], answerId = [" + answerId
						+ "], answer = [" + answer + "], answerOwner = ["
						+ answerOwner + "], questionTime = [" + questionTime
						+ "], answerTime = [" + answerTime + "], qaOwnerId = ["
						+ qaOwnerId + "], isCancel = [" + isCancel + "]");
		addMsg(questionId, question, questionOwner, answerId, answer,
				answerOwner, questionTime, answerTime, qaOwnerId, isCancel);

	}

	/**
	 * Only the personal flag changes here; unlike onRoomMute, the bottom listener is not told.
	 */
	public void onQaMute(boolean isMute) {
		GenseeLog.i(TAG, "onQaMute isMute:" + isMute);
		selfQaEnable.set(!isMute);
	}

	@Override
	public void onRoomMute(boolean isMute) {
		GenseeLog.i(TAG, "onRoomMute isMute:" + isMute);
		// The flag holds the opposite of the mute value, and the listener gets the resulting
		// enable state with isRoom set to true.
		isQaEnalbe.set(!isMute);
		if (onQaMsgBottomListener != null) {
			onQaMsgBottomListener.onQaEnable(!isMute, true);
		}

	}

	public void addMsg(String questionId, String question,
			String questionOwner, String answerId, String answer,
			String answerOwner, int questionTime, int answerTime,
			long qaOwnerId, boolean isCancel) {
		UserInfo self = PlayerLive.getIns().getSelf();
		if (isCancel) {
			final String questId = questionId;
			// For cancellations, ownership is decided by comparing qaOwnerId with
			// self.getUserId(), and it is false when self is null.
			final boolean isOwnQuestion = self != null && qaOwnerId == self.getUserId();
			// The cancellation runs on a pool thread, so the queue changes after this method
			// returns.
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					QaMsgQueue.getIns().cancelQaMsg(questId, isOwnQuestion);
				}
			});

		} else {
			RtQaMsg msg = new RtQaMsg();
			msg.setAnswer(answer);
			msg.setAnswerId(answerId);
			msg.setAnswerOwner(answerOwner);
			msg.setAnswerTimestamp(answerTime);
			msg.setQuestId(questionId);
			msg.setQuestion(question);
			msg.setQuestOwnerId(qaOwnerId);
			msg.setQuestOwnerName(questionOwner);
			msg.setQuestTimgstamp(questionTime);
			// The local receipt time in milliseconds is kept separately from the question and
			// answer times passed in.
			msg.setTimestamp(Calendar.getInstance().getTimeInMillis());
			addMsg(msg);

			// The reply notice fires only when a listener is set, the owner name is non-null, the
			// question belongs to self (by getId) and the answer is non-empty.
			if (onQaMsgBottomListener != null && questionOwner != null) {
				if (self != null && qaOwnerId == self.getId()) {
					if (!TextUtils.isEmpty(answer)) {
						onQaMsgBottomListener.onQaReplaySelf(answerOwner);
					}
				}
			}
		}
	}

	@Override
	public void sendQaMsg(String msg) {
		// When the room is muted the text is dropped, with no local copy and no callback.
		if (isQaEnalbe.get()) {
			if (selfQaEnable.get()) {
				PlayerLive.getIns().sendQaMsg(this, msg);
			} else {
				UserInfo self = PlayerLive.getIns().getSelf();
				// A random UUID plus "_self" gives each local question a unique id; its empty
				// answer means the adapter shows it in the question-only layout, and the owner id
				// is -1 when self is unknown.
				String questId = UUID.randomUUID().toString() + "_self";
				// The question time is in seconds, as the room's questions are.
				addMsg(questId, msg, (self == null ? "" : self.getName()), "",
						"", "", (int) (Calendar.getInstance().getTimeInMillis() / 1000),
						0, (self == null ? -1L : self.getId()), false);
			}
		}
	}

	@Override
	public void release() {
		// The queue is cleared before its database is closed.
		QaMsgQueue.getIns().clear();
		QaMsgQueue.getIns().closedb();
	}
}
