package com.gensee.fastsdk.ui.holder.card;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.card.impl.CardImpl;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.VoteProgressBar;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a vote card in two stages. Publish shows selectable options and a commit button; result
 * shows counts, the correct answers and whether the user's submitted choice matched. Option ids
 * are 1-based answer positions of the group's first question.
 */
public class CardHolder extends BaseHolder implements CardImpl.OnCardHolderListener {

    private static final String TAG = "CardHolder";

    private TextView tvCardExpand;
    private ImageView ivClose, ivSojin;
    private LinearLayout lyCardPublish,lyCardPublishOption;
    private Button btnCardCommit;

    private CardImpl cardImpl;
    private boolean bHaveCommited = false;

    private LinearLayout lyCardResult, lyCardResultOptions,lyCardResultTeach;
    private TextView tvCardResultTeach, tvCardResultMy, tvCardAllSubmitted;
    private ImageView ivCardResultCount, ivCardResultTeach,ivCardResultMy;
    private TextView tvCardResultTip;
    private LinearLayout lyCareResultTip;

    private VotePlayerGroup votePlayerGroup;
    private List<Integer> selectItemList;
    private boolean isSingleType;

    public CardHolder(View itemView, Object obj) {
        super(itemView, obj);
        // The object passed to the constructor must be a CardImpl; this holder registers itself to
        // receive its publish, end and result callbacks.
        cardImpl = (CardImpl) obj;
        cardImpl.setOnCardHolderListener(this);

        selectItemList = new ArrayList<>();
    }

    public void setTvCardExpand(TextView tvCardExpand) {
        this.tvCardExpand = tvCardExpand;
        if (this.tvCardExpand != null) {
            this.tvCardExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardHolder.this.tvCardExpand.setVisibility(View.GONE);
                    // Expanding restores the card and hides the collapsed tab; sojin() does the
                    // reverse.
                    rootView.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == ResManager.getId("card_publish_commit_btn")) {
            commit();

        } else if (v.getId() == ResManager.getId("card_page_close_iv")) {
            close();

        } else if (v.getId() == ResManager.getId("card_page_suojin_iv")) {
            sojin();
        }

    }

    private void sojin() {
        if (tvCardExpand != null) {
            tvCardExpand.setVisibility(View.VISIBLE);
        }
        close();
    }

    private void close() {
        // close() only hides the card and does not change its content or selection, so a later
        // expand shows it as it was.
        if (rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    protected void initComp(Object obj) {


        ivClose = (ImageView) findViewById(ResManager.getId("card_page_close_iv"));
        ivClose.setOnClickListener(this);
        ivSojin = (ImageView) findViewById(ResManager.getId("card_page_suojin_iv"));
        ivSojin.setOnClickListener(this);
        lyCardPublish = (LinearLayout) findViewById(ResManager.getId("card_publish_ly"));
        lyCardPublishOption = (LinearLayout) findViewById(ResManager.getId("card_publish_option_ly"));

        btnCardCommit = (Button) findViewById(ResManager.getId("card_publish_commit_btn"));
        btnCardCommit.setOnClickListener(this);

        lyCardResult = (LinearLayout) findViewById(ResManager.getId("card_result_publish_ly"));
        lyCardResultOptions = (LinearLayout) findViewById(ResManager.getId("card_result_publish_options_ly"));
        tvCardResultTeach = (TextView) findViewById(ResManager.getId("card_result_publish_teach_tv"));
        ivCardResultTeach = (ImageView) findViewById(ResManager.getId("card_result_publish_teach_iv"));
        lyCardResultTeach = (LinearLayout) findViewById(ResManager.getId("card_result_publish_teach_ly"));

        tvCardResultMy = (TextView) findViewById(ResManager.getId("card_result_publish_my_tv"));
        ivCardResultMy=(ImageView) findViewById(ResManager.getId("card_result_publish_my_iv"));

        tvCardAllSubmitted = (TextView) findViewById(ResManager.getId("card_result_publish_total_tv"));
        ivCardResultCount = (ImageView) findViewById(ResManager.getId("card_result_publish_bottom_iv"));
        tvCardResultTip = (TextView) findViewById(ResManager.getId("card_result_publish_bottom_tv"));
        lyCareResultTip = (LinearLayout) findViewById(ResManager.getId("card_result_publish_bottom_tip_ly"));
    }

    //点击确认提交
    private void commit() {
        // Only the first question of the group is used as the card. Every answer's chosen flag is
        // rewritten from the current selection before the whole group is submitted.
        List<VotePlayerAnswer> lstAnser = votePlayerGroup.getM_questions().get(0).getM_answers();

        for (int i = 0; i < lstAnser.size(); i++) {
            boolean bFind = false;
            for (int j = 0; j < selectItemList.size(); j++) {
                // selectItemList holds 1-based ids (answer index + 1), so answer i matches id i +
                // 1. The Integer is unboxed here, so == compares values rather than references.
                if (selectItemList.get(j) == i + 1) {
                    bFind = true;
                    break;
                }
            }
            lstAnser.get(i).setM_bChoose(bFind);
        }
        bHaveCommited = true;
        PlayerLive.getIns().voteSubmit(votePlayerGroup);
        close();
    }

    //发布卡片投票反馈选中的选项控制  select
    private void cardOptionsSelect(int itemId) {
        int nCount = lyCardPublishOption.getChildCount();
        if (isSingleType) {
            selectItemList.clear();
            selectItemList.add(itemId);
        } else {
            if (selectItemList.contains(itemId)) {
                // The cast to Integer makes this remove(Object) by value; passing the int would
                // call remove(int index) and drop the wrong entry or throw.
                selectItemList.remove((Integer) itemId);
            } else {
                selectItemList.add(itemId);
            }
        }
        for (int i = 0; i < nCount; i++) {
            TextView tv = (TextView) lyCardPublishOption.getChildAt(i);
            // Tags are stored as boxed Integers with the same 1-based id, so contains() matches by
            // value.
            if (selectItemList.contains(tv.getTag())) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }
        }

        checkCommitStatus();
    }

    //卡片结束
    private void cardEnd() {
        // When the card ends, the collapsed tab is hidden as well, so the card cannot be reopened
        // until the next publish or result.
        close();
        if (tvCardExpand != null) {
            tvCardExpand.setVisibility(View.GONE);
        }
    }

    //检查确认按钮状态
    private void checkCommitStatus() {
        if (selectItemList.isEmpty()) {
            // Alpha 100 of 255 dims the button while nothing is selected; the enabled state is
            // what blocks the commit.
            btnCardCommit.getBackground().setAlpha(100);
            btnCardCommit.setEnabled(false);
        } else {
            btnCardCommit.getBackground().setAlpha(255);
            btnCardCommit.setEnabled(true);
        }
    }

    //卡片发布
    private void cardPublish(VotePlayerGroup votePlayerGroup) {

        this.votePlayerGroup = votePlayerGroup;

        // The type string "single" selects single-choice behaviour; any other value, including
        // null, is treated as multiple choice.
        isSingleType = "single".equals(votePlayerGroup.getM_questions().get(0).getM_strType());//是否单选
        int nSize = votePlayerGroup.getM_questions().get(0).getM_answers().size();//选项个数
        GenseeLog.i("cardPublish isSingleType:" + isSingleType + ",nSize:" + nSize);

        List<VotePlayerAnswer> lstAnswer = votePlayerGroup.getM_questions().get(0).getM_answers();

        // Option ids are 1-based: with 4 answers, value is {1,2,3,4}, shown as A..D.
        int[] value = new int[lstAnswer.size()];
        for (int i = 0; i < lstAnswer.size(); i++) {
            value[i] = i + 1;
        }

        //重置
        bHaveCommited = false;
        selectItemList.clear();
        checkCommitStatus();

        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }

        lyCardPublish.setVisibility(View.VISIBLE);
        lyCardResult.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        ivSojin.setVisibility(View.VISIBLE);

        lyCardPublishOption.removeAllViews();

        // A single-choice card with exactly two answers is shown as a true/false pair: the first
        // answer is the "sure" view and the second the "error" view.
        if (isSingleType && nSize == 2) {//判断正确
            View vJudgement = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_single_judgment_layout"), null);
            TextView tvSuccess = (TextView) vJudgement.findViewById(ResManager.getId("card_judgment_sure_tv"));
            TextView tvError = (TextView) vJudgement.findViewById(ResManager.getId("card_judgment_error_tv"));
            final int itemId = value[0];
            final int itemId1 = value[1];
            tvSuccess.setTag(itemId);
            tvError.setTag(itemId1);

            tvSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking toggles the highlight, but the selection list is always set to this
                    // option. A second click therefore unhighlights the view while the id stays
                    // selected.
                    tvSuccess.setSelected(!tvSuccess.isSelected());
                    tvError.setSelected(false);
                    selectItemList.clear();
                    selectItemList.add(itemId);
                    checkCommitStatus();
                }
            });

            tvError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItemList.clear();
                    selectItemList.add(itemId1);
                    tvError.setSelected(!tvError.isSelected());
                    tvSuccess.setSelected(false);
                    checkCommitStatus();
                }
            });

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            lyCardPublishOption.addView(vJudgement, lp);
        } else {
            // 65 is the char code of 'A', so index 0 shows "A", index 2 shows "C".
            int nValue = 65;
            int index = 0;
            for (final int itemId : value) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_publish_tv"), null);
                tv.setBackgroundResource(isSingleType ? ResManager.getDrawableId("selector_card_single_iv") : ResManager.getDrawableId("selector_card_multi_iv"));
                tv.setTag(itemId);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                tv.setText(String.valueOf((char) (nValue + index)));

                // Only options after the first get a left margin, so the row starts flush.
                if (index > 0) {
                    lp.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("card_page_publish_option_item"));
                }


                lyCardPublishOption.addView(tv, lp);


                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cardOptionsSelect(itemId);
                    }
                });


                index++;

            }
        }
    }

    @Override
    public void onCardPublish(final VotePlayerGroup votePlayerGroup) {
        // The card callbacks are posted instead of run directly, so the view changes happen
        // through the holder's post queue rather than on the caller's thread.
        post(new Runnable() {
            @Override
            public void run() {
                cardPublish(votePlayerGroup);
            }
        });
    }

    @Override
    public void onCardEnd() {
        post(new Runnable() {
            @Override
            public void run() {
                cardEnd();
            }
        });
    }

    @Override
    public void onCardResultPublish(final VotePlayerGroup votePlayerGroup) {
        post(new Runnable() {
            @Override
            public void run() {
                cardResultPublish(votePlayerGroup);
            }
        });
    }


    private void cardResultPublish(VotePlayerGroup votePlayerGroup) {
        this.votePlayerGroup=votePlayerGroup;
        boolean isSingle = "single".equals(votePlayerGroup.getM_questions().get(0).getM_strType());
        int totalSubmitted = votePlayerGroup.getM_questions().get(0).getTotal();

        int answerSize = votePlayerGroup.getM_questions().get(0).getM_answers().size();
        int[] itemSubmitted = new int[answerSize];
        int[] itemOptions = new int[answerSize];
        for (int i = 0; i < answerSize; i++) {
            List<VotePlayerAnswer> lstAnswer = votePlayerGroup.getM_questions().get(0).getM_answers();
            itemSubmitted[i] = lstAnswer.get(i).getTotal();
            itemOptions[i] = lstAnswer.get(i).isM_bCorrect() ? 1 : 0;
        }
        GenseeLog.i(TAG, "isSingle:" + isSingle + ",totalSubmitted:" + totalSubmitted + ",selectItemList:" + selectItemList);
        for (int i = 0; i < itemSubmitted.length; i++) {
            GenseeLog.i(TAG, "itemSubmitted[" + i + "]:" + itemSubmitted[i]);
        }

        for (int i = 0; i < itemOptions.length; i++) {
            GenseeLog.i(TAG, "itemOptions[" + i + "]:" + itemOptions[i]);
        }

        //存在需要提交，但是未提交的情况
        if (!bHaveCommited) {
            selectItemList.clear();
        }

        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        lyCardPublish.setVisibility(View.GONE);
        lyCardResult.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        ivSojin.setVisibility(View.GONE);
        if (tvCardExpand != null) {
            tvCardExpand.setVisibility(View.GONE);
        }

        int nOptionsSize = itemOptions.length;
        int nValue = 65;

        tvCardAllSubmitted.setText(String.format(getString(ResManager.getStringId("card_attent_count")), totalSubmitted));
        boolean bMyHaveResult = selectItemList.size() > 0 ? true : false;
        if (bMyHaveResult) {
            tvCardResultMy.setVisibility(View.VISIBLE);

            // True/false mode, consistent with the publish layout, shows an icon instead of
            // letters. The icon is selected when the user picked id 1, the first answer.
            if (isSingle && nOptionsSize <= 2) {//限定选择是是否的题目
                ivCardResultMy.setVisibility(View.VISIBLE);
                tvCardResultMy.setText(getString(ResManager.getStringId("card_result_publish_my"))+" ");
                ivCardResultMy.setSelected(selectItemList.get(0)==1);

            }else{
                //单选 切选项个数>2   或者多选
                ivCardResultMy.setVisibility(View.GONE);
                String mySuccess="";
                for (int id: selectItemList) {
                    // Converts a 1-based id to its letter: id 1 gives 'A', id 3 gives 'C'. Letters
                    // follow the order in which options were selected.
                    mySuccess+=(char)(nValue+id-1);
                }
                tvCardResultMy.setText(getString(ResManager.getStringId("card_result_publish_my")) + " "+mySuccess);
            }

        } else {
            tvCardResultMy.setVisibility(View.GONE);
            ivCardResultMy.setVisibility(View.GONE);
        }

        boolean bTeachHaveSuccess = false;//是否存在正确选项

        for (int item : itemOptions) {
            if (item > 0) {
                bTeachHaveSuccess = true;
                break;
            }
        }


        if (bTeachHaveSuccess) {
            lyCardResultTeach.setVisibility(View.VISIBLE);
            tvCardResultTeach.setVisibility(View.VISIBLE);

            if (isSingle && nOptionsSize <= 2) {//限定选择是是否的题目
                ivCardResultTeach.setVisibility(View.VISIBLE);
                tvCardResultTeach.setText(getString(ResManager.getStringId("card_result_publish_teach"))+" ");
                // If both answers are marked correct, the second check wins and the icon ends
                // unselected. If neither is set, this block is skipped because bTeachHaveSuccess
                // is false.
                if(itemOptions[0]>0){
                    ivCardResultTeach.setSelected(true);
                }
                if(itemOptions[1]>0){
                    ivCardResultTeach.setSelected(false);
                }
            }else{
                //单选 切选项个数>2   或者多选
                ivCardResultTeach.setVisibility(View.GONE);
                String teachSuccess="";
                for (int i = 0; i < nOptionsSize; i++) {
                    if(itemOptions[i] > 0){
                        teachSuccess+=(char)(nValue + i);
                    }
                }
                tvCardResultTeach.setText(getString(ResManager.getStringId("card_result_publish_teach")) + " "+teachSuccess);
            }

        } else {
            lyCardResultTeach.setVisibility(View.GONE);
            tvCardResultTeach.setVisibility(View.GONE);
            ivCardResultTeach.setVisibility(View.GONE);
        }


        // The right/wrong tip only appears when correct answers exist and the user has a committed
        // selection.
        lyCareResultTip.setVisibility(bTeachHaveSuccess && selectItemList.size() > 0 ? View.VISIBLE : View.GONE);

        if (bTeachHaveSuccess && selectItemList.size() > 0) {

            boolean bTrue = false;
            if (selectItemList.size() > 0) {
                bTrue = true;
                for (int selectId : selectItemList) {
                    // Each selected id is 1-based, so id N reads itemOptions[N-1]; this assumes
                    // every selected id is within 1..nOptionsSize from the publish that was just
                    // answered.
                    if (itemOptions[selectId - 1] < 1) {
                        bTrue = false;
                        break;
                    }
                }

                if (bTrue) {
                    // Correct only if the selection is exactly the set of correct options: first
                    // no chosen option is wrong, then no correct option was left out. With correct
                    // {A,C}, choosing {A} fails here and choosing {A,B,C} fails above.
                    for (int i = 0; i < nOptionsSize; i++) {
                        if (itemOptions[i] > 0 && !selectItemList.contains(i + 1)) {
                            bTrue = false;
                            break;
                        }
                    }
                }
            }
            ivCardResultCount.setSelected(bTrue);
            tvCardResultTip.setText(bTrue ? getString(ResManager.getStringId("card_result_success")) : getString(ResManager.getStringId("vote_count_failure")));
            tvCardResultTip.setTextColor(bTrue ? getContext().getResources().getColor(ResManager.getColorId("card_page_result_success")) : getContext().getResources().getColor(ResManager.getColorId("card_page_result_failure")));
        }


        lyCardResultOptions.removeAllViews();

        for (int i = 0; i < nOptionsSize; i++) {
            View vOption = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_result_publish_item_layout"), null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            if (i > 0) {
                lp.topMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("card_page_result_publish_item_top"));
            }

            lyCardResultOptions.addView(vOption, lp);

            ImageView ivSuccess = (ImageView) vOption.findViewById(ResManager.getId("card_result_success_iv"));

            // INVISIBLE keeps the mark's space so the rows stay aligned; GONE is used when no
            // correct answer exists at all.
            if (bTeachHaveSuccess) {
                ivSuccess.setVisibility(itemOptions[i] > 0 ? View.VISIBLE : View.INVISIBLE);
            } else {
                ivSuccess.setVisibility(View.GONE);
            }

            TextView tvOptions=(TextView)vOption.findViewById(ResManager.getId("card_result_options_tv"));
            ImageView ivOptions=(ImageView)vOption.findViewById(ResManager.getId("card_result_options_iv"));


            if (isSingle && nOptionsSize <= 2) {//限定选择是是否的题目

                ivOptions.setVisibility(View.VISIBLE);
                tvOptions.setVisibility(View.GONE);
                // In true/false mode the first row gets the selected icon and the second the
                // unselected one.
                ivOptions.setSelected(i < 1);

            }else{

                ivOptions.setVisibility(View.GONE);
                tvOptions.setVisibility(View.VISIBLE);
                tvOptions.setText(String.valueOf((char)(nValue+i)));

            }

            VoteProgressBar pbOptions=(VoteProgressBar) vOption.findViewById(ResManager.getId("card_result_pb"));
            // With no submissions the max falls back to 100 so the bar still has a positive range;
            // every progress value is then 0 or small.
            int nMax=totalSubmitted>0?totalSubmitted:100;
            pbOptions.setMax(nMax);
            pbOptions.setProgress(itemSubmitted[i]);


            TextView tvOptionCount=(TextView)vOption.findViewById(ResManager.getId("card_result_count_tv"));

            int nPersent=0;
            if(totalSubmitted<=0){
                nPersent=0;
            }else{
                // Integer division truncates: 1 of 3 shows 33%. The percentages may therefore not
                // add up to 100.
                nPersent=itemSubmitted[i]*100/totalSubmitted;
            }
            tvOptionCount.setText(itemSubmitted[i]+ " ("+nPersent+"%)");

        }

    }


}
