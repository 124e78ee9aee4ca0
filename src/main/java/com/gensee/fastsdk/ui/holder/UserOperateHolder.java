package com.gensee.fastsdk.ui.holder;

import android.view.View;

/**
 * Panel of the operations the host can apply to a user tapped in the chat list.
 */
public class UserOperateHolder extends BaseHolder {

    public UserOperateHolder(View rootView, Object value) {
        super(rootView, value);
    }

    /**
     * Every override here is empty, so the panel has no behaviour of its own in this class.
     */
    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
    }

    @Override
    public void onClick(View v) {
    }
}
