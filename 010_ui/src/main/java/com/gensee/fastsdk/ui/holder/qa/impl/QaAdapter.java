package com.gensee.fastsdk.ui.holder.qa.impl;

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

/**
 * List adapter for live Q&A messages; each row shows either a bare question or an answer with its
 * quoted question, depending on whether the answer text is empty.
 */
public class QaAdapter extends AbstractAdapter {

    private Context context;

    public void setOnQaAdapterListener(OnQaAdapterListener onQaAdapterListener) {
        this.onQaAdapterListener = onQaAdapterListener;
    }

    private OnQaAdapterListener onQaAdapterListener;

    @Override
    protected View createView(Context context) {
        // The context is kept so initValue can resolve colors; rows bound before any view is
        // created would have none.
        this.context = context;
        return LayoutInflater.from(context).inflate(ResManager.getLayoutId("qa_item_layout"), null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View v) {
        return new QaViewHolder(v);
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

        public QaViewHolder(View v) {
            super(v);
        }

        @Override
        public void initView(View view) {
            lyOnlyQuestion = (LinearLayout) view.findViewById(ResManager.getId("qa_only_question_ly"));
            tvOnlyQuestionTip = (TextView) view.findViewById(ResManager.getId("qa_only_question_tip_tv"));
            tvOnlyQuestionTime = (TextView) view.findViewById(ResManager.getId("qa_only_question_time_tv"));
            tvOnlyQuestionContent = (TextView) view.findViewById(ResManager.getId("qa_only_question_content_tv"));
            lyAnswer = (LinearLayout) view.findViewById(ResManager.getId("qa_answer_ly"));
            lyAnswer1 = (LinearLayout) view.findViewById(ResManager.getId("qa_answer1_ly"));
            lyAnswer2 = (LinearLayout) view.findViewById(ResManager.getId("qa_answer2_ly"));
            tvAnswerTip = (TextView) view.findViewById(ResManager.getId("qa_answer_tip_tv"));
            tvAnswerTime = (TextView) view.findViewById(ResManager.getId("qa_answer_time_tv"));
            tvAnswerContent = (TextView) view.findViewById(ResManager.getId("qa_answer_content_tv"));
            tvAnswerQuestion = (TextView) view.findViewById(ResManager.getId("qa_answer_question_content_tv"));
            ivAnswerQuestionExpandIv = (TextView) view.findViewById(ResManager.getId("qa_answer_question_expand_iv"));
        }

        private String getString(int stringId) {
            return lyOnlyQuestion.getContext().getResources().getString(stringId);
        }

        /**
         * Binds one row. Nothing is bound until a listener is set, since the answer branch needs
         * its width and expand state.
         */
        @Override
        public void initValue(final int positon) {
            if (null == onQaAdapterListener) {
                return;
            }

            final RtQaMsg msg = (RtQaMsg) getItem(positon);

            String answer = msg.getAnswer();

            // Colors are reapplied on every bind because row views are recycled between positions.
            tvOnlyQuestionTime.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_time")));
            tvAnswerTime.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_time")));
            tvOnlyQuestionTip.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_question_tip")));
            tvAnswerTip.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_question_tip")));
            tvOnlyQuestionContent.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_content")));
            tvAnswerContent.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_content")));
            tvAnswerQuestion.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_answer_question")));

            // An empty or null answer means the question is still unanswered, so only the question
            // block is shown.
            if (StringUtil.isEmpty(answer)) {
                lyOnlyQuestion.setVisibility(View.VISIBLE);
                lyAnswer.setVisibility(View.GONE);

                UserInfo self = PlayerLive.getIns().getSelf();
                // With no known local user, every question is labelled with its owner's nickname
                // rather than the "me" string.
                if (null == self || msg.getQuestOwnerId() != self.getId()) {
                    tvOnlyQuestionTip.setText(GenseeUtils.filterNickName(msg.getQuestOwnerName()) + " " + getString(ResManager.getStringId("qa_wen")));
                } else {
                    tvOnlyQuestionTip.setText(getString(ResManager.getStringId("gs_chat_me")) + " " + getString(ResManager.getStringId("qa_wen")));
                }

                long qTime = msg.getQuestTimgstamp();
                // A timestamp of zero or less shows no time. substring(11) keeps the part after
                // the first eleven characters of the formatted date, so that string must be at
                // least that long.
                if (qTime > 0) {
                    tvOnlyQuestionTime.setText(DateUtil.getStringDateShort(qTime).substring(11));
                } else {
                    tvOnlyQuestionTime.setText("");
                }

                tvOnlyQuestionContent.setText(msg.getQuestion());

                if (null != onQaAdapterListener) {
                }

            } else {
                lyOnlyQuestion.setVisibility(View.GONE);
                lyAnswer.setVisibility(View.VISIBLE);

                String sOwnerName = GenseeUtils.filterNickName(msg.getQuestOwnerName());

                UserInfo self = PlayerLive.getIns().getSelf();
                if (null != self && msg.getQuestOwnerId() == self.getId()) {
                    sOwnerName = getString(ResManager.getStringId("gs_chat_me"));
                }

                String tip = GenseeUtils.filterNickName(msg.getAnswerOwner()) + " " + getString(ResManager.getStringId("qa_reply")) + " " + sOwnerName;

                tvAnswerTip.setText(tip);

                long qTime = msg.getAnswerTimestamp();
                if (qTime > 0) {
                    tvAnswerTime.setText(DateUtil.getStringDateShort(qTime).substring(11));
                } else {
                    tvAnswerTime.setText("");
                }


                tvAnswerContent.setText(msg.getAnswer());


                // The quoted question is prefixed with its owner, or with "me" when the local user
                // asked it, matching the answer tip above.
                String wenTip = GenseeUtils.filterNickName(msg.getQuestOwnerName()) + " " + getString(ResManager.getStringId("qa_wen")) + ": " + msg.getQuestion();
                if (null != self && msg.getQuestOwnerId() == self.getId()) {
                    wenTip = getString(ResManager.getStringId("gs_chat_me")) + " " + getString(ResManager.getStringId("qa_wen")) + ": " + msg.getQuestion();
                }

                float textWidth = tvAnswerQuestion.getPaint().measureText(wenTip);
                // The available width is the list width minus the item's horizontal margin on both
                // sides and a further 24 pixels. For example, a list 1080 wide with a 30 px margin
                // gives 1080 - 60 - 24 = 996.
                int tvWidth = onQaAdapterListener.getLvWidth() - 2 * GenseeUtils.getActivityFromView(tvAnswerContent).getResources().getDimensionPixelSize(ResManager.getDimenId("qa_item_hor")) - 24;
                // The expand toggle appears only when the one-line text would overflow that width.
                if (textWidth > tvWidth) {
                    ivAnswerQuestionExpandIv.setVisibility(View.VISIBLE);
                } else {
                    ivAnswerQuestionExpandIv.setVisibility(View.GONE);
                }
                tvAnswerQuestion.setText(wenTip);

                // Expand state is keyed by the answer timestamp as a string, so two answers with
                // the same timestamp share one state.
                boolean isExpand = onQaAdapterListener.isAnswerExpand(msg.getAnswerTimestamp()+"");
                tvAnswerQuestion.setSingleLine(!isExpand);
                ivAnswerQuestionExpandIv.setSelected(isExpand);
                ivAnswerQuestionExpandIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // State is read again at click time rather than captured, so the toggle
                        // inverts whatever the listener currently holds.
                        boolean isExpand = onQaAdapterListener.isAnswerExpand(msg.getAnswerTimestamp()+"");
                        ivAnswerQuestionExpandIv.setSelected(!isExpand);
                        tvAnswerQuestion.setSingleLine(isExpand);
                        onQaAdapterListener.setAnswerExpand(msg.getAnswerTimestamp()+"", !isExpand);
                        // The height passed is the view's height before the new single-line
                        // setting is laid out.
                        onQaAdapterListener.notifyView(positon,tvAnswerQuestion.getHeight());
                    }
                });
            }
        }
    }


    /**
     * Supplied by the host list: its width, per-answer expand state, and a callback after a row
     * changes height.
     */
    public interface OnQaAdapterListener {
        int getLvWidth();

        boolean isAnswerExpand(String answerKey);

        void setAnswerExpand(String answerKey, boolean expand);

        void notifyView(int position, int height);
    }
}
