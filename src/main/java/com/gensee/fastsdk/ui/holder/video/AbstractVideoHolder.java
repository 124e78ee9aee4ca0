/*
 * Defines what a video-area holder must offer: full screen, and showing float buttons at a
 * location followed by either a delayed dismiss or a keep-showing call, with a separate pair of
 * calls for the bottom buttons. Only layout is implemented here.
 */
package com.gensee.fastsdk.ui.holder.video;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.IVDClickListener;

/**
 * Base for holders of the video area: layout, full screen and the float buttons over the video.
 */
public abstract class AbstractVideoHolder extends BaseHolder {

    public AbstractVideoHolder(View rootView, Object value) {
        super(rootView, value);
    }

    /**
     * Replaces the root view's layout params outright; the RelativeLayout.LayoutParams type means
     * the root is expected to sit in a RelativeLayout.
     */
    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    /**
     * 全屏
     */
    public abstract void showFullScreen();

    /**
     * 按位置(IVDClickListener.LOC_*)显示浮动按钮
     */
    public abstract void showVideoFloatBtn(int loc);

    public abstract void setVDListener(IVDClickListener listener);

    public abstract void delayDismissFloatBtns();

    public abstract void continueShowBtn();

    public abstract void delayDismissFloatBottomBtns();

    public abstract void continueShowBottomBtns();

    public abstract void dismissOwnBtn();

    public abstract void dismisssFloatBtns();
}
