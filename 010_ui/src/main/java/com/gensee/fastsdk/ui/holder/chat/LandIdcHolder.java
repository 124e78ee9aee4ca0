package com.gensee.fastsdk.ui.holder.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.GSLive;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.routine.IDCInfo;

public class LandIdcHolder extends BaseHolder {
    private ImageView ivClose;
    private LinearLayout lyIdcContent;
    private LinearLayout lyIdcNoData;
    private Button btnSure;
    private String selectIdc = "";

    public LandIdcHolder(View view, Object obj) {
        super(view, obj);
    }

    @Override
    protected void initData(Object obj) {
    }

    @Override
    protected void initComp(Object obj) {
        ivClose = (ImageView) findViewById(ResManager.getId("gs_idc_close_iv"));
        ivClose.setOnClickListener(this);
        lyIdcContent = (LinearLayout) findViewById(ResManager.getId("gs_idc_content_ly"));
        lyIdcNoData = (LinearLayout) findViewById(ResManager.getId("gs_idc_no_data_ly"));
        btnSure = (Button) findViewById(ResManager.getId("gs_idc_sure_btn"));
        btnSure.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResManager.getId("gs_idc_close_iv")) {
            close();
        } else if (view.getId() == ResManager.getId("gs_idc_sure_btn")) {
            sure();
        }
    }

    private void sure() {
        // An empty selection means nothing was chosen, so the current IDC is kept; re-setting the
        // IDC already in use is also skipped.
        if (!"".equals(selectIdc) && !selectIdc.equals(GSLive.getIns().roomIDCGetCurrent())) {
            GSLive.getIns().roomIDCSetCurrent(selectIdc);
        }
        close();
    }

    private void close() {
        // Closing only hides the panel, so the last selection stays in selectIdc until selectIdc()
        // is called again.
        if (rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void selectIdc() {
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
            rootView.bringToFront();
        }

        // The list is read from RTLive, while the current IDC is read and set through GSLive.
        final IDCInfo[] idcs = RTLive.getIns().roomIDCGetList();
        // Items are rebuilt on every call, so the same entry is never added twice.
        lyIdcContent.removeAllViews();

        if (null != idcs && idcs.length > 0) {
            lyIdcNoData.setVisibility(View.GONE);
            btnSure.setVisibility(View.VISIBLE);
            String sCurIdc = GSLive.getIns().roomIDCGetCurrent();
            // A null current IDC becomes "", which leaves every item unselected and makes sure() a
            // no-op until the user picks one.
            selectIdc = null == sCurIdc ? "" : sCurIdc;
            int nsize = idcs.length;
            for (int i = 0; i < nsize; i++) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("gs_idc_item_layout"), null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only items after the first get a top margin, so spacing appears between items
                // and not above the first one.
                if (i > 0) {
                    lp.topMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("gs_idc_content_item"));
                }
                tv.setText(idcs[i].getName());
                tv.setTag(i);
                tv.setSelected(!"".equals(selectIdc) && selectIdc.equals(idcs[i].getId()));

                // Child index j matches array index i because children are added in the same order
                // and nothing else is added to lyIdcContent.
                final int nItemIndex = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only one item is selected at a time, and selectIdc tracks the clicked
                        // item's id until Sure commits it.
                        int nChildView = lyIdcContent.getChildCount();
                        for (int j = 0; j < nChildView; j++){
                            TextView itemView = (TextView) lyIdcContent.getChildAt(j);
                            if (nItemIndex == j){
                                itemView.setSelected(true);
                                selectIdc = idcs[j].getId();
                            }else {
                                itemView.setSelected(false);
                            }
                        }
                    }
                });
                lyIdcContent.addView(tv, lp);
            }

        }else {
            // With no IDCs the Sure button is hidden, so an empty list cannot be committed.
            lyIdcNoData.setVisibility(View.VISIBLE);
            btnSure.setVisibility(View.GONE);

        }
    }

}
