/*
 * Builds a picker from the IDC list held by PlayerLive and switches GSLive to the entry the user
 * taps. initComp binds the row container, the no-data panel and the blank area. selectIdc rebuilds
 * one row per entry, marks the current one, and shows the holder. A row tap stores that row's id
 * and calls sure, which applies it only if it differs from the current IDC and then hides the
 * picker; a tap on the blank area just hides it.
 */
package com.gensee.fastsdk.ui.holder.idc;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.GSLive;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.ResManager;

import java.util.List;

public class IdcBlackHolder extends IdcBaseHolder {
    private static final long DURAION = 300;

    protected LinearLayout lyIdcContent;
    protected LinearLayout lyIdcNoData;
    /**
     * Id picked in the list, with empty meaning none; reloaded from GSLive on each non-empty
     * selectIdc call and overwritten by a row tap.
     */
    protected String selectIdc = "";
    protected View idcBlankArea;
    protected LinearLayout idcAllContent;

    public IdcBlackHolder(View rootView, Object uiListener) {
        super(rootView, uiListener);
    }

    @Override
    public void selectIdc() {
        final List<IdcWhiteHolder.FastIdc> idcs = PlayerLive.getIns().getIdcList();

        // Old rows are removed first so repeated calls do not stack duplicates. With a null or
        // empty list only the no-data panel shows, and selectIdc keeps its previous value.
        lyIdcContent.removeAllViews();
        if (null == idcs || idcs.size() <= 0) {
            lyIdcNoData.setVisibility(View.VISIBLE);
        } else {
            lyIdcNoData.setVisibility(View.GONE);

            String sCurIdc = GSLive.getIns().roomIDCGetCurrent();
            selectIdc = null == sCurIdc ? "" : sCurIdc;

            int nsize = idcs.size();
            for (int i = 0; i < nsize; i++) {
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);

                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
                        .getDimensionPixelSize(ResManager.getDimenId("gs_idc_item_text_size")));
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("gs_idc_item_height")));

                tv.setText(idcs.get(i).name);
                // Only the entry whose id matches the current IDC is drawn red; with no current
                // IDC every row stays white.
                if (!"".equals(selectIdc) && selectIdc.equals(idcs.get(i).id)) {
                    tv.setTextColor(Color.parseColor("#e43e36"));
                } else {
                    tv.setTextColor(Color.WHITE);
                }
                final int nItemIndex = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectIdc = idcs.get(nItemIndex).id;

                        sure();
                    }
                });

                // A 2px divider goes before every row but the first, so three entries give five
                // children: row, line, row, line, row.
                if (i != 0) {
                    View line = new View(getContext());
                    line.setBackgroundResource(ResManager.getColorId("pure_idc_line_color"));
                    LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);

                    lyIdcContent.addView(line, lineLp);
                }

                lyIdcContent.addView(tv, lp);
            }
        }

        show(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("gs_idc_blank_area")) {
            show(false);
        }
    }

    protected void sure() {
        // The call is skipped when nothing was picked or the pick equals the current IDC, so
        // tapping the highlighted row only closes the picker.
        if (!"".equals(selectIdc) && !selectIdc.equals(GSLive.getIns().roomIDCGetCurrent())) {
            GSLive.getIns().roomIDCSetCurrent(selectIdc);
        }

        show(false);
    }

    @Override
    protected void initData(Object uiListener) {

    }

    @Override
    protected void initComp(Object uiListener) {
        lyIdcContent = (LinearLayout) findViewById(ResManager.getId("gs_idc_content_ly"));
        lyIdcNoData = (LinearLayout) findViewById(ResManager.getId("idc_no_data_ly"));
        idcBlankArea = findViewById(ResManager.getId("gs_idc_blank_area"));
        idcBlankArea.setOnClickListener(this);

        idcAllContent = (LinearLayout) findViewById(ResManager.getId("gs_idc_all_content"));
    }
}
