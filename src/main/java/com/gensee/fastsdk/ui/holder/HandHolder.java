/*
 * Controls the raise-hand button. initComp takes an OnHandHolderListener from the constructor data
 * and wires clicks on the hand container. A click raises or lowers the hand through PlayerLive,
 * based on whether the icon is currently selected, and then notifies the listener. The icon's
 * selected state and the time text change only through updateHand. setImageHandVisible shows the
 * button only when asked to, when the live session has started, and when PlayerLive allows hand
 * raising.
 */
package com.gensee.fastsdk.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.util.ResManager;

/**
 * 点击举手，手的图标控制
 */
public class HandHolder  extends BaseHolder{

    private View linHand;

    private OnHandHolderListener onHandHolderListener;

    private ImageView imgHand;

    private TextView txtHandTime;

    /**
     * When false, updateHand leaves the container background unchanged.
     */
    private boolean bBg = true;

    public void setIsBg(boolean isBg) {
        this.bBg = isBg;
    }

    public HandHolder(View itemView, Object data) {
        super(itemView, data);
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object data) {
        // initData ignores its data, so the listener cast happens here; data must be an
        // OnHandHolderListener or null.
        onHandHolderListener = (OnHandHolderListener)data;
        linHand = findViewById(ResManager.getId("linHand"));
        linHand.setOnClickListener(this);
        imgHand = (ImageView)linHand.findViewById(ResManager.getId("imgHand"));
        txtHandTime = (TextView)linHand.findViewById(ResManager.getId("txtHandTime"));
    }

    public void setImageHandVisible(boolean bShow){
        // getContext must be a BaseWatchActivity, or the cast throws.
        final boolean bVisible = bShow&& ((BaseWatchActivity)getContext()).isLiveStart() && PlayerLive.getIns().isShowHand();
        linHand.setVisibility(bVisible?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("linHand")){
            // Selected means the hand is up, so a click lowers it; the icon itself is not toggled
            // here.
            if (imgHand.isSelected()){
                PlayerLive.getIns().roomHandlUp(false);
            }else {
                PlayerLive.getIns().roomHandlUp(true);
            }

            if (null != onHandHolderListener){
                onHandHolderListener.onImageHandSelect();
            }
        }
    }

    public void updateHand(String timeStr, boolean bSet){
        txtHandTime.setText(timeStr);
        if (bSet){
            imgHand.setSelected(true);
            // The background changes only when the time text was hidden, so repeated updates while
            // the hand is raised refresh only the text.
            if (txtHandTime.getVisibility()!= View.VISIBLE){
                txtHandTime.setVisibility(View.VISIBLE);
                if(bBg) {
                    linHand.setBackgroundResource(ResManager.getDrawableId("icon_hand_bg"));
                }

            }
        }else{
            txtHandTime.setVisibility(View.GONE);
            if(bBg) {
                linHand.setBackgroundResource(ResManager.getDrawableId("gs_cycle_gray_bg"));
            }

            imgHand.setSelected(false);
        }
    }

    public interface OnHandHolderListener{

        /**
         * Called after each click on the hand container has been passed to PlayerLive.
         */
        void onImageHandSelect();
    }
}
