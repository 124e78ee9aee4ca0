/*
 * Manages the document pane of the live-watch screen. It wires a vd-bar helper for the floating
 * buttons, a touch helper for dragging the small picture-in-picture frame, and the shared document
 * view. It lays the pane out as full screen, normal, or as a small overlay, depending on the
 * activity's UI-mode bits and the screen orientation. show() is the central switch between these
 * layouts. Most button and hand calls are forwarded unchanged to the vd-bar helper. The dragged
 * overlay position is stored in preferences and read back the next time the overlay is laid out.
 */
package com.gensee.fastsdk.ui.holder.doc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.IVDClickListener;
import com.gensee.fastsdk.ui.holder.topfloat.TopFloatHolder;
import com.gensee.fastsdk.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.fastsdk.ui.view.PipViewTouchHolder;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.pdu.IGSDocView;

/**
 * SDK直播文档处理widget
 *
 */
public class ReceiverLiveDocHolder extends AbstractLiveDocHolder implements ReceiverVDBarHolder.OnVdBarListener, PlayerLive.OnDocListener,
		PipViewTouchHolder.OnPipFullScreenSmallListener {

	/**
	 * Receives most button, hand and reward calls from this class; it is created in initComp, so
	 * the methods that use it need initComp to have run first.
	 */
	private ReceiverVDBarHolder mVdBarHolder;
	/**
	 * Touch target that drags the small overlay; it is made visible only by showPIPDocSmallView
	 * and hidden by the full and normal layouts.
	 */
	private View mFullScreenSmall;
    private View docTemp;
    private View tvDef;
    private ImageView mPipSwitch;
    private PipViewTouchHolder mPipViewTouchHolder;

	public ReceiverLiveDocHolder(View rootView, Object param) {
		super(rootView, param);
	}

	@Override
	protected void initData(Object param) {
	}

	@Override
	protected void initComp(Object param) {
		super.initComp(param);
        mVdBarHolder = new ReceiverVDBarHolder(getRootView(), null);
        mVdBarHolder.setOnVdBarListener(this);
        ((BaseWatchActivity)getContext()).setDocView(docViewGx);
        mVdBarHolder.setFloatRightBtnsVisible(false);
        mFullScreenSmall = findViewById(ResManager.getId("doc_full_screen_small_rl"));
        mPipViewTouchHolder = new PipViewTouchHolder(rootView, param);
        mPipViewTouchHolder.setOnPipFullScreenSmallListener(this);
        // Touches on the overlay go to the PIP touch helper, which reports new positions through
        // onFullScreenSmallMoveTo.
        mFullScreenSmall.setOnTouchListener(mPipViewTouchHolder);
        mPipSwitch = (ImageView) findViewById(ResManager.getId("iv_pip_switch"));
        mPipSwitch.setOnClickListener(this);
        findViewById(ResManager.getId("relDef")).setBackground(getContext().getResources().getDrawable(ResManager.getColorId("doc_default_bg")));
        tvDef = findViewById(ResManager.getId("tvDef"));
	}

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the PIP switch is handled here; every other click is left to super.onClick.
        if (v.getId() == ResManager.getId("iv_pip_switch")) {
            listener.onFullContentSwitch(IVDClickListener.TYPE_DOC);
        }
    }

    @Override
	public void onSwitchToFullScreen() {
		listener.onSwitchToFull(IVDClickListener.TYPE_DOC);
	}

	@Override
	public void onHandClick() {
	}

    @Override
    public void onRewardClick() {
        ((LiveActivity) getContext()).onRewardBtnOnclick();
    }

	@Override
	public void onShowInputDialog() {
		((LiveActivity) getContext()).showInputDialog();
	}

	@Override
	public void onShowFloatTitle(int status) {
		listener.onFloatBtnShow(IVDClickListener.TYPE_DOC, status);
	}

	@Override
	public void onRoomJoinSuccess() {
		cancelDocSwitchButtons();
	}

	public void cancelDocSwitchButtons() {
        // Resets the vd bar's full-screen image state and clears the selected state of the
        // placeholder text after joining a room.
        mVdBarHolder.showImageFullScreen(true);
        View tvDefView = findViewById(ResManager.getId("tvDef"));
        tvDefView.setSelected(false);
	}

    @Override
    public void showFullScreen() {
        // Filling the parent replaces any size and margins left by the PIP overlay layout.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Resources mResources = getContext().getResources();
        int orientation = mResources.getConfiguration().orientation;
        // Portrait fits the document to the width and aligns it top; any other orientation fits it
        // to the height and aligns it left.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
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

	public void setFloatRightBtnsVisible(boolean show) {
        mVdBarHolder.setFloatRightBtnsVisible(show);
    }

    @Override
    public boolean onSingleClicked(IGSDocView docView) {
        // Bitmask test: every bit of UI_FULLSCREEN must be set in the activity's mode, not just
        // some of them.
        boolean isFullScreen = ((((LiveActivity) getContext()).getUIMode()
                & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN);
        if (isFullScreen) {
            mVdBarHolder.showFloatBtns();
        }
        return super.onSingleClicked(docView);
    }

    @Override
    public void show(boolean bShow) {
        // When the player has documents turned off, the pane is hidden whatever the caller asked
        // for.
        if (!PlayerLive.getIns().isShowDoc()){
            bShow = false;
        } else {
            int uiMode = ((LiveActivity)getContext()).getUIMode();
            tvDef.setVisibility(View.VISIBLE);
            // picture-in-picture: full video mode with the doc shown as a small overlay
            if ((uiMode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN
                    && PlayerLive.getIns().isShowPIP() && (uiMode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) == TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) {
                // PIP forces the pane visible even if the caller passed false, and hides the
                // placeholder text.
                bShow = true;
                showPIPDocSmallView();
                tvDef.setVisibility(View.GONE);
                docViewGx.showAdaptView();
            }
        }
        // The document view's visibility always follows the final bShow, including the forced
        // values above.
        docViewGx.setVisibility(bShow ? View.VISIBLE : View.GONE);
        super.show(bShow);
    }

    private void showPIPDocSmallView() {
        // Assumes the parent is a RelativeLayout. When the doc pane sits at or before the video,
        // the video is re-added at the doc's index, so the doc is drawn above it; for example, doc
        // at 0 and video at 2 end up with video at 0 and doc at 1.
        RelativeLayout relRoot = (RelativeLayout) rootView.getParent();
        int docViewIndex = relRoot.indexOfChild(rootView);
        View videoView = relRoot.findViewById(ResManager.getId("videoLayout"));
        int videoViewIndex = relRoot.indexOfChild(videoView);
        if (docViewIndex <= videoViewIndex) {
            relRoot.removeView(videoView);
            relRoot.addView(videoView, docViewIndex);
        }
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Takes the long side as width and the short side as height, whatever the current
        // rotation.
        int nScreenWidth = (mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels) ? mDisplayMetrics.widthPixels : mDisplayMetrics.heightPixels;
        int nScreenHeight = (mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels) ? mDisplayMetrics.heightPixels : mDisplayMetrics.widthPixels;
        Activity act = (Activity) getContext();
        // When the activity is locked to portrait, the height is the real heightPixels instead of
        // the short side.
        if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            nScreenHeight = mDisplayMetrics.heightPixels;
        }
        // Overlay is 30% of the long side at 16:9; for example, 1920 gives 576 wide and 9*576/16 =
        // 324 high.
        int nViewWidth = (int) (nScreenWidth * 0.3);
        int nViewHeight = 9 * nViewWidth / 16;
        RelativeLayout.LayoutParams mNormalLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mNormalLayoutParam.width = nViewWidth;
        mNormalLayoutParam.height = nViewHeight;
        // -1 means no saved position, so the left margin falls back to the pip_left_margin
        // dimension.
        mNormalLayoutParam.leftMargin = PreferUtil.getIns().getInt(
                "KEY_PIP_LEFT_MARGIN", -1);
        if (mNormalLayoutParam.leftMargin == -1) {
            mNormalLayoutParam.leftMargin = getContext().getResources()
                    .getDimensionPixelSize(ResManager.getDimenId("pip_left_margin"));
        }
        mNormalLayoutParam.topMargin = PreferUtil.getIns().getInt("KEY_PIP_TOP_MARGIN", -1);
        if (mNormalLayoutParam.topMargin == -1) {
            // Default places the overlay above the bottom margin; for example, height 1080, margin
            // 40 and view height 324 give a top of 716.
            mNormalLayoutParam.topMargin = nScreenHeight
                    -getContext().getResources()
                    .getDimensionPixelSize(ResManager.getDimenId("pip_bottom_margin"))
                    -nViewHeight;
        }
        layout(mNormalLayoutParam);
        // The drag helper starts from the same margins, so later drags continue from where the
        // overlay was placed.
        mPipViewTouchHolder.initPosition(mNormalLayoutParam.leftMargin, mNormalLayoutParam.topMargin);
        mFullScreenSmall.setVisibility(View.VISIBLE);
        // Hides this pane's own buttons while it is shown as an overlay.
        dismissOwnBtn();
    }

    public void setOrientation(int orientation) {
        // Re-runs show() with the current visibility, so the PIP or normal layout is recomputed
        // for the new orientation.
        int visible = rootView.getVisibility();
        show(visible == View.VISIBLE);
    }

    @Override
    public void onPageSize(int docID, int wid, int hei) {
        post(new Runnable() {
            @Override
            public void run() {
                // A reported page size hides the default placeholder; the change is posted as a
                // Runnable rather than applied inline.
                findViewById(ResManager.getId("relDef")).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDocSwitch(int docType, String docName) {
        // Only document type 0 brings the placeholder back; other types leave it as it is.
        if (docType == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    findViewById(ResManager.getId("relDef")).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void dismisssFloatBtns() {
        mVdBarHolder.dismisssFloatBtns();
    }

    @Override
    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
    }

    @Override
    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
    }

    @Override
    public void showDocFloatBtn(int status) {
    }

    @Override
    public void dismissOwnBtn() {
        mVdBarHolder.dismissOwnBtn();
    }

    @Override
    public void setImageHandVisible(boolean show) {
        mVdBarHolder.setImageHandVisible(show);
    }

    public void showRewardBtn(boolean show) {
        mVdBarHolder.showRewardBtn(show);
    }

    @Override
    public void updateHand(String hands, boolean refreshShow) {
        mVdBarHolder.updateHand(hands, refreshShow);
    }

    @Override
    public void dismissVideoFloatButtons() {

    }

    @Override
    public boolean isMove() {
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // Dragging is allowed only when full screen and full-screen video are both set, which is
        // the state in which show() builds the overlay.
        if((uiMode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN &&
                (uiMode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) == TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO){
            return true;
        }
        return false;
    }

    @Override
    public void onFullScreenSmallMoveTo(int leftMargin, int topMargin) {
        // The cast relies on the RelativeLayout params set by showPIPDocSmallView or
        // showFullScreen.
        RelativeLayout.LayoutParams mNormalLayoutParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        mNormalLayoutParam.leftMargin = leftMargin;
        mNormalLayoutParam.topMargin = topMargin;
        // Clears the right margin so the position depends only on the left and top margins.
        mNormalLayoutParam.rightMargin = 0;
        rootView.setLayoutParams(mNormalLayoutParam);
        // Saved margins are read back by showPIPDocSmallView in place of its defaults.
        PreferUtil.getIns().putInt("KEY_PIP_TOP_MARGIN", mNormalLayoutParam.topMargin);
        PreferUtil.getIns().putInt("KEY_PIP_LEFT_MARGIN", mNormalLayoutParam.leftMargin);
    }
}
