/*
 * Shows each Q&A message as a list row, in one of two layouts: a question-only block when the
 * answer is empty, otherwise an answer block with the replier, the answer and the quoted question.
 * initValue does nothing until an OnQaAdapterListener is set. The listener supplies the list width
 * for the overflow check and stores each row's expand state, keyed by the answer timestamp as a
 * string. Tapping the toggle flips that state and passes the row position and text height to
 * notifyView. createView stores the Context that initValue later uses to read colors.
 */
package com.gensee.fastsdk.ui.holder.qa.impl;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.routine.UserInfo;
import com.gensee.utils.DateUtil;
import com.gensee.utils.StringUtil;

public class QaAdapter extends AbstractAdapter {
	private OnQaAdapterListener onQaAdapterListener;
	/**
	 * Set on each createView call and read in initValue to resolve colors, so a row must be
	 * created through createView before it is bound.
	 */
	private Context context;

	/**
	 * isAnswerExpand and setAnswerExpand read and write expand state by key, notifyView takes a
	 * row position and height, and getLvWidth gives the row width that the measured question text
	 * is compared against.
	 */
	public interface OnQaAdapterListener {
		boolean isAnswerExpand(String timestamp);

		void setAnswerExpand(String timestamp, boolean expand);

		void notifyView(int position, int height);

		int getLvWidth();
	}

	public void setOnQaAdapterListener(OnQaAdapterListener onQaAdapterListener) {
		this.onQaAdapterListener = onQaAdapterListener;
	}

	@Override
	protected View createView(Context context) {
		this.context = context;
		return LayoutInflater.from(context).inflate(
				ResManager.getLayoutId("qa_item_layout"), null);
	}

	@Override
	protected AbstractViewHolder createViewHolder(View view) {
		return new QaViewHolder(view);
	}

	private class QaViewHolder extends AbstractViewHolder {
		private LinearLayout lyOnlyQuestion;
		private TextView tvOnlyQuestionTip;
		private TextView tvOnlyQuestionTime;
		private TextView tvOnlyQuestionContent;

		private LinearLayout lyAnswer;
		private LinearLayout lyAnswer1;
		private LinearLayout lyAnswer2;
		private TextView tvAnswerTip;
		private TextView tvAnswerTime;
		private TextView tvAnswerContent;
		private TextView tvAnswerQuestion;
		private TextView ivAnswerQuestionExpandIv;

		public QaViewHolder(View view) {
			super(view);
		}

		@Override
		public void initView(View view) {

			lyOnlyQuestion = (LinearLayout) view.findViewById(ResManager
					.getId("qa_only_question_ly"));
			tvOnlyQuestionTip = (TextView) view.findViewById(ResManager
					.getId("qa_only_question_tip_tv"));
			tvOnlyQuestionTime = (TextView) view.findViewById(ResManager
					.getId("qa_only_question_time_tv"));
			tvOnlyQuestionContent = (TextView) view.findViewById(ResManager
					.getId("qa_only_question_content_tv"));

			lyAnswer = (LinearLayout) view.findViewById(ResManager
					.getId("qa_answer_ly"));
			lyAnswer1 = (LinearLayout) view.findViewById(ResManager
					.getId("qa_answer1_ly"));
			lyAnswer2 = (LinearLayout) view.findViewById(ResManager
					.getId("qa_answer2_ly"));
			tvAnswerTip = (TextView) view.findViewById(ResManager
					.getId("qa_answer_tip_tv"));
			tvAnswerTime = (TextView) view.findViewById(ResManager
					.getId("qa_answer_time_tv"));
			tvAnswerContent = (TextView) view.findViewById(ResManager
					.getId("qa_answer_content_tv"));
			tvAnswerQuestion = (TextView) view.findViewById(ResManager
					.getId("qa_answer_question_content_tv"));
			ivAnswerQuestionExpandIv = (TextView) view.findViewById(ResManager
					.getId("qa_answer_question_expand_iv"));
		}

		/**
		 * Resolves through the row's own view context, not the adapter's stored context.
		 */
		private String getString(int sourceId) {
			return lyOnlyQuestion.getContext().getResources()
					.getString(sourceId);
		}

		@Override
		public void initValue(final int positon) {
			// With no listener set, the row is left exactly as it was, with no text, colors or
			// visibility applied.
			if (onQaAdapterListener == null) {
				return;
			}
			final RtQaMsg msg = (RtQaMsg) getItem(positon);
			String answer = msg.getAnswer();
			// Colors are applied again on every bind, so reused rows always carry the current
			// color resources.
			tvOnlyQuestionTime.setTextColor(context.getResources().getColor(
					ResManager.getColorId("qa_item_time")));
			tvAnswerTime.setTextColor(context.getResources().getColor(
					ResManager.getColorId("qa_item_time")));
			tvOnlyQuestionTip.setTextColor(context.getResources().getColor(
					ResManager.getColorId("qa_item_question_tip")));
			tvAnswerTip.setTextColor(context.getResources().getColor(
					ResManager.getColorId("qa_item_question_tip")));
			tvOnlyQuestionContent.setTextColor(context.getResources().getColor(
					ResManager.getColorId("qa_item_content")));
			tvAnswerContent.setTextColor(context.getResources().getColor(
					ResManager.getColorId("qa_item_content")));
			tvAnswerQuestion.setTextColor(context.getResources().getColor(
					ResManager.getColorId("qa_item_answer_question")));

			if (StringUtil.isEmpty(answer)) {
				lyOnlyQuestion.setVisibility(View.VISIBLE);
				lyAnswer.setVisibility(View.GONE);

				// The question is labelled with the "me" string only when self is known and the
				// owner id equals self.getId(); otherwise, including when self is null, the
				// filtered nickname is used.
				UserInfo self = PlayerLive.getIns().getSelf();
				if (self != null
						&& msg.getQuestOwnerId() == self.getId()) {
					tvOnlyQuestionTip.setText(getString(ResManager
							.getStringId("gs_chat_me"))
							+ " "
							+ getString(ResManager.getStringId("qa_wen")));
				} else {
					tvOnlyQuestionTip.setText(GenseeUtils.filterNickName(msg
							.getQuestOwnerName())
							+ " "
							+ getString(ResManager.getStringId("qa_wen")));
				}

				// A zero or negative timestamp shows a blank time; otherwise the formatted date is
				// cut to the text from index 11 onward, which requires the formatted string to
				// have at least 11 characters.
				long qTime = msg.getQuestTimgstamp();
				if (qTime > 0) {
					tvOnlyQuestionTime.setText(DateUtil.getStringDateShort(qTime)
							.substring(11));
				} else {
					tvOnlyQuestionTime.setText("");
				}

				tvOnlyQuestionContent.setText(msg.getQuestion());
			} else {
				lyOnlyQuestion.setVisibility(View.GONE);
				lyAnswer.setVisibility(View.VISIBLE);

				// The asker's name defaults to the filtered nickname and is replaced by the "me"
				// string when the question is the user's own, giving a tip of the form "replier
				// reply asker".
				String sOwnerName = GenseeUtils.filterNickName(msg
						.getQuestOwnerName());
				UserInfo self = PlayerLive.getIns().getSelf();
				if (self != null && msg.getQuestOwnerId() == self.getId()) {
					sOwnerName = getString(ResManager.getStringId("gs_chat_me"));
				}

				String tip = GenseeUtils.filterNickName(msg.getAnswerOwner())
						+ " " + getString(ResManager.getStringId("qa_reply"))
						+ " " + sOwnerName;

				tvAnswerTip.setText(tip);

				long qTime = msg.getAnswerTimestamp();
				if (qTime > 0) {
					tvAnswerTime.setText(DateUtil.getStringDateShort(qTime).substring(11));
				} else {
					tvAnswerTime.setText("");
				}

				tvAnswerContent.setText(msg.getAnswer());

				// Quoted question in the form "name wen: question", where the name is swapped for
				// "me" below when the user asked it.
				String wenTip = GenseeUtils.filterNickName(msg
						.getQuestOwnerName())
						+ " "
						+ getString(ResManager.getStringId("qa_wen"))
						+ ": "
						+ msg.getQuestion();
				
				if (self != null && msg.getQuestOwnerId() == self.getId()) {
					wenTip = getString(ResManager.getStringId("gs_chat_me"))
							+ " " + getString(ResManager.getStringId("qa_wen"))
							+ ": " + msg.getQuestion();
				}
				// Show the expand toggle only when the question text is wider than the available row width
				float textWidth = tvAnswerQuestion.getPaint().measureText(wenTip);
				Activity activity = GenseeUtils.getActivityFromView(tvAnswerContent);
				
				// Available width is the list width minus the left and right padding and a further
				// 24 px; for example, a width of 1080 with qa_item_hor at 30 px gives 1080 - 60 -
				// 24 = 996, so a question measuring more than 996 px shows the toggle.
				int horPadding = activity.getResources().getDimensionPixelSize(ResManager.getDimenId("qa_item_hor")) * 2;
				int tvWidth =  onQaAdapterListener.getLvWidth() - horPadding - 24;
				
				if (textWidth > tvWidth) {
					ivAnswerQuestionExpandIv.setVisibility(View.VISIBLE);
				} else {
					ivAnswerQuestionExpandIv.setVisibility(View.GONE);
				}

				tvAnswerQuestion.setText(wenTip);
				// Expand state is looked up by the answer timestamp, so two answers with the same
				// timestamp share one state; collapsed rows show the question on a single line.
				boolean isExpand = onQaAdapterListener.isAnswerExpand(msg.getAnswerTimestamp() + "");
				tvAnswerQuestion.setSingleLine(!isExpand);
				ivAnswerQuestionExpandIv.setSelected(isExpand);
				// The click listener is installed again on each bind so that it captures the
				// message and position of the current row.
				ivAnswerQuestionExpandIv
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The state is read again at click time rather than taken from
								// bind time, then inverted: the toggle's selected flag becomes the
								// new state, the text goes single-line if it was expanded, and the
								// new state is stored before notifyView gets the text view's
								// current height.
								boolean isExpand = onQaAdapterListener
										.isAnswerExpand(msg.getAnswerTimestamp() + "");
								ivAnswerQuestionExpandIv.setSelected(!isExpand);
								tvAnswerQuestion.setSingleLine(isExpand);
								onQaAdapterListener.setAnswerExpand(
										msg.getAnswerTimestamp() + "",
										!isExpand);
								onQaAdapterListener.notifyView(positon,
										tvAnswerQuestion.getHeight());
							}
						});
			}
		}
	}
}
