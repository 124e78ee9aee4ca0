/*
 * Shows lottery events from PlayerLive as a popup with three mutually exclusive layers: drawing in
 * progress, finished with a list of winners, and aborted. The constructor registers the holder as
 * PlayerLive's lottery listener. Each onLottery call is handed to post, and the resulting
 * lottery() call ignores the event for a host user; otherwise it makes the popup visible and
 * switches layers by type code. The finish layer fills a ListView adapter with names split from
 * the event string. The close button only hides the popup, and the next event shows it again.
 */
package com.gensee.fastsdk.ui.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.routine.UserInfo;
import com.gensee.user.UserManager;

import java.util.Arrays;

public class LotteryHolder extends BaseHolder implements PlayerLive.OnLotteryListener {

    private TextView tvLotteryTitle;// 抽奖title

    private ImageView ivLotteryClose;// 关闭按钮

    private RelativeLayout rlLotteryGoing;// 正在抽奖层

    private RelativeLayout rlLotteryFinish;// 抽奖完毕层

    private ListView lvLotteryFinish;// 显示抽奖的名单

    private LotteryFinishAdapter mFinishAdapter;

    private RelativeLayout rlLotteryAbort;// 抽奖暂停层

    private TextView tvLotteryAbort;// 抽奖暂停信息显示

    public LotteryHolder(View rootView, Object value) {
        super(rootView, value);
        // Registration happens after super(...) returns, so onLottery works with whatever views
        // the base constructor set up.
        PlayerLive.getIns().setOnLotteryListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("lottery_close_iv")) {// 关闭抽奖框
            close();
        }
    }

    private void close() {
        if (rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        tvLotteryTitle = (TextView) findViewById(ResManager.getId("lottery_title_tv"));

        ivLotteryClose = (ImageView) findViewById(ResManager.getId("lottery_close_iv"));
        // Clicks on the close icon are routed to this holder's onClick, which matches them by the
        // same id lookup.
        ivLotteryClose.setOnClickListener(this);

        rlLotteryGoing = (RelativeLayout) findViewById(ResManager.getId("lottery_going_ly"));

        rlLotteryFinish = (RelativeLayout) findViewById(ResManager.getId("lottery_finish_ly"));
        lvLotteryFinish = (ListView) findViewById(ResManager.getId("lottery_finish_lv"));
        mFinishAdapter = new LotteryFinishAdapter();
        lvLotteryFinish.setAdapter(mFinishAdapter);

        rlLotteryAbort = (RelativeLayout) findViewById(ResManager.getId("lottery_abort_ly"));
        tvLotteryAbort = (TextView) findViewById(ResManager.getId("lottery_abort_tv"));
    }

    /**
     * These codes are compared with the byte type in lottery(). Any other code still makes the
     * popup visible but leaves the layers and title unchanged.
     */
    private static final int LOTTERY_BEGIN = 1;// 抽奖开始
    private static final int LOTTERY_FINISH = 2;// 抽奖完成
    private static final int LOTTERY_ABORT = 3;// 抽奖中止

    private void lottery(byte type, String sUserlist) {

        UserInfo self = UserManager.getIns().getMyUserInfo();
        // A null self, for example before user info is known, counts as non-host, so the popup is
        // still shown.
        if (null != self && self.IsHost()) {
            return;
        }

        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }

        if (type == LOTTERY_BEGIN) {// 开始抽奖
            lotteryBegin(sUserlist);
        } else if (type == LOTTERY_FINISH) {// 抽将进行完毕
            lotteryFinish(sUserlist);
        } else if (type == LOTTERY_ABORT) {// 抽奖中止
            lotteryAbort();
        }
    }

    private void lotteryBegin(String sUserList) {

        tvLotteryTitle.setText(getString(ResManager.getStringId("lottery_going")));
        rlLotteryGoing.setVisibility(View.VISIBLE);
        rlLotteryFinish.setVisibility(View.GONE);
        rlLotteryAbort.setVisibility(View.GONE);
    }

    private void lotteryFinish(String sUserList) {
        tvLotteryTitle.setText(getString(ResManager.getStringId("lottery_name_list")));
        rlLotteryGoing.setVisibility(View.GONE);
        rlLotteryFinish.setVisibility(View.VISIBLE);
        rlLotteryAbort.setVisibility(View.GONE);

        // The list is split on CRLF, so "A\r\nB\r\n" gives ["A","B"], because split drops trailing
        // empty strings. An empty string gives one empty entry, names separated only by "\n" stay
        // a single entry, and a null list throws.
        String[] users = sUserList.split("\r\n");
        // mFinishAdapter is created in initComp, so this check only matters if initComp has not
        // run.
        if (null != mFinishAdapter) {
            mFinishAdapter.notifyData(Arrays.asList(users));
        }
    }

    private void lotteryAbort() {
        tvLotteryTitle.setText(getString(ResManager.getStringId("lottery_pause")));
        rlLotteryGoing.setVisibility(View.GONE);
        rlLotteryFinish.setVisibility(View.GONE);
        rlLotteryAbort.setVisibility(View.VISIBLE);
        tvLotteryAbort.setText(getString(ResManager.getStringId("lottery_pause_tip")));
    }

    @Override
    public void onLottery(final byte type, final String sUserlist) {
        // The work goes through post instead of running inline. type and sUserlist are final so
        // the Runnable can capture them.
        post(new Runnable() {

            @Override
            public void run() {
                lottery(type, sUserlist);
            }
        });
    }

    private class LotteryFinishAdapter extends AbstractAdapter {

        @Override
        protected View createView(Context context) {

            // The item is inflated with a null parent, so the layout params from the item's root
            // element are not applied.
            return LayoutInflater.from(LotteryHolder.this.getContext()).inflate(ResManager.getLayoutId("lottery_finish_item_layout"),
                    null);
        }

        @Override
        protected AbstractViewHolder createViewHolder(View view) {
            return new LotteryViewHolder(view);
        }

        private class LotteryViewHolder extends AbstractViewHolder {

            private TextView tvName;

            public LotteryViewHolder(View view) {
                super(view);

                // If the item layout's root is not a TextView, tvName stays null and initValue
                // shows nothing for that row.
                if (view instanceof TextView) {
                    tvName = (TextView) view;
                }
            }

            @Override
            public void initView(View view) {
            }

            @Override
            public void initValue(int position) {
                if (null != tvName) {
                    // Items are the strings split in lotteryFinish, cast back to String and passed
                    // through filterNickName before display.
                    tvName.setText(GenseeUtils.filterNickName((String) LotteryFinishAdapter.this.getItem(position)));
                }
            }
        }
    }
}
