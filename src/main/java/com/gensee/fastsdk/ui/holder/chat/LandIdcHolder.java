/*
 * Shows a panel listing the room's data centres and lets the user mark one, then on confirm makes
 * it the room's current one. selectIdc() fills the list from RTLive and seeds the choice from
 * GSLive. Row click handlers then update the shared selectIdc field, and sure() applies that field
 * before hiding the panel. Views are bound in initComp, which the click handling relies on.
 */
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
    private Button btnSure;
    private ImageView ivClose;
    private LinearLayout lyIdcContent;
    private LinearLayout lyIdcNoData;
    /**
     * Id of the marked data centre, where empty means none is marked. It is re-seeded from the
     * room's current value each time selectIdc() rebuilds the list.
     */
    private String selectIdc = "";

    public LandIdcHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        ivClose = (ImageView) findViewById(ResManager.getId("gs_idc_close_iv"));
        ivClose.setOnClickListener(this);

        lyIdcContent = (LinearLayout) findViewById(ResManager.getId("gs_idc_content_ly"));
        lyIdcNoData = (LinearLayout) findViewById(ResManager.getId("gs_idc_no_data_ly"));

        btnSure = (Button) findViewById(ResManager.getId("gs_idc_sure_btn"));
        btnSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ResManager.getId("gs_idc_close_iv")){
            close();
        }else if(v.getId() == ResManager.getId("gs_idc_sure_btn")){
            sure();
        }
    }

    private void sure(){
        // Switches only when a choice exists and differs from the current one, so confirming an
        // unchanged choice makes no call.
        if(!"".equals(selectIdc) && !selectIdc.equals(GSLive.getIns().roomIDCGetCurrent()))
        {
            GSLive.getIns().roomIDCSetCurrent(selectIdc);
        }
        close();
    }

    /**
     * Hides the panel but keeps its rows and selection; the next selectIdc() rebuilds both.
     */
    private void close(){
        if(rootView.getVisibility() != View.GONE)
        {
            rootView.setVisibility(View.GONE);
        }
    }


    public void selectIdc(){
        if(rootView.getVisibility() != View.VISIBLE){
            rootView.setVisibility(View.VISIBLE);
            // Raises the panel above its sibling views so it is drawn on top.
            rootView.bringToFront();
        }


        final IDCInfo[]  idcs =  RTLive.getIns().roomIDCGetList();
        // Clears old rows first so repeated calls don't stack duplicate items.
        lyIdcContent.removeAllViews();
        if(idcs != null && idcs.length > 0){
            lyIdcNoData.setVisibility(View.GONE);
            btnSure.setVisibility(View.VISIBLE);
            String sCurIdc = GSLive.getIns().roomIDCGetCurrent();
            // A null current value becomes an empty string, so later equals checks have a non-null
            // receiver.
            selectIdc = sCurIdc == null ? "" : sCurIdc;
            int nsize = idcs.length;
            for (int i = 0; i < nsize; i++){
                final TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(
                        ResManager.getLayoutId("gs_idc_item_layout"), null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only rows after the first get a top margin, which spaces rows apart without a
                // gap above the first.
                if(i > 0){
                    lp.topMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("gs_idc_content_item"));
                }
                tv.setText(idcs[i].getName());
                tv.setTag(i);
                // Pre-marks the row whose id matches the current data centre.
                tv.setSelected(!"".equals(selectIdc) && selectIdc.equals(idcs[i].getId()));


                // Child index j matches idcs[j] because rows are added in array order.
                final int nItemIndex = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Walks every row so exactly one ends up marked. For example, tapping row
                        // 2 of 3 marks it, unmarks rows 0 and 1, and stores the id of idcs[2].
                        int nChildView = lyIdcContent.getChildCount();
                        for (int j = 0; j < nChildView; j++){
                            TextView itemView = (TextView) lyIdcContent.getChildAt(j);
                            if(nItemIndex == j){
                                itemView.setSelected(true);
                                selectIdc = idcs[j].getId();
                            }else{
                                itemView.setSelected(false);
                            }
                        }
                    }
                });
                lyIdcContent.addView(tv, lp);

            }

        }else{
            // With a null or empty list the no-data view shows and the confirm button hides, so an
            // empty choice can't be confirmed.
            lyIdcNoData.setVisibility(View.VISIBLE);
            btnSure.setVisibility(View.GONE);
        }

    }
}
