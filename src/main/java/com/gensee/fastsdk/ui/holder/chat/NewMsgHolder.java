/*
 * View holder for a new-message tip whose text shows a message count, and which passes taps on its
 * root view to an optional listener.
 */
package com.gensee.fastsdk.ui.holder.chat;

import android.view.View;
import android.widget.TextView;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;

public class NewMsgHolder extends BaseHolder {
    private TextView tvMsg;

    public void setOnNewMsgListener(OnNewMsgListener onNewMsgListener) {
        this.onNewMsgListener = onNewMsgListener;
    }

    private OnNewMsgListener onNewMsgListener;

    public NewMsgHolder(View view, Object obj) {
        super(view, obj);
    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    protected void initComp(Object obj) {
        // tvMsg must be bound here before any posted setNewMsg update runs, since that update
        // dereferences it.
        tvMsg = (TextView) findViewById(ResManager.getId("new_msg_tv"));
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so the listener may be set after initialisation.
                if (null != onNewMsgListener) {
                    onNewMsgListener.onNewMsgClick();
                }
            }
        });

    }

    public void setNewMsg(final boolean bShow, final int nMsgCount) {
        post(new Runnable() {
            @Override
            public void run() {
                // The tip is visible only when asked and non-empty: bShow true with nMsgCount 0
                // hides it, while a count of 3 shows it.
                show(bShow && nMsgCount > 0);
                // Runs even when hidden, so the text always holds the latest count.
                tvMsg.setText(String.format(getString(ResManager.getStringId("new_msg_tip")), nMsgCount));
            }
        });
    }

    /**
     * Left empty; taps are handled by the root view's own listener.
     */
    @Override
    public void onClick(View v) {

    }

    public interface OnNewMsgListener {
        void onNewMsgClick();
    }

}
