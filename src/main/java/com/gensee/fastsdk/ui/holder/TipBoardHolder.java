/*
 * Drives a tip leaderboard panel. When the panel is shown during a joined live session, it asks
 * the SDK for the total tipped amount and the top 50 tippers, and the results are applied through
 * onTipQueryTotalAmount and onTipQueryTopList. The top-list result is merged per user id, sorted
 * by total in descending order and handed to the adapter inside post. Pull-to-refresh on the
 * XListView sends the top-list query again, and bRefreshing stops overlapping requests until a
 * reply clears it. Tip notifications update the total text and add a chat line through the
 * RTChatImpl passed as the constructor param.
 */
package com.gensee.fastsdk.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.entity.RewardResult;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.ui.holder.chat.impl.RTChatImpl;
import com.gensee.fastsdk.ui.view.xlistview.XListView;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.hongbao.TipInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TipBoardHolder extends BaseHolder implements XListView.IXListViewListener {

    private View ivBack;
    private TextView tvTotalMoney;
    private XListView lvTipBoard;
    private View tvEmptyView;
    private TipBoardAdapter adapter;

    /**
     * Set when a pull-to-refresh query is sent and cleared in the posted block of
     * onTipQueryTopList. While it is set, further pulls do not send a new query.
     */
    private boolean bRefreshing;
    private final RTChatImpl chatImpl;
    /**
     * Stays true until the first show during a joined session, so the list content is hidden
     * behind the loading view only on that first open.
     */
    private boolean isFirst;

    private View llTipListContent;
    private View rlTipLoading;


    /**
     * 创建执行器实例
     *
     * @param root  跟view
     * @param param
     */
    public TipBoardHolder(View root, Object param) {
        super(root, param);
        // param must be an RTChatImpl, or this cast throws ClassCastException.
        chatImpl = (RTChatImpl) param;
    }

    @Override
    protected void initData(Object param) {
    }

    @Override
    protected void initComp(Object param) {

        ivBack = findViewById(ResManager.getId("gs_tip_borad_back"));
        ivBack.setOnClickListener(this);

        tvTotalMoney = (TextView) findViewById(ResManager.getId("gs_tip_total_money"));
        lvTipBoard = (XListView) findViewById(ResManager.getId("gs_lv_tip_board"));
        lvTipBoard.setXListViewListener(this);
        tvEmptyView = findViewById(ResManager.getId("tip_empty_view"));

        llTipListContent = findViewById(ResManager.getId("gs_ll_tip_content"));

        lvTipBoard.setEmptyView(tvEmptyView);


        adapter = new TipBoardAdapter();
        lvTipBoard.setAdapter(adapter);

        isFirst = true;

        rlTipLoading = findViewById(ResManager.getId("rl_tip_loading"));

        // Returning true consumes every touch on the panel's root, so touches don't reach views
        // underneath it.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });
    }

    @Override
    public void show(boolean isShow) {
        super.show(isShow);
        if (isShow) {
            // Outside a joined session nothing is queried and isFirst stays true, so the loading
            // state is still entered on the first show made after joining.
            if (!RTLive.getIns().isJoin()) {
                return;
            }
            RTLive.getIns().getRtSdk().tipQueryTotalAmount(null);
            if (isFirst) {
                llTipListContent.setVisibility(View.GONE);
                showLoadingView(true);
                isFirst = false;
            }
            // The top list is requested on every show, not only the first, so the ranking is fresh
            // each time the panel opens.
            RTLive.getIns().getRtSdk().tipQueryTopList(50, null);
        }
    }

    private void showLoadingView(boolean isShow) {
        rlTipLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResManager.getId("gs_tip_borad_back")) {
            show(false);
        }
    }

    public void onTipQueryTotalAmount(int total) {
        setTotalMoneyText(total);
    }

    public void onTipQueryTopList(final TipInfo[] tipInfos) {
        // This is posted before the null and empty checks, so the loading view is hidden and the
        // refresh is stopped for every reply. On a null or empty reply the adapter keeps its
        // previous list.
        post(new Runnable() {
            @Override
            public void run() {
                llTipListContent.setVisibility(View.VISIBLE);
                showLoadingView(false);
                onLvReLoad();
                bRefreshing = false;
            }
        });

        if (null == tipInfos) {
            return;
        }

        // Entries that share a user id are summed. For example, user 7 with totals 300 and 200
        // becomes one new TipInfo with total 500 and the later entry's name. A new object is built
        // instead of changing the array item.
        Map<Long, TipInfo> mTipHashMap = new HashMap<Long, TipInfo>();
        for (int i = 0; i < tipInfos.length; i++) {
            if (null != tipInfos[i]) {

                long key = tipInfos[i].getUserId();

                if (mTipHashMap.containsKey(key)) {

                    TipInfo mergeTipInfo = new TipInfo();
                    mergeTipInfo.setUserId(key);
                    mergeTipInfo.setUserName(tipInfos[i].getUserName());
                    mergeTipInfo.setTotal(mTipHashMap.get(key).getTotal() + tipInfos[i].getTotal());
                    mTipHashMap.put(key, mergeTipInfo);
                } else {
                    mTipHashMap.put(key, tipInfos[i]);
                }
            }

        }

        final List<TipInfo> list;

        if (mTipHashMap.size() <= 0) {
            return;
        }

        list = new ArrayList<TipInfo>(mTipHashMap.values());
        // The comparator compares t1 against tipInfo, so the order is descending: totals 500, 1200
        // and 80 sort to 1200, 500, 80.
        Collections.sort(list, new Comparator<TipInfo>() {
            @Override
            public int compare(TipInfo tipInfo, TipInfo t1) {
                return new Integer(t1.getTotal()).compareTo(new Integer(tipInfo.getTotal()));
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyData(list);
            }
        });
    }

    /**
     * The amount is formatted by GenseeUtils.getRMBText inside post. The null check covers a call
     * made before initComp has found the view.
     */
    public void setTotalMoneyText(final int totalAmount) {
        post(new Runnable() {
            @Override
            public void run() {
                String mountText = GenseeUtils.getRMBText(totalAmount);
                if (tvTotalMoney != null) {
                    tvTotalMoney.setText(mountText);
                }
            }
        });
    }

    /**
     * The notifier's name plus a localized suffix string becomes the chat message. The total given
     * here replaces the displayed sum and is not added to it.
     */
    public void onTipComingNotify(RewardResult result, int total) {
        String content = result.getName() + getString(ResManager.getStringId("gs_tip_tiped"));
        setTotalMoneyText(total);
        chatImpl.addTipMessage(content);
    }

    @Override
    public void onRefresh() {
        // A pull during a pending query only stops the refresh indicator and stamps the time, so
        // no extra request is sent.
        if (bRefreshing) {
            onLvReLoad();
            return;
        }
        bRefreshing = true;
        RTLive.getIns().getRtSdk().tipQueryTopList(50, null);
    }

    public void onLvReLoad() {
        lvTipBoard.stopRefresh();
        onRefreshTime();
    }

    protected void onRefreshTime() {
        lvTipBoard.setRefreshTime(getStringDate());
    }

    /**
     * Builds a new formatter on each call and returns the current local time as yyyy-MM-dd
     * HH:mm:ss. The English locale keeps the output independent of the device language.
     */
    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    @Override
    public void onLoadMore() {
    }

    private class TipBoardAdapter extends AbstractAdapter {


        @Override
        protected View createView(Context context) {
            return LayoutInflater.from(context).inflate(
                    ResManager.getLayoutId("gs_tip_board_item"), null);
        }

        @Override
        protected AbstractViewHolder createViewHolder(View convertView) {
            return new TipBoardViewHolder(convertView);
        }

        private class TipBoardViewHolder extends AbstractViewHolder {
            private ImageView gs_iv_medal;
            private TextView gs_tv_tip_name;
            private TextView gs_tv_tip_mount;
            private TextView gs_tv_rank;

            public TipBoardViewHolder(View convertView) {
                super(convertView);
            }

            @Override
            public void initView(View convertView) {
                gs_iv_medal = (ImageView) convertView.findViewById(ResManager.getId("gs_iv_medal"));
                gs_tv_tip_name = (TextView) convertView.findViewById(ResManager.getId("gs_tv_tip_name"));
                gs_tv_tip_mount = (TextView) convertView.findViewById(ResManager.getId("gs_tv_tip_mount"));
                gs_tv_rank = (TextView) convertView.findViewById(ResManager.getId("gs_tv_rank"));
            }

            @Override
            public void initValue(int position) {
                // Medal and rank color follow the total: 10000 and above is gold, 1000 to 9999 is
                // silver, and 1 to 999 is bronze. For example, 2500 gets silver. At 0 or below no
                // branch runs.
                TipInfo tipInfo = (TipInfo) TipBoardAdapter.this.getItem(position);
                int rewardTotal = tipInfo.getTotal();
                if (rewardTotal >= 10000) {
                    /** 一万或超过一万时展示的内容 **/
                    gs_iv_medal.setImageResource(ResManager.getDrawableId("gs_ic_rank_gold"));
                    gs_tv_rank.setTextColor(Color.parseColor("#cfac35"));
                } else if ((rewardTotal >= 1000) && (rewardTotal < 10000)) {
                    /** 一千或超过一千 **/
                    gs_iv_medal.setImageResource(ResManager.getDrawableId("gs_ic_rank_silver"));
                    gs_tv_rank.setTextColor(Color.parseColor("#a6a6a6"));
                } else if ((rewardTotal > 0) && (rewardTotal < 1000)) {
                    /** 小于一千 **/
                    gs_iv_medal.setImageResource(ResManager.getDrawableId("gs_ic_rank_bronze"));
                    gs_tv_rank.setTextColor(Color.parseColor("#a58e64"));
                }

                // The user name is passed to GenseeUtils.formatText with 12 before it is
                // displayed.
                gs_tv_tip_name.setText(GenseeUtils.formatText(tipInfo.getUserName(), 12));

                String mountText = GenseeUtils.getRMBText(tipInfo.getTotal());
                gs_tv_tip_mount.setText(mountText);
                // The rank is the 1-based position in the adapter's list, which matches the
                // descending sort.
                gs_tv_rank.setText((position + 1) + "");
            }
        }

    }
}
