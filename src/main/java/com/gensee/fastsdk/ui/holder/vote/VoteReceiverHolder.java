/*
 * initData takes the VoteImpl from the holder's value, and initComp registers this holder as its
 * listener, so popped votes arrive at onPopVoteGroup, which posts showVote. showVote builds one
 * block per choice question into lyContent and records the option views. submit later walks the
 * same questions, copies each option's selected state into its answer and sends the group through
 * PlayerLive. voteGroup and optionViews are the state shared between these steps, and close clears
 * the group before asking VoteImpl for the next one.
 */
package com.gensee.fastsdk.ui.holder.vote;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.vote.impl.VoteImpl;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.view.VoteProgressBar;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the votes VoteImpl pops, one at a time: an open vote lists the options of each choice
 * question (A, B, ...) to pick and submit; a finished one shows the totals per option. Closing
 * asks VoteImpl for the next queued vote.
 */
public class VoteReceiverHolder extends BaseHolder implements VoteImpl.OnVoteReceiverHolderListener {

    private VoteImpl voteImpl;
    /**
     * Vote currently on screen; submit reads it, and close sets it to null.
     */
    private VotePlayerGroup voteGroup;
    private TextView tvTitle;
    private LinearLayout lyContent;
    private View btnSubmit;
    /**
     * Option views per choice question, in the order of the question's answers.
     */
    private List<List<TextView>> optionViews;

    public VoteReceiverHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
        voteImpl = (VoteImpl) value;
    }

    @Override
    protected void initComp(Object value) {
        tvTitle = (TextView) findViewById(ResManager.getId("gs_vote_title_tv"));
        lyContent = (LinearLayout) findViewById(ResManager.getId("gs_vote_content_ly"));
        btnSubmit = findViewById(ResManager.getId("gs_vote_submit_btn"));
        btnSubmit.setOnClickListener(this);
        findViewById(ResManager.getId("gs_vote_close_iv")).setOnClickListener(this);
        voteImpl.setOnVoteReceiverHolderListener(this);
    }

    @Override
    public void onPopVoteGroup(final VotePlayerGroup votePlayerGroup) {
        // showVote runs from the holder's post rather than inside VoteImpl's callback.
        post(new Runnable() {
            @Override
            public void run() {
                showVote(votePlayerGroup);
            }
        });
    }

    private void showVote(VotePlayerGroup group) {
        voteGroup = group;
        // VoteImpl decides by group id whether this vote is finished; that one flag picks the
        // title, hides submit and switches every question to results.
        boolean bFinish = voteImpl.isVoteFinish(group.getM_strId());
        tvTitle.setText(ResManager.getStringId(bFinish ? "gs_vote_result_title" : "gs_vote_title"));
        btnSubmit.setVisibility(bFinish ? View.GONE : View.VISIBLE);
        lyContent.removeAllViews();
        optionViews = new ArrayList<List<TextView>>();
        int index = 0;
        for (VotePlayerQuestion question : group.getM_questions()) {
            if ("text".equals(question.getM_strType())) {
                continue;
            }
            // Only choice questions are numbered: for questions [single, text, multi] the labels
            // are 1 and 2.
            index++;
            TextView tvQuestion = new TextView(getContext());
            tvQuestion.setText(index + ". " + getString(ResManager.getStringId(
                    "single".equals(question.getM_strType()) ? "gs_vote_single" : "gs_vote_multi")));
            lyContent.addView(tvQuestion);
            if (bFinish) {
                addResult(question);
            } else {
                addOptions(question);
            }
        }
        show(true);
    }

    private void addOptions(VotePlayerQuestion question) {
        final boolean bSingle = "single".equals(question.getM_strType());
        final List<TextView> views = new ArrayList<TextView>();
        for (int i = 0; i < question.getM_answers().size(); i++) {
            TextView tvOption = new TextView(getContext());
            // Letters follow answer order: index 0 is A, index 1 is B.
            tvOption.setText(String.valueOf((char) ('A' + i)));
            tvOption.setBackgroundResource(ResManager.getDrawableId("gs_vote_option_bg"));
            tvOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean bSelect = !v.isSelected();
                    // For single choice, all options of this question are cleared first and then
                    // the tapped one takes its flipped state, so tapping the selected option
                    // leaves none selected; multiple choice only flips the tapped one.
                    if (bSingle) {
                        for (TextView view : views) {
                            view.setSelected(false);
                        }
                    }
                    v.setSelected(bSelect);
                }
            });
            views.add(tvOption);
            lyContent.addView(tvOption);
        }
        optionViews.add(views);
    }

    private void addResult(VotePlayerQuestion question) {
        int total = question.getTotal();
        List<VotePlayerAnswer> answers = question.getM_answers();
        for (int i = 0; i < answers.size(); i++) {
            int count = answers.get(i).getTotal();
            LinearLayout lyItem = new LinearLayout(getContext());
            lyItem.setOrientation(LinearLayout.HORIZONTAL);
            TextView tvOption = new TextView(getContext());
            tvOption.setText(String.valueOf((char) ('A' + i)));
            lyItem.addView(tvOption);
            VoteProgressBar pb = new VoteProgressBar(getContext());
            // Nobody voted: max 100 so every bar shows empty.
            pb.setMax(total <= 0 ? 100 : total);
            pb.setProgress(count);
            lyItem.addView(pb, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView tvCount = new TextView(getContext());
            // Integer division rounds down: 3 votes out of 8 shows 3 (37%).
            tvCount.setText(count + " (" + (total <= 0 ? 0 : count * 100 / total) + "%)");
            lyItem.addView(tvCount);
            lyContent.addView(lyItem);
        }
    }

    /**
     * Text questions are left untouched; each choice answer's choose flag is overwritten from its
     * option view, so an unselected option is sent as not chosen.
     */
    private void submit() {
        int index = 0;
        for (VotePlayerQuestion question : voteGroup.getM_questions()) {
            if ("text".equals(question.getM_strType())) {
                continue;
            }
            List<TextView> views = optionViews.get(index++);
            List<VotePlayerAnswer> answers = question.getM_answers();
            for (int i = 0; i < answers.size(); i++) {
                answers.get(i).setM_bChoose(views.get(i).isSelected());
            }
        }
        PlayerLive.getIns().voteSubmit(voteGroup);
    }

    private void close() {
        show(false);
        voteGroup = null;
        // Runs after both submit and a plain close, so either way VoteImpl is asked for the next
        // vote.
        voteImpl.popNextVoteGroup(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("gs_vote_submit_btn")) {
            submit();
            close();
        } else if (v.getId() == ResManager.getId("gs_vote_close_iv")) {
            close();
        }
    }
}
