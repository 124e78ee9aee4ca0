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
import com.gensee.fastsdk.ui.BaseActivity;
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

/**
 * 排行榜holder
 */
public class TipBoardHolder extends BaseHolder implements XListView.IXListViewListener {

    private View ivBack;

    private TextView tvTotalMoney;

    private XListView lvTipBoard;

    private View tvEmptyView;

    private TipBoardAdapter adapter;

    private boolean bRefreshing;

    private boolean isFirst;

    private View llTipListContent;

    private final RTChatImpl chatImpl;

    /**
     * The value passed in must be an RTChatImpl; tip notifications are forwarded to it as chat
     * messages.
     */
    public TipBoardHolder(View rootView, Object value) {
        super(rootView, value);
        this.chatImpl = (RTChatImpl) value;
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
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

        // consume touches so they don't reach views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void show(boolean isShow) {
        super.show(isShow);
        if (isShow) {
            if (RTLive.getIns().isJoin()) {
                RTLive.getIns().getRtSdk().tipQueryTotalAmount(null);
                // The loading spinner and hidden list appear only on the first open; later opens
                // refresh the list in place behind the visible old data.
                if (isFirst) {
                    llTipListContent.setVisibility(View.GONE);
                    ((BaseActivity) getContext()).startLoading();
                    isFirst = false;
                }
                // Requests at most 50 entries; results arrive asynchronously in onTipQueryTopList,
                // which may run off the UI thread, so every view update there is posted.
                RTLive.getIns().getRtSdk().tipQueryTopList(50, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("gs_tip_borad_back")) {
            show(false);
        }
    }

    public void onTipQueryTotalAmount(int totalAmount) {
        setTotalMoneyText(totalAmount);
    }

    public void onTipQueryTopList(TipInfo[] tips) {
        // Posted before the null and empty checks so the spinner stops and pull-to-refresh ends
        // even when the query returns nothing.
        post(new Runnable() {
            @Override
            public void run() {
                llTipListContent.setVisibility(View.VISIBLE);
                ((BaseActivity) getContext()).stopLoading();
                onLvReLoad();
                bRefreshing = false;
            }
        });

        // On a null or all-null result the adapter keeps its previous data rather than being
        // cleared.
        if (tips == null) {
            return;
        }
        // merge entries of the same user
        Map<Long, TipInfo> map = new HashMap<Long, TipInfo>();
        for (int i = 0; i < tips.length; i++) {
            if (tips[i] != null) {
                long key = tips[i].getUserId();
                if (map.containsKey(key)) {
                    TipInfo mergeTipInfo = new TipInfo();
                    mergeTipInfo.setUserId(key);
                    mergeTipInfo.setUserName(tips[i].getUserName());
                    mergeTipInfo.setTotal(map.get(key).getTotal() + tips[i].getTotal());
                    map.put(key, mergeTipInfo);
                } else {
                    map.put(key, tips[i]);
                }
            }
        }

        if (map.size() <= 0) {
            return;
        }

        final List<TipInfo> list = new ArrayList<TipInfo>(map.values());

        // highest total first
        Collections.sort(list, new Comparator<TipInfo>() {
            @Override
            public int compare(TipInfo tipInfo, TipInfo t1) {
                // Arguments are swapped to sort descending, so position 0 is the largest total and
                // the rank shown is position + 1.
                return new Integer(t1.getTotal()).compareTo(new Integer(tipInfo.getTotal()));
            }
        });

        // The sorted list is handed to the adapter on the UI thread, after the spinner-stop
        // runnable posted above.
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyData(list);
            }
        });
    }

    /**
     * Safe to call from any thread; the text is set inside a posted runnable and skipped if the
     * view is not yet bound.
     */
    public void setTotalMoneyText(final int totalAmount) {
        post(new Runnable() {
            @Override
            public void run() {
                String rmb = GenseeUtils.getRMBText(totalAmount);
                if (tvTotalMoney != null) {
                    tvTotalMoney.setText(rmb);
                }
            }
        });
    }

    /**
     * Updates the header total and adds a "name + tipped" line to the chat.
     */
    public void onTipComingNotify(RewardResult tip, final int totalAmount) {
        String msg = new StringBuilder(String.valueOf(tip.getName())).append(getString(ResManager.getStringId("gs_tip_tiped"))).toString();
        setTotalMoneyText(totalAmount);
        chatImpl.addTipMessage(msg);
    }

    private class TipBoardAdapter extends AbstractAdapter {
        @Override
        protected View createView(Context context) {
            return LayoutInflater.from(context).inflate(ResManager.getLayoutId("gs_tip_board_item"), null);
        }

        @Override
        protected AbstractViewHolder createViewHolder(View view) {
            return new TipBoardViewHolder(view);
        }

        private class TipBoardViewHolder extends AbstractViewHolder {

            private ImageView gs_iv_medal;
            private TextView gs_tv_tip_name;
            private TextView gs_tv_tip_mount;
            private TextView gs_tv_rank;

            public TipBoardViewHolder(View view) {
                super(view);
            }

            @Override
            public void initView(View view) {
                gs_iv_medal = (ImageView) view.findViewById(ResManager.getId("gs_iv_medal"));
                gs_tv_tip_name = (TextView) view.findViewById(ResManager.getId("gs_tv_tip_name"));
                gs_tv_tip_mount = (TextView) view.findViewById(ResManager.getId("gs_tv_tip_mount"));
                gs_tv_rank = (TextView) view.findViewById(ResManager.getId("gs_tv_rank"));
            }

            @Override
            public void initValue(int positon) {
                TipInfo tipInfo = (TipInfo) TipBoardAdapter.this.getItem(positon);
                // Thresholds are in the same units getRMBText receives: 10000 and up is gold, 1000
                // to 9999 silver, 1 to 999 bronze.
                if (tipInfo.getTotal() >= 10000) {
                    gs_iv_medal.setImageResource(ResManager.getDrawableId("gs_ic_rank_gold"));
                    gs_tv_rank.setTextColor(Color.parseColor("#cfac35"));
                } else if (tipInfo.getTotal() >= 1000 && tipInfo.getTotal() < 10000) {
                    gs_iv_medal.setImageResource(ResManager.getDrawableId("gs_ic_rank_silver"));
                    gs_tv_rank.setTextColor(Color.parseColor("#a6a6a6"));
                } else if (tipInfo.getTotal() > 0 && tipInfo.getTotal() < 1000) {
                    gs_iv_medal.setImageResource(ResManager.getDrawableId("gs_ic_rank_bronze"));
                    gs_tv_rank.setTextColor(Color.parseColor("#a58e64"));
                }
                // Names are passed through formatText with a limit of 12.
                gs_tv_tip_name.setText(GenseeUtils.formatText(tipInfo.getUserName(), 12));

                String rmb = GenseeUtils.getRMBText(tipInfo.getTotal());
                gs_tv_tip_mount.setText(rmb);
                gs_tv_rank.setText(new StringBuilder().append(positon + 1).toString());
            }
        }
    }

    @Override
    public void onRefresh() {
        // A second pull while a query is still pending only stops the refresh animation instead of
        // issuing another query; bRefreshing is cleared when the result arrives.
        if (bRefreshing) {
            onLvReLoad();
        } else {
            bRefreshing = true;
            RTLive.getIns().getRtSdk().tipQueryTopList(50, null);
        }
    }

    @Override
    public void onLoadMore() {
    }

    public void onLvReLoad() {
        lvTipBoard.stopRefresh();
        onRefreshTime();
    }

    protected void onRefreshTime() {
        lvTipBoard.setRefreshTime(getStringDate());
    }

    /**
     * A new formatter is built on each call because SimpleDateFormat is not thread-safe;
     * Locale.ENGLISH keeps the digits ASCII regardless of device locale.
     */
    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String dateString = formatter.format(currentTime);
        return dateString;
    }
}
