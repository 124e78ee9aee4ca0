/*
 * Drives the top banner. A broadcast message makes the system-message bar visible, loads the text
 * into its auto-scrolling view and slides the bar down from above. When that view calls
 * scrollClose, the bar is hidden until the next broadcast. The lower Q&A bar and its text view are
 * only styled in initComp; no method here sets their text. getContext() is cast to Activity to
 * reach its WindowManager, so the holder needs an Activity context.
 */
package com.gensee.fastsdk.ui.holder;

import android.app.Activity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.fastsdk.ui.holder.chat.impl.RTChatImpl;
import com.gensee.fastsdk.ui.view.AutoScrollTextView;
import com.gensee.fastsdk.ui.view.QaScrollTextView;
import com.gensee.fastsdk.util.ResManager;

/** 上下走马灯操作执行器 **/
public class TopMsgTipHolder extends BaseHolder implements RTChatImpl.OnChatTopMsgTipListener, AutoScrollTextView.OnAutoScrollTextViewListener {
    private LinearLayout lySysMsg; // 上走马灯布局
    private AutoScrollTextView tvSysMsg; //上走马灯内容

    private LinearLayout lyQaMsg; //下走马灯 布局
    private QaScrollTextView tvQaMsg; //下走马灯 内容


    public TopMsgTipHolder(View root, Object param) {
        super(root, param);
    }

    @Override
    protected void initData(Object param) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBraodcastMsg(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                // The bar is made visible before the text is loaded and the slide-in starts.
                if (lySysMsg.getVisibility() != View.VISIBLE) {
                    lySysMsg.setVisibility(View.VISIBLE);
                }
                tvSysMsg.initScrollTextView(((Activity) getContext()).getWindowManager(), msg, getContext().getResources().getColor(ResManager.getColorId("msg_content")));
                enter(lySysMsg);
            }
        });
    }

    @Override
    public void onPrivateMsg(String msg) {
    }

    /**
     * 进入时使view 有一个动画由上而下
     *
     * @param view
     */
    private void enter(View view) {
        // The view starts one full height above its place and slides into place over 1000 ms. If
        // the view has not been laid out yet, its height is 0 and it does not visibly move.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -view.getHeight(), 0);
        animation.setDuration(1000);
        view.setAnimation(animation);
        animation.startNow();
    }

    @Override
    public void scrollClose() {
        // This is the callback from tvSysMsg, which registers this holder as its listener in
        // initComp.
        lySysMsg.setVisibility(View.GONE);
    }

    @Override
    protected void initComp(Object param) {
        lySysMsg = (LinearLayout) findViewById(ResManager.getId("sys_msg_tip_ly"));
        // A color resource id is passed to getDrawable here, so the bar's background is loaded
        // from that color.
        lySysMsg.setBackground(getContext().getResources().getDrawable(ResManager.getColorId("msg_tip_bg")));
        tvSysMsg = (AutoScrollTextView) findViewById(ResManager.getId("sys_msg_content_tv"));
        tvSysMsg.setTextColor(getContext().getResources().getColor(ResManager.getColorId("msg_content")));
        tvSysMsg.setOnAutoScrollTextViewListener(this);
        // The scroll view is primed with an empty string, so it is already set up with the window
        // manager and text color before the first broadcast arrives.
        tvSysMsg.initScrollTextView(((Activity) getContext()).getWindowManager(), "", getContext().getResources().getColor(ResManager.getColorId("msg_content")));

        lyQaMsg = (LinearLayout) findViewById(ResManager.getId("qa_msg_tip_ly"));
        lyQaMsg.setBackground(getContext().getResources().getDrawable(ResManager.getColorId("msg_tip_bg")));
        tvQaMsg = (QaScrollTextView) findViewById(ResManager.getId("qa_msg_content_tv"));
        tvQaMsg.setTextColor(getContext().getResources().getColor(ResManager.getColorId("msg_content")));

        TextView tvSysTip = (TextView) findViewById(ResManager.getId("msg_top_tip_tv"));
        tvSysTip.setTextColor(getContext().getResources().getColor(ResManager.getColorId("msg_other")));

        findViewById(ResManager.getId("iv_msg_tip_line")).setBackgroundResource(ResManager.getDrawableId("msg_tip_bg"));
        findViewById(ResManager.getId("iv_sys_msg_tip_line")).setBackgroundResource(ResManager.getDrawableId("msg_tip_bg"));

    }
}
