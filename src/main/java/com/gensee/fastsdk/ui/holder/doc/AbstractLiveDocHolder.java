/*
 * Adds live-room hooks to the document holder. Subclasses must handle a successful room join,
 * while the reconnect, hand-image and hand-update hooks do nothing by default.
 */
package com.gensee.fastsdk.ui.holder.doc;

import android.view.View;

public abstract class AbstractLiveDocHolder extends AbstractDocHolder {

    /**
     * 默认指定0这个值
     */
    protected int curDocId = 0;

    public AbstractLiveDocHolder(View rootView, Object value) {
        super(rootView, value);
    }

    public void onClick(View v) {
        super.onClick(v);
    }

    public void onRoomReconnect() {

    }

    public abstract void onRoomJoinSuccess();

    public void setImageHandVisible(boolean vis) {
    }

    public void updateHand(String sInfo, boolean isAddHand) {

    }

}
