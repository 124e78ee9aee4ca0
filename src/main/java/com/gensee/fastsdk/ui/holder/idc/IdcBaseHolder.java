/*
 * Base for IDC holders whose hooks (onClick, initData, initComp and selectIdc) all do nothing, so
 * a subclass overrides only the parts it needs.
 */
package com.gensee.fastsdk.ui.holder.idc;

import android.view.View;

import com.gensee.fastsdk.ui.holder.BaseHolder;

public class IdcBaseHolder extends BaseHolder {

    public IdcBaseHolder(View rootView, Object uiListener, Object... args) {
        super(rootView, uiListener, args);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData(Object uiListener) {

    }

    @Override
    protected void initComp(Object uiListener) {

    }

    public void selectIdc() {

    }
}
