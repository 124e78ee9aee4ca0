/*
 * Builds a dialog with the gs_Dialog_Fullscreen style whose window sits at the bottom of the
 * screen. The inflated gs_amount_dialog layout fills the content, and an AmountInputHolder is
 * given both that layout and the dialog.
 */
package com.gensee.fastsdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gensee.fastsdk.ui.holder.AmountInputHolder;
import com.gensee.fastsdk.util.ResManager;

public class CustomAmountDialog extends Dialog {
    public CustomAmountDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        protected Context context;
        private AmountInputHolder amountInputHolder;

        private ResizeLayout layout;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call inflates a new layout and replaces the layout and holder fields, so those
         * fields refer only to the dialog created most recently.
         */
        public CustomAmountDialog create() {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            layout = (ResizeLayout) layoutInflater.inflate(ResManager.getLayoutId("gs_amount_dialog"), null);
            CustomAmountDialog customDialog = new CustomAmountDialog(context, ResManager.getStyleId("gs_Dialog_Fullscreen"));
            customDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            customDialog.getWindow().setGravity(Gravity.BOTTOM);
            // The holder is created only after the layout has been added to the dialog and the
            // window gravity has been set.
            amountInputHolder = new AmountInputHolder(layout, customDialog);
            return customDialog;
        }
    }
}
