/*
 * Drives an answer-card panel. CardImpl callbacks arrive through onCardPublish, onCardEnd and
 * onCardResultPublish, and each is handed to post, which then builds the option views, hides the
 * panel, or fills in the result view. Only the first question of a VotePlayerGroup is used.
 * Choices are held as 1-based ids in selectItemList: tap handlers update it, checkCommitStatus
 * reads it to enable submit, and commit copies it into the answers' choose flags before sending
 * the group through PlayerLive. The result view compares the same ids with the answers' correct
 * flags, and commit needs a publish to have set votePlayerGroup first.
 */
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

public class CardHolder extends BaseHolder implements CardImpl.OnCardHolderListener {

	/**
	 * Optional view supplied by setTvCardExpand. It is shown when the panel is tucked away and
	 * tapping it brings the panel back, so every use checks it for null.
	 */
	private TextView tvCardExpand;
	private ImageView ivClose;
	private ImageView ivSojin;
	private LinearLayout lyCardPublish;
	private LinearLayout lyCardPublishOption;
	private Button btnCardCommit;
	private LinearLayout lyCardResult;
	private TextView tvCardResultTeach;
	private ImageView ivCardResultTeach;
	private LinearLayout lyCardResultTeach;
	private TextView tvCardResultMy;
	private ImageView ivCardResultMy;
	private TextView tvCardAllSubmitted;
	private LinearLayout lyCardResultOptions;
	private ImageView ivCardResultCount;
	private TextView tvCardResultTip;
	private LinearLayout lyCareResultTip;
    private CardImpl cardImpl;
    /**
     * Holds the 1-based ids of chosen options, so 1 is the first answer, labelled A. Single-choice
     * keeps at most one entry.
     */
    private List<Integer> selectItemList;
    /**
     * Set by commit and reset by each publish. If it is still false when results arrive, the
     * selection is dropped so an unsent choice is not shown as the user's answer.
     */
    private boolean bHaveCommited = false;
    /**
     * Group from the latest publish or result; commit reads its first question's answers.
     */
    private VotePlayerGroup votePlayerGroup;
    /**
     * True when the first question's type string equals "single". It decides whether a pick
     * replaces or toggles in cardOptionsSelect, and which option background is used.
     */
    private boolean isSingleType;
    private static final String TAG = "CardHolder";

    /**
     * The value must be a CardImpl. The holder registers itself as its listener so card events
     * reach the on* callbacks below.
     */
    public CardHolder(View rootView, Object value) {
        super(rootView, value);
        cardImpl = (CardImpl) value;
        cardImpl.setOnCardHolderListener(this);
        selectItemList = new ArrayList<>();
    }

    /**
     * Accepts null. When a view is given, tapping it hides that view and shows the panel again,
     * undoing sojin.
     */
    public void setTvCardExpand(TextView tvCardExpand) {
        this.tvCardExpand = tvCardExpand;
        if(null != this.tvCardExpand) {
            this.tvCardExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardHolder.this.tvCardExpand.setVisibility(View.GONE);
                    rootView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, resolved by name through ResManager, for the three views given
        // this holder as listener in initComp.
        if(v.getId() == ResManager.getId("card_publish_commit_btn")) {  //提交
            commit();
        } else if(v.getId() == ResManager.getId("card_page_close_iv")) {    //关闭
            close();
        } else if(v.getId() == ResManager.getId("card_page_suojin_iv")) {   //缩进
            sojin();
        }
    }

    /**
     * Unlike a plain close, this leaves the expand view visible so the user can reopen the panel;
     * cardEnd and the result view hide it again.
     */
    private void sojin() {
        if(null != tvCardExpand) {
            tvCardExpand.setVisibility(View.VISIBLE);
        }
        close();
    }

    private void close() {
        if(rootView.getVisibility() != View.GONE) {
        	rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view by resource name. Only close, sojin and commit get this holder as click
     * listener; option views get their own listeners when a card is published.
     */
    @Override
    protected void initComp(Object value) {
        // 关闭
        ivClose = (ImageView) findViewById(ResManager.getId("card_page_close_iv"));
        ivClose.setOnClickListener(this);
        // 缩进
        ivSojin = (ImageView) findViewById(ResManager.getId("card_page_suojin_iv"));
        ivSojin.setOnClickListener(this);
        // 发布
        lyCardPublish = (LinearLayout) findViewById(ResManager.getId("card_publish_ly"));
        lyCardPublishOption = (LinearLayout) findViewById(ResManager.getId("card_publish_option_ly"));
        btnCardCommit = (Button) findViewById(ResManager.getId("card_publish_commit_btn"));
        btnCardCommit.setOnClickListener(this);
        // 结果
        lyCardResult = (LinearLayout) findViewById(ResManager.getId("card_result_publish_ly"));
        lyCardResultOptions = (LinearLayout) findViewById(ResManager.getId("card_result_publish_options_ly"));
		tvCardResultTeach = (TextView) findViewById(ResManager.getId("card_result_publish_teach_tv"));
		ivCardResultTeach = (ImageView) findViewById(ResManager.getId("card_result_publish_teach_iv"));
		lyCardResultTeach = (LinearLayout) findViewById(ResManager.getId("card_result_publish_teach_ly"));
		tvCardResultMy = (TextView) findViewById(ResManager.getId("card_result_publish_my_tv"));
		ivCardResultMy = (ImageView) findViewById(ResManager.getId("card_result_publish_my_iv"));
		tvCardAllSubmitted = (TextView) findViewById(ResManager.getId("card_result_publish_total_tv"));
		ivCardResultCount = (ImageView) findViewById(ResManager.getId("card_result_publish_bottom_iv"));
		tvCardResultTip = (TextView) findViewById(ResManager.getId("card_result_publish_bottom_tv"));
		lyCareResultTip = (LinearLayout) findViewById(ResManager.getId("card_result_publish_bottom_tip_ly"));
    }

    /**
     * Rewrites the choose flag of every answer of the first question. The answer at index j is
     * chosen exactly when id j+1 is in selectItemList, so selection [1,3] over four answers gives
     * true, false, true, false.
     */
    private void commit() {
        List<VotePlayerAnswer> answerList = votePlayerGroup.getM_questions().get(0).getM_answers();
        for(int j = 0; j < answerList.size(); j++) {
            boolean isChoosed = false;
            for(int k = 0; k < selectItemList.size(); k++) {
                if(selectItemList.get(k) == j + 1) {
                    isChoosed = true;
                    break;
                }
            }
            answerList.get(j).setM_bChoose(isChoosed);
        }

        // Marked before submitting so a later result keeps the selection as the user's own answer.
        bHaveCommited = true;
        PlayerLive.getIns().voteSubmit(votePlayerGroup);
        close();
    }
    /**
     * Single-choice replaces the selection with the tapped id. Multi-choice toggles it: [1], then
     * tapping 3, gives [1,3], and tapping 1 again gives [3].
     */
    private void cardOptionsSelect(int itemId) {
        int nCount = lyCardPublishOption.getChildCount();
        if(isSingleType) {
            // 单选

            selectItemList.clear();
            selectItemList.add(itemId);
        } else {    // 多选
            if (selectItemList.contains(itemId)) {
                selectItemList.remove(Integer.valueOf(itemId));
            } else {
                selectItemList.add(itemId);
            }
        }

        // Re-syncs every option's selected state from the list. The tags are Integer ids, so
        // contains matches them by value.
        for (int i = 0; i < nCount; i++) {
            TextView tv = (TextView) lyCardPublishOption.getChildAt(i);
            if (selectItemList.contains(tv.getTag())) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }
        }

        checkCommitStatus();
    }

    /**
     * 结束
     */
    private void cardEnd() {
        // Hides both the panel and the expand view, so nothing is left to reopen after the card
        // ends.
        close();
        if(null != tvCardExpand) {
            tvCardExpand.setVisibility(View.GONE);
        }
    }

    /**
     * While nothing is chosen, alpha 100 of 255 dims the button background and the button is
     * disabled, so commit cannot run on an empty selection.
     */
    private void checkCommitStatus() {
        // 检测交卷条件是否满足
        if(selectItemList.isEmpty()) {
            btnCardCommit.getBackground().setAlpha(100);
            btnCardCommit.setEnabled(false);
        } else {
            btnCardCommit.getBackground().setAlpha(255);
            btnCardCommit.setEnabled(true);
        }
    }

    /**
     * Resets state for a new card. Ids run 1..n for the first question's n answers, the selection
     * is cleared and submit disabled, the publish view is shown, and the close button is swapped
     * for the sojin button.
     */
    private void cardPublish(VotePlayerGroup votePlayerGroup) {
        this.votePlayerGroup = votePlayerGroup;
        // 显示发布
        isSingleType = "single".equals(votePlayerGroup.getM_questions().get(0).getM_strType());
        int nSize = votePlayerGroup.getM_questions().get(0).getM_answers().size();
        GenseeLog.i( "cardPublish isSingleType:" + isSingleType + ",nSize:" + nSize );
        List<VotePlayerAnswer> answerList = votePlayerGroup.getM_questions().get(0).getM_answers();
        int[] itemIds = new int[answerList.size()];
        for(int i = 0; i < answerList.size(); i++) {
            itemIds[i] = i + 1;
        }
        bHaveCommited = false;
        selectItemList.clear();
        checkCommitStatus();
        if(rootView.getVisibility() != View.VISIBLE) {
        	rootView.setVisibility(View.VISIBLE);
        }
        lyCardPublish.setVisibility(View.VISIBLE);
        lyCardResult.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        ivSojin.setVisibility(View.VISIBLE);
        // Clears earlier option views so a second publish does not stack buttons onto the old
        // ones.
        lyCardPublishOption.removeAllViews();
        // A single-choice question with exactly two answers is drawn as a true/false pair with ids
        // 1 and 2. Anything else gets one lettered button per answer.
        if(isSingleType && nSize == 2) {
            // 判断题
            View view = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_single_judgment_layout"), null);
            final TextView tvSuccess = (TextView) view.findViewById(ResManager.getId("card_judgment_sure_tv"));
            final TextView tvError = (TextView) view.findViewById(ResManager.getId("card_judgment_error_tv"));
            final int itemId = itemIds[0];
            final int itemId1 = itemIds[1];
            tvSuccess.setTag(itemId);
            tvError.setTag(itemId1);
            tvSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking again flips the selected look off and drops the id, so the commit
                    // button is disabled again.
                    tvSuccess.setSelected(!tvSuccess.isSelected());
                    tvError.setSelected(false);
                    selectItemList.clear();
                    if (tvSuccess.isSelected()) {
                        selectItemList.add(itemId);
                    }
                    checkCommitStatus();
                }
            });
            tvError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the state before toggling, unlike the other listener, but ends the
                    // same way: tapping an already selected button leaves the list empty and
                    // submit disabled.
                    selectItemList.clear();
                    if (!tvError.isSelected()) {
                        selectItemList.add(itemId1);
                    }
                    tvError.setSelected(!tvError.isSelected());
                    tvSuccess.setSelected(false);
                    checkCommitStatus();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lyCardPublishOption.addView(view, lp);
        } else {
            // 65 is 'A', so option i is labelled 'A' + i; for example, the third option shows C.
            int nValue = 65;
            int i = 0;
            for(final int itemId : itemIds) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_publish_tv"), null);
                tv.setBackgroundResource(isSingleType ? ResManager.getDrawableId("selector_card_single_iv") : ResManager.getDrawableId("selector_card_multi_iv"));
                tv.setTag(itemId);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tv.setText((char)(nValue + i) + "");
                // Only options after the first get a left margin, which puts gaps between buttons
                // but none before the first.
                if(i > 0) {
                    lp.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("card_page_publish_option_item"));
                }
                lyCardPublishOption.addView(tv, lp);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cardOptionsSelect(itemId);
                    }
                });
                i += 1;
            }
        }
    }

    @Override
    public void onCardPublish(final VotePlayerGroup votePlayerGroup) {
        // Each callback defers its work through post rather than touching views directly from the
        // caller.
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

	/**
	 * 显示卡片结果
	 * @param votePlayerGroup 答题卡结果数据
	 */
	private void cardResultPublish(VotePlayerGroup votePlayerGroup) {
        // Reads the first question's answered count, then each answer's count and correct flag
        // into parallel arrays indexed by answer position.
        this.votePlayerGroup = votePlayerGroup;
        // 收到投票数据的时候， 必须显示
        boolean isSingle = "single".equals(votePlayerGroup.getM_questions().get(0).getM_strType());
        int totalSubmitted = votePlayerGroup.getM_questions().get(0).getTotal();    // 已答题人数
        int answerSize = votePlayerGroup.getM_questions().get(0).getM_answers().size();
        int[] itemSubmitted = new int[answerSize];  // 选择某个选项的人数组
        int[] itemOptions = new int[answerSize];  // 每个选项是否正确
        for(int i = 0; i < answerSize; i++) {
             List<VotePlayerAnswer> answerList = votePlayerGroup.getM_questions().get(0).getM_answers();
                itemSubmitted[i] = answerList.get(i).getTotal();
                itemOptions[i] = answerList.get(i).isM_bCorrect() ? 1 : 0;
        }

        GenseeLog.i(TAG, "isSingle:" + isSingle + ",totalSubmitted:" + totalSubmitted + ",selectItemList:" + selectItemList);
        for(int i = 0; i < itemSubmitted.length; i++) {
            GenseeLog.i(TAG, "itemSubmitted[" + i + "]:" + itemSubmitted[i]);
        }

        for(int i = 0; i < itemOptions.length; i++) {
            GenseeLog.i(TAG, "itemOptions[" + i + "]:" + itemOptions[i]);
        }

        // Without a commit, local picks are dropped so the my-answer row and the correctness tip
        // stay hidden.
        if(!bHaveCommited) {
        	selectItemList.clear();
        }
        
		// A result always switches the panel to the result view, even when it was closed or tucked
		// away.
		if(rootView.getVisibility() != View.VISIBLE) {
			rootView.setVisibility(View.VISIBLE);
		}
		lyCardPublish.setVisibility(View.GONE);
		lyCardResult.setVisibility(View.VISIBLE);
		ivClose.setVisibility(View.VISIBLE);
		ivSojin.setVisibility(View.GONE);
        if(null != tvCardExpand) {
            tvCardExpand.setVisibility(View.GONE);
        }

        // 设置内容
        int nOptionsSize = itemOptions.length;// 选项个数
        int nValue = 65;
        // The string resource is a format that takes the total submitted count.
        tvCardAllSubmitted.setText(String.format(getString(ResManager.getStringId("card_attent_count")), totalSubmitted));
        // For a two-option single question, my answer is shown as an icon, selected when id 1 was
        // chosen. Otherwise the ids are turned back into letters, so [1,3] gives "AC".
        boolean bMyHaveResult = selectItemList.size() > 0;
        if(bMyHaveResult) {
        	tvCardResultMy.setVisibility(View.VISIBLE);
        	if(isSingle && nOptionsSize <= 2) {
                // 1:true 2:false
        		ivCardResultMy.setVisibility(View.VISIBLE);
        		tvCardResultMy.setText(getString(ResManager.getStringId("card_result_publish_my")) + " ");
                ivCardResultMy.setSelected(selectItemList.get(0) == 1);
        	} else {
        		ivCardResultMy.setVisibility(View.GONE);
        		String mySuccess = "";
        		for (int id : selectItemList) {
					mySuccess += (char)(nValue + id - 1);
				}
                tvCardResultMy.setText(getString(ResManager.getStringId("card_result_publish_my")) + " " + mySuccess);
        	}
        } else { // 就自己没有数据，隐藏
            tvCardResultMy.setVisibility(View.GONE);
            ivCardResultMy.setVisibility(View.GONE);
        }

        // The teacher row, each option's correct mark and the tip all depend on at least one
        // answer being flagged correct.
        boolean bTeachHaveSuccess = false;   // 老师是否有答对数据
        for (int item : itemOptions) {
            if (item > 0) {
                bTeachHaveSuccess = true;
                break;
            }
        }
        if(bTeachHaveSuccess) {
        	lyCardResultTeach.setVisibility(View.VISIBLE);
        	tvCardResultTeach.setVisibility(View.VISIBLE);
        	if(isSingle && nOptionsSize <= 2) {
                // 1:true 2:false
        		ivCardResultTeach.setVisibility(View.VISIBLE);
        		tvCardResultTeach.setText(getString(ResManager.getStringId("card_result_publish_teach")) + " ");
                // If both answers are flagged correct, the second check runs last and leaves the
                // icon unselected.
                if(itemOptions[0] > 0) {
                    ivCardResultTeach.setSelected(true);
                }
                if(itemOptions[1] > 0) {
                    ivCardResultTeach.setSelected(false);
                }
        	} else {
        		ivCardResultTeach.setVisibility(View.GONE);
        		// Collects the letters of every correct answer in order; flags 0,1,1 give "BC".
        		String teachSuccess = "";
        		for (int i = 0; i < nOptionsSize; i++) {
        			if(itemOptions[i] > 0) {
        				teachSuccess += (char)(nValue + i);
        			}
				}
        		tvCardResultTeach.setText(getString(ResManager.getStringId("card_result_publish_teach")) + " " + teachSuccess);
        	}
        } else {    // 老师没有答对任何一个选项,隐藏
        	lyCardResultTeach.setVisibility(View.GONE);
        	tvCardResultTeach.setVisibility(View.GONE);
        	ivCardResultTeach.setVisibility(View.GONE);
        }
        // 判断自己是否交卷成功
        lyCareResultTip.setVisibility((bTeachHaveSuccess && selectItemList.size() > 0) ? View.VISIBLE : View.GONE);
        if(bTeachHaveSuccess && selectItemList.size() > 0) {
            boolean isCorrect = selectItemList.size() > 0;
            if(isCorrect) {
                // The answer counts as correct only when the chosen set equals the correct set.
                // First, every chosen id must be correct; then, every correct option must be
                // chosen. With correct A and C, choice [1] passes the first loop but fails the
                // second on C.
                for (int selectId : selectItemList) {
                    if(itemOptions[selectId - 1] < 1) {
                        isCorrect = false;
                        break;
                    }
                }

                if(isCorrect) {
                    for(int i = 0; i < nOptionsSize; i++) {
                        if(itemOptions[i] > 0 && !selectItemList.contains(i + 1)) {
                            isCorrect = false;
                            break;
                        }
                    }
                }
            }
            ivCardResultCount.setSelected(isCorrect);
            tvCardResultTip.setText(isCorrect ? getString(ResManager.getStringId("card_result_success")) : getString(ResManager.getStringId("vote_count_failure")));
            tvCardResultTip.setTextColor(isCorrect ? getContext().getResources().getColor(ResManager.getColorId("card_page_result_success")) : getContext().getResources().getColor(ResManager.getColorId("card_page_result_failure")));
        }

        // Option rows are rebuilt from scratch on each result, one per answer, with a top margin
        // on all but the first.
        lyCardResultOptions.removeAllViews();
        for(int i = 0; i < nOptionsSize; i++) {
        	View view = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_result_publish_item_layout"), null);
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	if(i > 0) {
        		lp.topMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("card_page_result_publish_item_top"));
        	}
        	lyCardResultOptions.addView(view, lp);
        	ImageView ivSuccess = (ImageView) view.findViewById(ResManager.getId("card_result_success_iv"));
        	// With no correct flags the mark is GONE. Otherwise rows that are not correct get
        	// INVISIBLE, which keeps the mark's space in the layout.
        	if(bTeachHaveSuccess) {
        		ivSuccess.setVisibility(itemOptions[i] > 0 ? View.VISIBLE : View.INVISIBLE);
        	} else {
        		ivSuccess.setVisibility(View.GONE);
        	}
        	TextView tvOptions = (TextView) view.findViewById(ResManager.getId("card_result_options_tv"));
        	ImageView ivOptions = (ImageView) view.findViewById(ResManager.getId("card_result_options_iv"));
        	if(isSingle && nOptionsSize <= 2) {
                // 1:true 2:false
				ivOptions.setVisibility(View.VISIBLE);
				tvOptions.setVisibility(View.GONE);
				// Only row 0 gets the selected icon.
				ivOptions.setSelected(i < 1);
			} else {
				ivOptions.setVisibility(View.GONE);
				tvOptions.setVisibility(View.VISIBLE);
				tvOptions.setText((char)(nValue + i) + "");
			}

            VoteProgressBar pbOptions = (VoteProgressBar) view.findViewById(ResManager.getId("card_result_pb"));
            // With no submitters the bar max falls back to 100 instead of zero or a negative
            // value.
            int nMax = totalSubmitted;
            nMax = nMax <= 0 ? 100 : nMax;
            pbOptions.setMax(nMax);
            pbOptions.setProgress(itemSubmitted[i]);
            TextView tvOptionCount = (TextView) view.findViewById(ResManager.getId("card_result_count_tv"));
            // The percentage is an integer rounded down: 7 of 30 gives 700/30 = 23%. A total of 0
            // or less gives 0% rather than dividing by zero.
            int nPersent = 0;
            if(totalSubmitted <= 0) {
                nPersent = 0;
            } else {
                nPersent = itemSubmitted[i] * 100 / totalSubmitted;
            }
            tvOptionCount.setText(itemSubmitted[i] + " (" + nPersent + "%)");
        }
    }
}
