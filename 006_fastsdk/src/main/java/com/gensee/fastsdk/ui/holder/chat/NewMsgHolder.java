package com.gensee.fastsdk.ui.holder.chat;

import android.view.View;
import android.widget.TextView;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;

/**
 * new msg holder
 */
public class NewMsgHolder extends BaseHolder {
    public interface OnNewMsgListener {
        void onNewMsgClick();
    }

    private TextView tvMsg;

    private OnNewMsgListener onNewMsgListener;


    public void setOnNewMsgListener(OnNewMsgListener onNewMsgListener) {
        this.onNewMsgListener = onNewMsgListener;
    }

    public NewMsgHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        tvMsg = (TextView) findViewById(ResManager.getId("new_msg_tv"));


        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onNewMsgListener != null){
                    onNewMsgListener.onNewMsgClick();
                }
            }
        });
    }

    /**
     * Posted so callers on any thread can update the view; the text is set even while hidden, so
     * it is current when shown.
     */
    public void setNewMsg(final boolean bShow, final int nMsgCount){
        post(new Runnable() {
            @Override
            public void run() {
                // Stays hidden unless asked to show and at least one message is waiting, e.g.
                // (true, 0) hides it.
                show(bShow && nMsgCount > 0);
                tvMsg.setText(String.format(getString(ResManager.getStringId("new_msg_tip")),nMsgCount));
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
