/*
 * Hosts a document view for the player and reacts to its touch events. initComp saves the root
 * view's starting layout params in its tag. It then looks up the doc view, fits it to the width
 * aligned to the top, and registers this holder as its click listener. It also caps the view's
 * texture count, sets the background and installs the pointer and freepen annotation images.
 * Double clicks either reset a zoomed view or ask the subclass to go full screen, and single
 * clicks hide the video float buttons. Subclasses supply the full-screen and button-visibility
 * behaviour.
 */
package com.gensee.fastsdk.ui.holder.doc;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.doc.OnDocViewEventListener;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.IVDClickListener;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.pdu.AnnoFreepenEx;
import com.gensee.pdu.AnnoPointerEx;
import com.gensee.pdu.IGSDocView;
import com.gensee.view.GSDocViewGx;

import java.util.Calendar;

public abstract class AbstractDocHolder extends BaseHolder implements OnDocViewEventListener {
    /**
     * Starts at construction time, so a double click within 500 ms of creating the holder is
     * ignored.
     */
    public long nLastTime = Calendar.getInstance().getTimeInMillis();
    public final int DOUBLE_CLICK_TIME_INTERVAL = 500;
    protected GSDocViewGx docViewGx;
    protected IVDClickListener listener;

    public boolean onBackPressed() {
        return true;
    }

    public AbstractDocHolder(View rootView, Object value) {
        super(rootView, value);
    }

    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    private RelativeLayout.LayoutParams bottomParam;

    /**
     * Returns the params saved in the tag during initComp, which may differ from the params later
     * applied through layout().
     */
    public RelativeLayout.LayoutParams getLayoutParam() {
        if (bottomParam == null) {
            bottomParam = (RelativeLayout.LayoutParams) rootView.getTag();
        }
        return bottomParam;
    }

    /**
     * 获取docview
     */
    public GSDocViewGx getDocView() {
        return docViewGx;
    }

    /**
     * 设置 VodBarHolder 的一些监听
     */
    public void setVDLisener(IVDClickListener l) {
        listener = l;
    }

    /**
     * 是否显示文档
     */
    @Override
    public void show(boolean isShow) {
        super.show(isShow);
    }

    @Override
    protected void initComp(Object value) {
        // Keeps the starting params in the tag before layout() can replace them.
        bottomParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        rootView.setTag(bottomParam);

        docViewGx = (GSDocViewGx) findViewById(ResManager.getId("docView"));

        docViewGx.showAdaptViewWidthAlignTop();
        docViewGx.setOnDocViewClickedListener(this);
        docViewGx.setLimitTextureCount(1700);
        docViewGx.setBackgroundColor(getContext().getResources().getColor(ResManager.getColorId("doc_default_bg")));

        AnnoPointerEx.setPointerCircleDrawable((BitmapDrawable) getContext().getResources().getDrawable(ResManager.getDrawableId("anno_pointer")));
        AnnoPointerEx.setPointerCrossDrawable((BitmapDrawable) getContext().getResources().getDrawable(ResManager.getDrawableId("anno_pointer_cross")));
        AnnoFreepenEx.setFreepenExDrawable((BitmapDrawable) getContext().getResources().getDrawable(ResManager.getDrawableId("freepen_ex")));
    }


    public void onClick(View v) {

    }

    @Override
    public boolean onDoubleClicked(IGSDocView docView) {
        processDocDoubleClicked(docView);
        return true;
    }

    private void processDocDoubleClicked(IGSDocView docView) {
        long nCurrentTime = Calendar.getInstance().getTimeInMillis();
        // Throttles double clicks: with nLastTime at 1000 ms, a click at 1300 ms gives 300 < 500
        // and is dropped, while one at 1600 ms passes.
        if ((nCurrentTime - nLastTime) >= DOUBLE_CLICK_TIME_INTERVAL) {
            // A drag-scaled view is refitted to the screen: width aligned to the top in portrait,
            // height aligned to the left otherwise.
            if (docView.isDragScale()) {
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    docView.showAdaptViewWidthAlignTop();
                } else {
                    docView.showAdaptViewHeightAlignLeft();
                }
            } else {
                onSwitchToFullScreen();
            }

            // Updated only when a click is handled, so dropped clicks do not extend the wait.
            nLastTime = nCurrentTime;
        }

    }

    @Override
    public boolean onEndHDirection(IGSDocView docView, int direction, int value) {
        // Returning false leaves the event unconsumed.
        return false;
    }


    @Override
    public boolean onSingleClicked(IGSDocView docView) {
        dismissVideoFloatButtons();
        return true;
    }

    /**
     * Pauses, closes and destroys the view in that order. It relies on initComp having set
     * docViewGx.
     */
    public void release() {
        docViewGx.onPause();
        docViewGx.closeDoc();
        docViewGx.destroy();

    }

    /**
     * 全屏
     */
    public abstract void onSwitchToFullScreen();

    /**
     * 视频全屏--》文档全屏
     */
    public abstract void showFullScreen();

    /**
     * 竖屏文档全屏
     */
    public abstract void showPortraitDocFullScreen();

    /**
     * 横屏全屏显示
     **/
    public abstract void showLandScapeDocFullScreen();
    /**
     * 竖屏 视频下方文档 直播界面
     */
    public abstract void showPortraitDocNorScreen();


    public void showDocFloatBtn(int type) {

    }

    /**
     * dismiss float 右侧按钮
     */
    public abstract void dismisssFloatBtns();


    /**
     * start dismiss float 右侧按钮
     */
    public abstract void delayDismissFloatBtns();


    /**
     * 显示自己的控件
     */
    public abstract void continueShowBtn();


    /**
     * 让自己的隐藏
     */
    public abstract void dismissOwnBtn();

    /**
     * 隐藏这个控制栏
     */
    public abstract void dismissVideoFloatButtons();
    
}
