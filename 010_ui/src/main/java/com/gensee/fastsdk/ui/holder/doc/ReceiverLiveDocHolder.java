package com.gensee.fastsdk.ui.holder.doc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.fastsdk.ui.view.PipViewTouchHolder;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.pdu.IGSDocView;

/**
 * Document holder on the receiving side of a live room; handles the float button bar, full screen
 * and the movable picture-in-picture doc window.
 */
public class ReceiverLiveDocHolder extends AbstractLiveDocHolder implements ReceiverVDBarHolder.OnVdBarListener, PlayerLive.OnDocListener, PipViewTouchHolder.OnPipFullScreenSmallListener {
    private View mFullScreenSmall;
    private PipViewTouchHolder mPipViewTouchHolder;

    public ReceiverLiveDocHolder(View rootView, Object value) {
        super(rootView, value);
    }


    @Override
    protected void initData(Object value) {

    }


    private ReceiverVDBarHolder mVdBarHolder;


    @Override
    protected void initComp(Object value) {
        super.initComp(value);

        mVdBarHolder = new ReceiverVDBarHolder(getRootView(), null);
        mVdBarHolder.setOnVdBarListener(this);
        ((BaseWatchActivity) getContext()).setDocView(docViewGx);
        mVdBarHolder.setFloatRightBtnsVisible(false);
        mFullScreenSmall = findViewById(ResManager.getId("doc_full_screen_small_rl"));
        mPipViewTouchHolder = new PipViewTouchHolder(rootView, value);
        mPipViewTouchHolder.setOnPadFullScreenSmallListener(this);
        mFullScreenSmall.setOnTouchListener(mPipViewTouchHolder);
        mPipSwitch = (ImageView) findViewById(ResManager.getId("iv_pip_switch"));
        mPipSwitch.setOnClickListener(this);
        // relDef is the placeholder shown while no document page is present.
        findViewById(ResManager.getId("relDef")).setBackground(getContext().getResources().getDrawable(ResManager.getColorId("doc_default_bg")));
        tvDef = findViewById(ResManager.getId("tvDef"));
    }


    private ImageView mPipSwitch;
    private View tvDef;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == ResManager.getId("iv_pip_switch")) {// 切换主画面显示
            // 2 identifies this document holder to the listener, as in the other listener calls
            // here.
            listener.onFullContentSwitch(2);
        }
    }

    @Override
    public void onSwitchToFullScreen() {
        listener.onSwitchToFull(2);
    }

    @Override
    public void onHandClick() {

    }

    @Override
    public void onRewardClick() {

    }

    @Override
    public void onShowInputDialog() {
        ((LiveActivity) getContext()).showInputDialog();

    }

    @Override
    public void onShowFloatTitle(int floatMode) {
        listener.onFloatBtnShow(2, floatMode);
    }

    @Override
    public void onRoomJoinSuccess() {
        cancelDocSwitchButtons();
    }


    public void cancelDocSwitchButtons() {
        mVdBarHolder.showImageFullScreen(true);
        findViewById(ResManager.getId("tvDef")).setSelected(false);
    }

    @Override
    public void showFullScreen() {
        // -1 is MATCH_PARENT for both width and height.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortraitDocFullScreen();
        } else {
            showLandScapeDocFullScreen();
        }

        mFullScreenSmall.setVisibility(View.GONE);
    }

    public void showNormalScreen() {
        mFullScreenSmall.setVisibility(View.GONE);
    }

    public void removeDelayRunnable() {
        mVdBarHolder.removeRunnable();
    }


    @Override
    public void showPortraitDocNorScreen() {
        docViewGx.showAdaptViewWidthAlignTop();
    }

    @Override
    public void showPortraitDocFullScreen() {
        docViewGx.showAdaptViewWidthAlignTop();
    }

    @Override
    public void showLandScapeDocFullScreen() {
        docViewGx.showAdaptViewHeightAlignLeft();
    }

    public void setFloatRightBtnsVisible(boolean isShow) {
        mVdBarHolder.setFloatRightBtnsVisible(isShow);
    }

    @Override
    public boolean onSingleClicked(IGSDocView arg0) {
        // UI mode bit 1: full screen
        boolean isFullScreen = (((LiveActivity) getContext()).getUIMode() & 1) == 1;
        if (isFullScreen) {
            mVdBarHolder.showFloatBtns();
        }
        return super.onSingleClicked(arg0);
    }

    @Override
    public void show(boolean isShow) {
        // When the player hides documents, the view is hidden whatever the caller asked.
        if (!PlayerLive.getIns().isShowDoc()) {
            isShow = false;
        } else {
            int mode = ((LiveActivity) getContext()).getUIMode();
            tvDef.setVisibility(View.VISIBLE);
            // UI mode bits 1 and 2 together: document shown as picture-in-picture
            if ((mode & 1) == 1 && PlayerLive.getIns().isShowPIP() && (mode & 2) == 2) {
                isShow = true;
                showPIPDocSmallView();
                tvDef.setVisibility(View.GONE);
                docViewGx.showAdaptView();
            }
        }
        docViewGx.setVisibility(isShow ? View.VISIBLE : View.GONE);
        super.show(isShow);
    }

    private void showPIPDocSmallView() {
        RelativeLayout parentView = (RelativeLayout) rootView.getParent();
        // The video layout must come before the doc in child order, so the doc is drawn on top of
        // it.
        int docIndex = parentView.indexOfChild(rootView);
        View videoView = parentView.findViewById(ResManager.getId("videoLayout"));
        int videoIndex = parentView.indexOfChild(videoView);

        if (docIndex <= videoIndex) {
            parentView.removeView(videoView);
            parentView.addView(videoView, docIndex);
        }
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int nScreenWidth;// 屏幕宽
        int nScreenHeight;// 屏幕高
        // The longer side is used as width and the shorter as height, so the size does not depend
        // on the current orientation.
        nScreenWidth = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.widthPixels : mDisplayMetrics.heightPixels;
        nScreenHeight = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.heightPixels : mDisplayMetrics.widthPixels;
        // E.g. a 1920 px long side gives 576 x 324 px (16:9).
        int nViewWidth = (int) ((double) nScreenWidth * 0.3);// 控件宽度（屏幕宽的3/10）
        int nViewHeight = nViewWidth * 9 / 16;// 控件高度
        RelativeLayout.LayoutParams mNormalLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mNormalLayoutParam.width = nViewWidth;
        mNormalLayoutParam.height = nViewHeight;
        // -1 means no position has been saved yet; the dimen resource default is used then.
        mNormalLayoutParam.leftMargin = PreferUtil.getIns().getInt("KEY_PIP_LEFT_MARGIN", -1);
        if (mNormalLayoutParam.leftMargin == -1) {
            mNormalLayoutParam.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_left_margin"));
        }

        mNormalLayoutParam.topMargin = PreferUtil.getIns().getInt("KEY_PIP_TOP_MARGIN", -1);
        Activity act = (Activity) getContext();
        if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // In portrait the real height is the long side, so the default top margin is counted
            // from it.
            nScreenHeight = mDisplayMetrics.heightPixels;
        }
        if (mNormalLayoutParam.topMargin == -1) {
            // Places the window pip_bottom_margin above the bottom edge.
            mNormalLayoutParam.topMargin = nScreenHeight - getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_bottom_margin")) - nViewHeight;
        }
        layout(mNormalLayoutParam);
        // The touch holder starts dragging from the same position that was just laid out.
        mPipViewTouchHolder.initPosition(mNormalLayoutParam.leftMargin, mNormalLayoutParam.topMargin);
        mFullScreenSmall.setVisibility(View.VISIBLE);
        dismissOwnBtn();
    }


    /**
     * 屏幕方向改变的处理
     */
    public void setOrientation(int orientation) {
        // Re-runs show with the current visibility so the PIP or full layout matches the new
        // orientation.
        show(rootView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onPageSize(int pageSize, int arg1, int arg2) {
        // Posted to the UI thread, since this callback may come from another thread; the first
        // page size hides the placeholder.
        post(new Runnable() {

            @Override
            public void run() {
                findViewById(ResManager.getId("relDef")).setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onDocSwitch(int docId, String pagePath) {
        // Document id 0 means no document, so the placeholder is shown again.
        if (0 == docId) {
            post(new Runnable() {

                @Override
                public void run() {
                    findViewById(ResManager.getId("relDef")).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 让float按钮消失
     */
    @Override
    public void dismisssFloatBtns() {
        mVdBarHolder.dismisssFloatBtns();
    }

    /**
     * 让float按钮延时消失
     */
    @Override
    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
    }

    /**
     * 显示自己的按钮
     */
    @Override
    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
    }


    @Override
    public void dismissOwnBtn() {
        mVdBarHolder.dismissOwnBtn();
    }

    public void setImageHandVisible(boolean vis) {
        mVdBarHolder.setImageHandVisible(vis);
    }

    public void showRewardBtn(boolean isShow) {
        mVdBarHolder.showRewardBtn(isShow);
    }

    public void updateHand(String sInfo, boolean isAddHand) {
        mVdBarHolder.updateHand(sInfo, isAddHand);
    }

    @Override
    public void dismissVideoFloatButtons() {

    }

    @Override
    public boolean isMove() {
        int mode = ((LiveActivity) getContext()).getUIMode();
        // The PIP window can be dragged only when both UI mode bits 1 and 2 are set.
        return (mode & 1) == 1 && (mode & 2) == 2;
    }

    @Override
    public void onFullScreenSmallMoveTo(int left, int top) {
        RelativeLayout.LayoutParams mNormalLayoutParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        mNormalLayoutParam.leftMargin = left;
        mNormalLayoutParam.topMargin = top;
        // A right margin is cleared so only left and top place the window.
        mNormalLayoutParam.rightMargin = 0;
        rootView.setLayoutParams(mNormalLayoutParam);
        // Saved so the next showPIPDocSmallView restores the window where the user left it.
        PreferUtil.getIns().putInt("KEY_PIP_TOP_MARGIN", mNormalLayoutParam.topMargin);
        PreferUtil.getIns().putInt("KEY_PIP_LEFT_MARGIN", mNormalLayoutParam.leftMargin);
    }
}
