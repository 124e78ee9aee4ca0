/*
 * Builds the reward panel: up to six preset amount buttons, a custom-amount entry and a pay button
 * that passes the chosen amount to the hosting BaseWatchActivity's startAliPay. initComp looks up
 * every view, wires all clicks to onClick and fills the buttons from PlayerLive's fixed amount
 * array. Each amount appears twice, in an unsuffixed set and a _1 set, and the two copies are
 * always selected together. onClick keeps fixedMoney in step with the selected button, show opens
 * a CustomAmountDialog in place of the panel when no preset amount exists, and
 * onConfigurationChanged switches between the portrait and landscape rows.
 */
package com.gensee.fastsdk.ui.holder;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.view.CustomAmountDialog;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.List;

public class RewardHolder extends BaseHolder {
    private final static String TAG = "RewardHolder";
    private TextView tvSponsorNickName, tvAlipayCommit, tvAlipayCustom, tvSum1, tvSum5, tvSum10, tvSum20, tvSum50,
            tvSum100;
    private RelativeLayout rlSum1;
    private View rlSum5, rlSum10, rlSum20, rlSum50, rlSum100;
    private TextView tvSum1_1, tvSum5_1, tvSum10_1, tvSum20_1, tvSum50_1, tvSum100_1;
    private View rlSum1_1, rlSum5_1, rlSum10_1, rlSum20_1, rlSum50_1, rlSum100_1;
    /**
     * Amount handed to startAliPay: it stays 0 if the array is null or empty, becomes 100 when the
     * array holds only zeros, and otherwise follows the selected button.
     */
    private int fixedMoney = 0;// 固定值
    /**
     * First configured amount after capping, which init restores.
     */
    private int initialMoeny;
    private View viewCover;
    /**
     * Last custom-amount dialog opened, kept so show(false) and onDestroy can dismiss it.
     */
    private CustomAmountDialog dialog;
    private ImageView ivSponsor;
    private RelativeLayout rlSponsorCustom;
    private View llSponsorLine2, llSponsorAll, llSponsorLineLand;
    /**
     * Count of nonzero entries in the fixed amount array; it decides which buttons stay visible
     * and whether show opens the dialog in place of the panel.
     */
    private int btnNumbs;

    public RewardHolder(View root, Object tag) {
        super(root, tag);
    }

    @Override
    protected void initData(Object tag) {

    }

    @Override
    protected void initComp(Object tag) {
        viewCover = findViewById(ResManager.getId("gs_view_cover"));

        tvSponsorNickName = (TextView) findViewById(ResManager.getId("gs_tv_sponsor_nickname"));
        tvAlipayCommit = (TextView) findViewById(ResManager.getId("gs_tv_alipay_commit"));
        tvAlipayCustom = (TextView) findViewById(ResManager.getId("gs_tv_custom_sum"));
        tvSum1 = (TextView) findViewById(ResManager.getId("gs_tv_sum1"));
        tvSum5 = (TextView) findViewById(ResManager.getId("gs_tv_sum5"));
        tvSum10 = (TextView) findViewById(ResManager.getId("gs_tv_sum10"));
        tvSum20 = (TextView) findViewById(ResManager.getId("gs_tv_sum20"));
        tvSum50 = (TextView) findViewById(ResManager.getId("gs_tv_sum50"));
        tvSum100 = (TextView) findViewById(ResManager.getId("gs_tv_sum100"));
        rlSum1 = (RelativeLayout) findViewById(ResManager.getId("gs_rl_sum1"));
        rlSum5 = findViewById(ResManager.getId("gs_rl_sum5"));
        rlSum10 = findViewById(ResManager.getId("gs_rl_sum10"));
        rlSum20 = findViewById(ResManager.getId("gs_rl_sum20"));
        rlSum50 = findViewById(ResManager.getId("gs_rl_sum50"));
        rlSum100 = findViewById(ResManager.getId("gs_rl_sum100"));

        tvSum1_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum1_1"));
        tvSum5_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum5_1"));
        tvSum10_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum10_1"));
        tvSum20_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum20_1"));
        tvSum50_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum50_1"));
        tvSum100_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum100_1"));

        rlSum1_1 = findViewById(ResManager.getId("gs_rl_sum1_1"));
        rlSum5_1 = findViewById(ResManager.getId("gs_rl_sum5_1"));
        rlSum10_1 = findViewById(ResManager.getId("gs_rl_sum10_1"));
        rlSum20_1 = findViewById(ResManager.getId("gs_rl_sum20_1"));
        rlSum50_1 = findViewById(ResManager.getId("gs_rl_sum50_1"));
        rlSum100_1 = findViewById(ResManager.getId("gs_rl_sum100_1"));

        llSponsorLine2 = findViewById(ResManager.getId("gs_ll_sponsor_line2"));
        llSponsorAll = findViewById(ResManager.getId("gs_ll_sponsor_all"));
        llSponsorLineLand = findViewById(ResManager.getId("gs_ll_sponsor_line_land"));

        // Every clickable view routes to this holder's onClick, which tells them apart by resource
        // id.
        tvAlipayCommit.setOnClickListener(this);
        tvAlipayCustom.setOnClickListener(this);

        tvSum1.setOnClickListener(this);
        tvSum5.setOnClickListener(this);
        tvSum10.setOnClickListener(this);
        tvSum20.setOnClickListener(this);
        tvSum50.setOnClickListener(this);
        tvSum100.setOnClickListener(this);

        tvSum1_1.setOnClickListener(this);
        tvSum5_1.setOnClickListener(this);
        tvSum10_1.setOnClickListener(this);
        tvSum20_1.setOnClickListener(this);
        tvSum50_1.setOnClickListener(this);
        tvSum100_1.setOnClickListener(this);
        viewCover.setOnClickListener(this);

        // The first pair starts selected, matching fixedMoney being taken from the first amount in
        // initFixedMoneyPanel.
        tvSum1.setSelected(true);// 默认选中状态
        tvSum1_1.setSelected(true);
        initFixedMoneyPanel();
    }

    private void initFixedMoneyPanel() {
        int[] arr = PlayerLive.getIns().getFixedMoneyArray();
        // With no array, btnNumbs and fixedMoney both stay 0 and setShowFixMoneyPanel is not
        // called.
        if (arr == null || arr.length == 0) {
            return;
        }
        int arrNum = 0;
        List<Integer> list = new ArrayList<Integer>();
        // Zeros are dropped and the rest keep their order, so {0, 500, 0, 1000} gives list [500,
        // 1000] and btnNumbs 2.
        for (int i = 0; i < arr.length; i++) {
            if (i < arr.length && arr[i] != 0) {
                arrNum = arrNum + 1;
                list.add(arr[i]);
            }
        }
        btnNumbs = arrNum;
        // An array holding only zeros hides the fixed panel and falls back to 100 before any label
        // is set.
        if (btnNumbs <= 0) {
            PlayerLive.getIns().setShowFixMoneyPanel(false);
            fixedMoney = 100;
            return;
        } else {
            PlayerLive.getIns().setShowFixMoneyPanel(true);
        }

        // The first amount, capped by maxLimited, is both the starting selection and the value
        // init restores.
        int money1 = list.get(0);
        money1 = maxLimited(money1);
        fixedMoney = money1;
        initialMoeny = money1;
        tvSum1.setText("¥" + GenseeUtils.getRMBText(money1));
        tvSum1_1.setText("¥" + GenseeUtils.getRMBText(money1));
        // Each further slot is filled only if that many amounts exist; entries past the sixth are
        // counted in btnNumbs but never get a button.
        if (btnNumbs > 1) {
            tvSum5.setText("¥" + GenseeUtils.getRMBText(maxLimited(list.get(1))));
            tvSum5_1.setText("¥" + GenseeUtils.getRMBText(maxLimited(list.get(1))));
        }
        if (btnNumbs > 2) {
            tvSum10.setText("¥" + GenseeUtils.getRMBText(maxLimited(list.get(2))));
            tvSum10_1.setText("¥" + GenseeUtils.getRMBText(maxLimited(list.get(2))));
        }
        if (btnNumbs > 3) {
            tvSum20.setText("¥" + GenseeUtils.getRMBText(maxLimited(list.get(3))));
            tvSum20_1.setText("¥" + GenseeUtils.getRMBText(maxLimited(list.get(3))));
        }
        if (btnNumbs > 4) {
            tvSum50.setText("¥" + GenseeUtils.getRMBText(maxLimited(list.get(4))));
            tvSum50_1.setText("¥" + GenseeUtils.getRMBText(maxLimited(list.get(4))));
        }
        if (btnNumbs > 5) {
            tvSum100.setText("¥" + GenseeUtils.getRMBText(maxLimited(list.get(5))));
            tvSum100_1.setText("¥" + GenseeUtils.getRMBText(maxLimited(list.get(5))));
        }

        // Hides slots that have no amount: with 3 or fewer, the second line and the _1 copies of
        // slots four to six go; with 2 or fewer, slot three goes too and slot one is centred; with
        // 1, slot two goes as well.
        if (btnNumbs > 0 && btnNumbs <= 3) {
            if (llSponsorLine2 != null) {
                llSponsorLine2.setVisibility(View.GONE);
            }
            rlSum20_1.setVisibility(View.GONE);
            rlSum50_1.setVisibility(View.GONE);
            rlSum100_1.setVisibility(View.GONE);
            if (btnNumbs <= 2) {
                rlSum1.setGravity(Gravity.CENTER);
                rlSum10.setVisibility(View.GONE);
                rlSum10_1.setVisibility(View.GONE);
            }
            if (btnNumbs == 1) {
                rlSum5.setVisibility(View.GONE);
                rlSum5_1.setVisibility(View.GONE);
            }
        }

        // With exactly four, slots five and six are removed from both sets.
        if (btnNumbs == 4) {
            rlSum50.setVisibility(View.GONE);
            rlSum50_1.setVisibility(View.GONE);
            rlSum100.setVisibility(View.GONE);
            rlSum100_1.setVisibility(View.GONE);
        }

        // With exactly five, the unsuffixed sixth slot becomes INVISIBLE and keeps its space in
        // the row, while its _1 copy is removed.
        if (btnNumbs == 5) {
            rlSum100.setVisibility(View.INVISIBLE);
            rlSum100_1.setVisibility(View.GONE);
        }

    }

    /**
     * For example, 250000 returns 200000; values at or below the cap pass through unchanged.
     */
    private int maxLimited(int money) {// max limited 200000 如果超过设置为200000
        if (money > 200000) {
            return 200000;
        }
        return money;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("gs_tv_alipay_commit")) {// 支付宝支付按钮
            GenseeLog.i(TAG, "alipay fixed amount onClick");
            ((BaseWatchActivity) getContext()).startAliPay(fixedMoney, " ");
        } else if (v.getId() == ResManager.getId("gs_tv_custom_sum")) {// 自定义输入
            // The panel is hidden first, and the dialog is stored so a later show(false) or
            // onDestroy can close it.
            show(false);
            CustomAmountDialog.Builder customBuilder = new CustomAmountDialog.Builder(getContext());
            dialog = customBuilder.create();
            dialog.show();

        } else if (v.getId() == ResManager.getId("gs_tv_sum1") || v.getId() == ResManager.getId("gs_tv_sum1_1")) {
            // Reads the amount back from the label: the leading ¥ is dropped and the rest is
            // multiplied by 100 and rounded, so a label of ¥0.5 gives 50. Both copies carry the
            // same text, so the unsuffixed label serves a click on either one.
            fixedMoney = (int) Math.round(Double.valueOf(tvSum1.getText().toString().substring(1)) * 100);
            // Clearing all twelve buttons before selecting this pair keeps exactly one amount
            // highlighted.
            clearSumStatus();
            tvSum1.setSelected(true);
            tvSum1_1.setSelected(true);

        } else if (v.getId() == ResManager.getId("gs_tv_sum5") || v.getId() == ResManager.getId("gs_tv_sum5_1")) {
            fixedMoney = (int) Math.round(Double.valueOf(tvSum5.getText().toString().substring(1)) * 100);
            clearSumStatus();
            tvSum5.setSelected(true);
            tvSum5_1.setSelected(true);

        } else if (v.getId() == ResManager.getId("gs_tv_sum10") || v.getId() == ResManager.getId("gs_tv_sum10_1")) {
            fixedMoney = (int) Math.round(Double.valueOf(tvSum10.getText().toString().substring(1)) * 100);
            clearSumStatus();
            tvSum10.setSelected(true);
            tvSum10_1.setSelected(true);

        } else if (v.getId() == ResManager.getId("gs_tv_sum20") || v.getId() == ResManager.getId("gs_tv_sum20_1")) {
            fixedMoney = (int) Math.round(Double.valueOf(tvSum20.getText().toString().substring(1)) * 100);
            clearSumStatus();
            tvSum20.setSelected(true);
            tvSum20_1.setSelected(true);

        } else if (v.getId() == ResManager.getId("gs_tv_sum50") || v.getId() == ResManager.getId("gs_tv_sum50_1")) {
            fixedMoney = (int) Math.round(Double.valueOf(tvSum50.getText().toString().substring(1)) * 100);
            clearSumStatus();
            tvSum50.setSelected(true);
            tvSum50_1.setSelected(true);

        } else if (v.getId() == ResManager.getId("gs_tv_sum100") || v.getId() == ResManager.getId("gs_tv_sum100_1")) {
            fixedMoney = (int) Math.round(Double.valueOf(tvSum100.getText().toString().substring(1)) * 100);
            clearSumStatus();
            tvSum100.setSelected(true);
            tvSum100_1.setSelected(true);
        } else if (v.getId() == ResManager.getId("gs_view_cover")) {
            GenseeLog.i(TAG, "gs_view_cover onClick");
            // A tap on the cover hides the panel and any open dialog.
            show(false);
        }
    }

    @Override
    public void show(boolean isShow) {
        // With no preset amounts the panel itself is never shown; showing opens a fresh
        // custom-amount dialog instead.
        if (btnNumbs <= 0 && isShow) {
            CustomAmountDialog.Builder customBuilder = new CustomAmountDialog.Builder(getContext());
            dialog = customBuilder.create();
            dialog.show();
        } else {
            super.show(isShow);
        }

        // Hiding runs super.show(false) above and also closes a dialog still on screen.
        if (!isShow && dialog != null && dialog.isShowing()) {// show false
            dialog.dismiss();
        }
    }

    /**
     * Resets the selection to the first pair and fixedMoney to initialMoeny, which is 0 when no
     * nonzero amount was configured.
     */
    public void init() {
        clearSumStatus();
        tvSum1.setSelected(true);
        tvSum1_1.setSelected(true);
        fixedMoney = initialMoeny;
    }

    private void clearSumStatus() {
        tvSum1.setSelected(false);
        tvSum5.setSelected(false);
        tvSum10.setSelected(false);
        tvSum20.setSelected(false);
        tvSum50.setSelected(false);
        tvSum100.setSelected(false);

        tvSum1_1.setSelected(false);
        tvSum5_1.setSelected(false);
        tvSum10_1.setSelected(false);
        tvSum20_1.setSelected(false);
        tvSum50_1.setSelected(false);
        tvSum100_1.setSelected(false);
    }

    public void onDestroy() {
        // Closes a dialog still on screen so it is not left open once the holder's owner is done
        // with it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape shows the landscape row and gives the pay button a fixed width from the dimen
        // resource; portrait restores the full layout with a full-width button. Other orientation
        // values change nothing, and the casts need the pay button's parent to be a LinearLayout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llSponsorAll.setVisibility(View.GONE);
            llSponsorLineLand.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tvAlipayCommit.getLayoutParams();
            llp.width = getContext().getResources()
                    .getDimensionPixelSize(ResManager.getDimenId("alipay_commit_btn_width"));
            tvAlipayCommit.setLayoutParams(llp);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            llSponsorAll.setVisibility(View.VISIBLE);
            llSponsorLineLand.setVisibility(View.GONE);

            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tvAlipayCommit.getLayoutParams();
            llp.width = LinearLayout.LayoutParams.FILL_PARENT;
            tvAlipayCommit.setLayoutParams(llp);
        }
    }
}
