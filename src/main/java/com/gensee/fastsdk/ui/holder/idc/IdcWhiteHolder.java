/*
 * Fills the data-center panel with one row per line and highlights the one the room reports as
 * current. The no-arg selectIdc takes the watcher's list from PlayerLive; a caller on the publish
 * side passes its own list to the other overload. Tapping a row records its id in the inherited
 * selectIdc field and calls sure() from the parent holder. The panel is shown in every case, even
 * with an empty or null list.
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

/**
 * Portrait data-center picker on a white panel; same panel ids and behaviour as IdcBlackHolder.
 */
public class IdcWhiteHolder extends IdcBlackHolder {

    /**
     * The name is the row's label; the id is compared with the current line and stored on tap.
     */
    public static class FastIdc {
        public String name;
        public String id;
    }

    public IdcWhiteHolder(View rootView, Object uiListener) {
        super(rootView, uiListener);
    }

    @Override
    public void selectIdc() {
        selectIdc(PlayerLive.getIns().getIdcList());
    }

    /**
     * Shows the lines to choose from: the player's on the watch side, the room's on the publish side.
     */
    public void selectIdc(final List<FastIdc> idcs) {
        // Rows from an earlier call are removed first, so showing the panel again does not add
        // duplicates.
        lyIdcContent.removeAllViews();
        if (null == idcs || idcs.size() <= 0) {
            lyIdcNoData.setVisibility(View.VISIBLE);
        } else {
            lyIdcNoData.setVisibility(View.GONE);

            String sCurIdc = GSLive.getIns().roomIDCGetCurrent();
            // A null current line becomes "", and "" never matches a row, so no row is
            // highlighted.
            selectIdc = null == sCurIdc ? "" : sCurIdc;

            for (int i = 0; i < idcs.size(); i++) {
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
                if (!"".equals(selectIdc) && selectIdc.equals(idcs.get(i).id)) {
                    tv.setTextColor(Color.parseColor("#e43e36"));
                } else {
                    tv.setTextColor(Color.parseColor("#333333"));
                }
                // A copy of i for the click handler. The handler reads from the same idcs list, so
                // it reports the id the row showed as long as the list is not changed.
                final int nItemIndex = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectIdc = idcs.get(nItemIndex).id;
                        sure();
                    }
                });

                // A 2-pixel divider goes above every row except the first; for 3 lines the order
                // is row, line, row, line, row.
                if (i != 0) {
                    View line = new View(getContext());
                    line.setBackgroundResource(ResManager.getColorId("pure_idc_line_color"));
                    lyIdcContent.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                }
                lyIdcContent.addView(tv, lp);
            }
        }
        show(true);
    }
}
