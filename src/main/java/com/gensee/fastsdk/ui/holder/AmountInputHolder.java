/*
 * Runs the custom reward amount dialog, with the Dialog passed in as the holder value. initComp
 * focuses the amount box and keeps the keyboard up. On commit, getMoney turns the typed text into
 * a capped amount, and a positive amount dismisses the dialog and goes to the host
 * BaseWatchActivity's startAliPay.
 */
package com.gensee.fastsdk.ui.holder;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;

/**
 * Custom reward amount: the amount is typed in yuan and paid in units of 1/100, capped like the
 * fixed amounts of RewardHolder; paying or tapping the blank area closes the dialog.
 */
public class AmountInputHolder extends BaseHolder {
    private static final String TAG = "AmountInputHolder";
    /**
     * In units of 1/100, so the cap is a typed 2000.
     */
    private static final int MAX_MONEY = 200000;

    private Dialog dialog;
    private EditText edtAmount;

    public AmountInputHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
        // The BaseHolder constructor runs this before initComp, so dialog is set when initComp
        // uses its window.
        dialog = (Dialog) value;
    }

    @Override
    protected void initComp(Object value) {
        edtAmount = (EditText) findViewById(ResManager.getId("gs_edt_amount"));
        findViewById(ResManager.getId("gs_tv_amount_commit")).setOnClickListener(this);
        findViewById(ResManager.getId("gs_amount_blank_area")).setOnClickListener(this);
        edtAmount.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("gs_tv_amount_commit")) {
            int money = getMoney();
            // Zero, negative or unreadable input leaves the dialog open and starts no payment.
            if (money <= 0) {
                return;
            }
            GenseeLog.i(TAG, "alipay custom amount onClick money:" + money);
            dialog.dismiss();
            ((BaseWatchActivity) getContext()).startAliPay(money, " ");
        } else if (v.getId() == ResManager.getId("gs_amount_blank_area")) {
            dialog.dismiss();
        }
    }

    private int getMoney() {
        int money;
        try {
            // E.g. "12.345" gives 1234.5, which rounds to 1235; empty or non-numeric text throws
            // and gives 0.
            money = (int) Math.round(Double.parseDouble(edtAmount.getText().toString().trim()) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
        return money > MAX_MONEY ? MAX_MONEY : money;
    }
}
