/*
 * Runs the viewer screen for a live session. It wires video, document, chat, Q&A, vote, card,
 * roll-call, lottery, reward and intro holders to the shared chat and Q&A handlers and the
 * PlayerLive singleton. mFloatHolder owns a UI-mode bitmask that every layout method reads: its
 * UI_FULLSCREEN bit picks full screen or normal screen, and its UI_NORSCREEN_TOP_VIDEO bit decides
 * whether video or document sits at the top, with the other in the tab area. The midTabsHolder's
 * active id chooses which panel and input mode show below. Rotation, tab clicks and lifecycle
 * callbacks all re-derive visibility from these two values.
 */
package com.gensee.fastsdk.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.LiveInfo;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.LoadingViewHolder;
import com.gensee.fastsdk.ui.holder.LotteryHolder;
import com.gensee.fastsdk.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.fastsdk.ui.holder.RewardHolder;
import com.gensee.fastsdk.ui.holder.RollcallHolder;
import com.gensee.fastsdk.ui.holder.TopMsgTipHolder;
import com.gensee.fastsdk.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.fastsdk.ui.holder.card.CardHolder;
import com.gensee.fastsdk.ui.holder.card.impl.CardImpl;
import com.gensee.fastsdk.ui.holder.chat.PublicChatHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.ui.holder.doc.ReceiverLiveDocHolder;
import com.gensee.fastsdk.ui.holder.idc.IdcBaseHolder;
import com.gensee.fastsdk.ui.holder.idc.IdcBlackHolder;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.ui.holder.introduction.IntrodutionHolder;
import com.gensee.fastsdk.ui.holder.midtab.MidTabsHolder;
import com.gensee.fastsdk.ui.holder.qa.QaHolder;
import com.gensee.fastsdk.ui.holder.qa.impl.QaImpl;
import com.gensee.fastsdk.ui.holder.topfloat.LiveTopFloatHolder;
import com.gensee.fastsdk.ui.holder.topfloat.TopFloatHolder;
import com.gensee.fastsdk.ui.holder.video.ReceiverLiveVideoHolder;
import com.gensee.fastsdk.ui.holder.vote.VoteReceiverHolder;
import com.gensee.fastsdk.ui.holder.vote.impl.VoteImpl;
import com.gensee.fastsdk.ui.view.CustomInputDialog;
import com.gensee.fastsdk.ui.view.Danmaku;
import com.gensee.fastsdk.ui.view.RewardDanmaku;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * 直播观看窗口 
 */
public class LiveActivity extends BaseWatchActivity implements PlayerChatImpl.OnPublicChatMsgListener, LiveTopFloatHolder.IVideoDocSwitcher, View.OnClickListener {
	
	/**
	 * Shared layout hub: holds the UI-mode bitmask, the current idc holder and references to the
	 * doc and video holders, so most layout decisions in this class first read its getUIMode().
	 */
	private LiveTopFloatHolder mFloatHolder;

	// 弹幕控件
	private IDanmakuView mDanmakuView;
	private View lyDanmakuView;

    // 打赏弹幕
    private RewardDanmaku mRewardDanmaku;
    private IDanmakuView mRewardDanmakuView;
    private View lyRewardDanmakuView;

	// 顶部提示消息Holder
	private TopMsgTipHolder mTopMsgTipHolder;
    /**
     * Used in portrait; onConfigurationChanged swaps it with idcBlackHolder, which is used in
     * landscape.
     */
    private IdcBaseHolder idcWhiteHolder;
    private IdcBaseHolder idcBlackHolder;

	private ReceiverLiveVideoHolder mVideoHolder;
	private MidTabsHolder midTabsHolder;
	private ReceiverLocalVideoHolder receiverLocalVideoHolder;
	private RelativeLayout rlDocHolder;
	private ReceiverLiveDocHolder mDocHolder;
	private QcInputBottomHolder mQcInputBottomHolder;

	// 公聊相关
	private PublicChatHolder mChatHolder;
	// 介绍
	private IntrodutionHolder introdutionHolder;

	private QaImpl qaImpl;
	private QaHolder mQaHolder;

	private VoteImpl voteImpl;
	private VoteReceiverHolder mVoteHolder;

	private TextView tvCardExpand;

	private CardImpl cardImpl;
	private CardHolder mCardHolder;

	private RollcallHolder mRollcallHolder;

	/**
	 * Gate read by onPublicChatMsg; only showDanmaku and setNeedShowDanmu change it, and it starts
	 * false, so no chat danmaku appear until one of them turns it on.
	 */
	private boolean isNeedShowDanmu;

	/**
	 * 获得 公聊view
	 * @return 如果初始化过，返回view
     */
    public PublicChatHolder getmChatHolder() {
		return mChatHolder;
	}

	public boolean isNeedShowDanmu() {
		return isNeedShowDanmu;
	}

	public void setNeedShowDanmu(boolean needShowDanmu) {
		isNeedShowDanmu = needShowDanmu;
	}

	// 没内容的显示
    private View mNoContent;
    private LotteryHolder mLotteryHolder;

    @Override
    protected int getContentViewResId()
    {
        // The layout is looked up by name through ResManager at runtime, so the resource name must
        // match the layout file exactly.
        return ResManager.getLayoutId("fs_gs_activity_live_layout");
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GenseeLog.i(TAG, "onCreate 1");

        // Needs midTabsHolder to exist already, because the tab layout and the restored active tab
        // are read from it here.
        layout(savedInstanceState);
        // Runs after layout so that getAcitiveId reflects any tab restored from
        // savedInstanceState.
        processViewSettings();
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        // Inherited field; onBackPressed skips the default back action while this exit view is
        // visible.
        relExit = findViewById(ResManager.getId("gs_exit_rel"));
            //初始化loadingviewHolder
        mLoadingViewHolder = new LoadingViewHolder(findViewById(ResManager.getId("linLoadView")), findViewById(ResManager.getId("ll_have_no_video")));
        // 弹幕控件
        mDanmakuView = (IDanmakuView) findViewById(ResManager.getId("gs_danmukuView"));
        lyDanmakuView = findViewById(ResManager.getId("gs_ly_danmakuView"));
        // The Danmaku wrapper is kept in an inherited field and drives the chat danmaku view found
        // just above.
        mDanmaku = new Danmaku(this, mDanmakuView);

        // 打赏弹幕控件
        mRewardDanmakuView = (IDanmakuView) findViewById(ResManager.getId("gs_reward_danmukuView"));
        lyRewardDanmakuView = findViewById(ResManager.getId("gs_ly_reward_danmakuView"));
        mRewardDanmaku = new RewardDanmaku(this, mRewardDanmakuView);


            // Built first because setIdcHolder, setDocHolder, setVideoHolder and layout are all
            // called on it further down.
            mFloatHolder = new LiveTopFloatHolder(findViewById(ResManager.getId("topFloatView")), this);

		mVideoHolder = new ReceiverLiveVideoHolder(findViewById(ResManager.getId("videoLayout")), findViewById(ResManager.getId("relRoot")));
		midTabsHolder = new MidTabsHolder(findViewById(ResManager.getId("midTabs")), this);
		receiverLocalVideoHolder = new ReceiverLocalVideoHolder(findViewById(ResManager.getId("receiver_mode_localvideo_rl")), findViewById(ResManager.getId("relRoot")));
		// Both video holders share relRoot as their root, and the main video holder keeps the
		// local-camera holder so the two can coordinate.
		mVideoHolder.setReceiverLocalVideoHolder(receiverLocalVideoHolder);
		// The chat handler is cast to PlayerChatImpl here and below, so the inherited chatImpl
		// must be that class or these casts throw ClassCastException.
		mTopMsgTipHolder = new TopMsgTipHolder(findViewById(ResManager.getId("msg_top_tip_rel")), null);
		((PlayerChatImpl) chatImpl).setTopMsgTipHolder(mTopMsgTipHolder);
		idcWhiteHolder = new IdcWhiteHolder(findViewById(ResManager.getId("gs_ly_idc")),null);
        idcBlackHolder = new IdcBlackHolder(findViewById(ResManager.getId("gs_black_idc_ly")),null);
        // Portrait is the starting orientation, so the white idc holder is attached first.
        mFloatHolder.setIdcHolder(idcWhiteHolder);
		rlDocHolder = (RelativeLayout) findViewById(ResManager.getId("docLayout"));
		View receiverDocView = LayoutInflater.from(this).inflate(ResManager.getLayoutId("fs_receiver_doc_layout"), null);
		// The receiver doc layout is inflated into docLayout before ReceiverLiveDocHolder is
		// built, so the holder can find its child views under that id.
		rlDocHolder.addView(receiverDocView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mDocHolder = new ReceiverLiveDocHolder(findViewById(ResManager.getId("docLayout")), findViewById(ResManager.getId("relRoot")));
		// Document events from PlayerLive go straight to the doc holder.
		PlayerLive.getIns().setOnDocListener(mDocHolder);
		// 聊天布局
		((PlayerChatImpl) chatImpl).setOnPublicChatMsgListener(this);
		mQcInputBottomHolder = new QcInputBottomHolder(findViewById(ResManager.getId("input_bottom_ly")), chatImpl);
		View view = findViewById(ResManager.getId("relRoot"));
		// The public chat holder and the input bar share the same chatImpl, so messages typed in
		// the bar reach the list this holder shows.
		mChatHolder = new PublicChatHolder(view, chatImpl);
		mChatHolder.setQcInputBottomHolder(mQcInputBottomHolder);
		qaImpl = new QaImpl();
		qaImpl.setOnQaMsgBottomListener(mQcInputBottomHolder);
		// Q&A events from the player go to qaImpl, which notifies the bottom input bar; the
		// listener is set twice, before and after the holder is built, with the same object.
		getmPlayer().setOnQaListener(qaImpl);
		mQaHolder = new QaHolder(findViewById(ResManager.getId("qa_ly")), qaImpl);
		mQaHolder.setQcInputBottomHolder(mQcInputBottomHolder);
		qaImpl.setOnQaMsgBottomListener(mQcInputBottomHolder);
		mFloatHolder.setDocHolder(mDocHolder);
		mFloatHolder.setVideoHolder(mVideoHolder);
		// Runs only after the doc and video holders are set on the float holder, and restores its
		// mode from savedInstanceState.
		mFloatHolder.layout(savedInstanceState);

		voteImpl = new VoteImpl();

		mVoteHolder = new VoteReceiverHolder(findViewById(ResManager.getId("vote_ly")), voteImpl);

		// Vote events from PlayerLive go to voteImpl, which forwards card events to cardImpl, so
		// the card holder is updated through the vote listener.
		PlayerLive.getIns().setOnVoteListener(voteImpl);

		tvCardExpand = (TextView) findViewById(ResManager.getId("card_expand_tv"));
		cardImpl = new CardImpl();

		voteImpl.setOnCardImplListener(cardImpl);

		mCardHolder = new CardHolder(findViewById(ResManager.getId("card_ly")), cardImpl);

		// The expand text view lets the card holder toggle its own collapsed state.
		mCardHolder.setTvCardExpand(tvCardExpand);

		mRollcallHolder = new RollcallHolder(findViewById(ResManager.getId("rollcall_ly")), null);

        introdutionHolder = new IntrodutionHolder(findViewById(ResManager.getId("introLayout")),null);
        // Starts hidden; processViewSettings and onLiveInfo decide later whether the intro tab is
        // shown.
        introdutionHolder.show(false);

        // Looked up under relRoot and stored in an inherited field that onRewardBtnOnclick and
        // onConfigurationChanged use.
        rewardHolder = new RewardHolder(view.findViewById(ResManager.getId("gs_reward_root_view")), null);
        mNoContent = findViewById(ResManager.getId("gs_no_content"));
        // A color resource is passed through getDrawable, so the placeholder background is a plain
        // color.
        mNoContent.setBackground(getResources().getDrawable(ResManager.getColorId("fs_no_content_bg_color")));

        mLotteryHolder = new LotteryHolder(findViewById(ResManager.getId("lottery_ly")), null);
    }

    private void processViewSettings()
    {
        // Each panel shows only when PlayerLive enables it and its tab is active: lyTab1 is doc,
        // lyTab2 chat, lyTab3 Q&A, lyTab4 intro. For example, active lyTab3 with Q&A enabled shows
        // only mQaHolder.
        boolean bShowDoc = PlayerLive.getIns().isShowDoc();
        boolean bShowChat = PlayerLive.getIns().isShowChat();
        boolean bShowQa = PlayerLive.getIns().isShowQa();
        boolean bShowIntro = PlayerLive.getIns().isShowIntro();
        mDocHolder.show(bShowDoc && midTabsHolder.getAcitiveId() == ResManager.getId("lyTab1"));
        mQaHolder.show(bShowQa && midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3"));
        mChatHolder.show(bShowChat && midTabsHolder.getAcitiveId() ==ResManager.getId("lyTab2"));
        introdutionHolder.show(bShowIntro && midTabsHolder.getAcitiveId() ==ResManager.getId("lyTab4"));
        int uiMode = mFloatHolder.getUIMode();
        // The mode is a bitmask; the test below matches only when every bit of UI_FULLSCREEN is
        // set in it.
        GenseeLog.i(TAG, "processViewSettings uiMode = " + uiMode);
        // 非全屏时显示输入栏和tabs
        if ((uiMode & TopFloatHolder.UI_FULLSCREEN) != TopFloatHolder.UI_FULLSCREEN)
        {
            // The chat tab maps to input-bar index 0 and the Q&A tab to index 2; doc and intro
            // tabs leave the bar as it was.
            if (midTabsHolder.getAcitiveId() ==ResManager.getId("lyTab2"))
            {
                mQcInputBottomHolder.show(true);
                mQcInputBottomHolder.setCurSelectIndex(0);
            } else if (midTabsHolder.getAcitiveId() ==ResManager.getId("lyTab3"))
            {
                mQcInputBottomHolder.show(true);
                mQcInputBottomHolder.setCurSelectIndex(2);
            }
            // Tabs are restored only outside full screen; in full screen they stay as the float
            // holder left them.
            midTabsHolder.showTabs();
        }
        // The placeholder may appear here because the screen starts in normal layout.
        processNoContentVisible(true);
    }

    private void processNoContentVisible(boolean bVisible)
    {
        boolean bShowDoc = PlayerLive.getIns().isShowDoc();
        boolean bShowChat = PlayerLive.getIns().isShowChat();
        boolean bShowQa = PlayerLive.getIns().isShowQa();
        boolean bShowIntro = PlayerLive.getIns().isShowIntro();
        // mNoContent shows only when bVisible is true and all four panels are disabled. With all
        // four false and bVisible true it is VISIBLE; full screen passes false, so it is GONE
        // there whatever the settings.
        mNoContent.setVisibility( (bVisible && (!bShowDoc && !bShowQa && !bShowChat && !bShowIntro)) ? View.VISIBLE : View.GONE);
    }

    private void layout(Bundle savedInstanceState) {
		midTabsHolder.layout(savedInstanceState);
	}

	@Override
	protected void onRoomJoinSuccess() {
		// Only the video holder reacts to a successful join; the other holders get their data
		// through their own listeners.
		mVideoHolder.onRoomJoinSuccess();
	}

	@Override
	protected void onRoomReconnect() {
		super.onRoomReconnect();
		mVideoHolder.onRoomReconnect();
	}

	@Override
	protected void onRoomJoinStatus() {
	}

	public void onRewardBtnOnclick()
	{
		// The reward panel is made visible before init, so init runs against a shown view.
		rewardHolder.show(true);
		rewardHolder.init();
	}

	@Override
	public void showRewardBtn(final boolean isShow)
	{
		// This can be called off the main thread, so the button updates are posted to the UI
		// thread because both holders touch views.
		LiveActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				mVideoHolder.showRewardBtn(isShow);
				mDocHolder.showRewardBtn(isShow);
			}
		});
	}

	public void showDanmaku(boolean isShow) {
	    isNeedShowDanmu = isShow;
		// The flag is stored before the view is toggled, so onPublicChatMsg stops or starts adding
		// chat danmaku at the same time.
		mDanmaku.showDanmaku(isShow, lyDanmakuView);
	}

	public void pauseDanmaku() {
		// isPrepared guards both views, since pausing a view that is not prepared yet has nothing
		// to act on; null checks cover calls after onDestroy.
		if (null != mDanmakuView && mDanmakuView.isPrepared())
			mDanmakuView.pause();
        if (null != mRewardDanmakuView && mRewardDanmakuView.isPrepared())
            mRewardDanmakuView.pause();
	}

	public void resumeDanmaku() {
		// Only views that are prepared and paused are resumed; danmaku left on screen are cleared
		// first, so items from before the pause do not reappear.
		if (null != mDanmakuView && mDanmakuView.isPrepared()
				&& mDanmakuView.isPaused()) {
			mDanmakuView.clearDanmakusOnScreen();
			mDanmakuView.resume();
		}
		if (null != mRewardDanmakuView && mRewardDanmakuView.isPrepared()
				&& mRewardDanmakuView.isPaused()) {
            mRewardDanmakuView.clearDanmakusOnScreen();
            mRewardDanmakuView.resume();
		}
	}

	public boolean isReceiverVideoNotify() {
		if (null != mVideoHolder) {
			// Returns false before the video holder exists.
			return mVideoHolder.isReceiverVideoNotify();
		}
		return false;
	}

	@Override
	protected void onVideoStart() {
	    super.onVideoStart();
		mVideoHolder.onVideoStart();
	}

	@Override
	protected void onVideoOver() {
	    super.onVideoOver();
		mVideoHolder.onVideoEnd();
	}

	@Override
	protected void updateTitle(String obj) {
		mFloatHolder.updateTitle(obj);
	}

	@Override
	protected void receiveState(int state) {
		mFloatHolder.receiveState(state);
	}

	@Override
	protected void showLoadingView(boolean isShow) {
	}

	@Override
	protected void showReconnectView(boolean isShow) {
		// Forwards with the inherited netStatus through the one-argument overload;
		// showReconnectText always asks for the view to show.
		showLinLoadPbView(isShow);
	}

	@Override
	protected void showReconnectText(int netStatus) {
		showLinLoadPbView(true);
	}

	public int getReceiveLocalVideoTop() {
		// getBottom is relative to the tabs view's parent and is 0 before the first layout pass,
		// so the local video is placed right under the tab strip.
		return midTabsHolder.getRootView().getBottom();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GenseeLog.i(TAG, "onConfigurationChanged");
		if (null != mQcInputBottomHolder)
		{
			// The input bar is hidden on every rotation; showNorScreen shows it again for the chat
			// and Q&A tabs.
			mQcInputBottomHolder.hide();
		}
		// The mode is read before showFullScreen or showNorScreen change it, so their branches
		// test the mode as it was before the rotation.
		int uimode = mFloatHolder.getUIMode();
		// Any open "more" popup is closed, since its position belongs to the old orientation.
		mFloatHolder.dismissPopMore();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 全屏
			showFullScreen(uimode);
            // Both holders get the new orientation after the layout switch; orientations other
            // than landscape and portrait change nothing here.
            mVideoHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            mDocHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            // Landscape uses the black idc holder and portrait the white one.
            mFloatHolder.setIdcHolder(idcBlackHolder);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showNorScreen(uimode);
            mVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            mDocHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            mFloatHolder.setIdcHolder(idcWhiteHolder);
        }
		if (null != rewardHolder) {
			// rewardHolder is inherited and may be null, hence the check before it relayouts.
			rewardHolder.onConfigurationChanged(newConfig);
		}
	}
	/**
	 * 直播全屏处理逻辑
	 * 
	 * 顶部tab隐藏，聊天隐藏，如果是文档，把视频放在小窗口中 如果是视频，把文档放在小窗口中
	 */
	public void showFullScreen(int uimode) {
		GenseeLog.i(TAG, "showFullScreen uimode:" + uimode);
		mTopMsgTipHolder.show(false);
		// Sets the fullscreen bit before anything else reads the mode, and the window flag hides
		// the status bar.
		mFloatHolder.updateUIMode(TopFloatHolder.UI_FULLSCREEN, true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 进入全屏显示全屏工具按钮
		mFloatHolder.showFullScreen(true);
		// 隐藏聊天之类的布局
		mQcInputBottomHolder.show(false);

		// The doc and video holders get the same float-button code in full screen.
		mDocHolder.showDocFloatBtn(3);
		mVideoHolder.showVideoFloatBtn(3);

		// The UI_FULLSCREEN_SHOW_VIDEO bit picks which view fills the screen; the other is hidden
		// and its own buttons are dismissed, while the full-screen view's buttons show and then
		// hide after a delay.
		if ((uimode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) == TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) {
			(mVideoHolder).showFullScreen();
			(mDocHolder).show(false);
			mVideoHolder.continueShowBtn();
			(mVideoHolder).delayDismissFloatBtns();
			mDocHolder.dismissOwnBtn();

		} else {
			(mDocHolder).showFullScreen();
			(mVideoHolder).show(false);
			mDocHolder.continueShowBtn();
			(mDocHolder).delayDismissFloatBtns();
			mVideoHolder.dismissOwnBtn();
		}

		// 隐藏tabs
		midTabsHolder.show(false);
		// The video's bottom float buttons are turned off in full screen; showNorScreen brings
		// them back.
		mVideoHolder.setFloatBottomBtnsVisible(false);
		// false hides the placeholder in full screen even when no panel is enabled.
		processNoContentVisible(false);

		// Runs last so the small video window is placed against the final full-screen layout.
		mFloatHolder.processSmallVideoPosition();
	}

	/**
	 * 直播退出全屏逻辑 * 顶部tab显示，聊天显示，如果是文档，把视频放在聊天区域，如果是视频，把文档放在聊天区域
	 */
	public void showNorScreen(int uimode) {
		GenseeLog.i(TAG, "showNorScreen uimode:" + uimode);
		// With the fullscreen bit still set, the screen stays in a full-screen style layout in
		// portrait: video keeps its buttons, or the doc uses its portrait full-screen layout.
		if ((uimode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN) {
			if ((uimode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) == TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) {
				(mVideoHolder).continueShowBtn();
				(mVideoHolder).delayDismissFloatBtns();

				mFloatHolder.showFullScreen(true);
			} else {
				mDocHolder.showPortraitDocFullScreen();
				mFloatHolder.showFullScreen(true);
				mDocHolder.continueShowBtn();
				(mDocHolder).delayDismissFloatBtns();
			}

			// As in showFullScreen, the placeholder and bottom video buttons stay hidden while the
			// fullscreen bit is set.
			processNoContentVisible(false);
			mVideoHolder.setFloatBottomBtnsVisible(false);

			mFloatHolder.processSmallVideoPosition();
		} else {
			// Normal layout path: the placeholder, tip bar, history counts and tabs come back
			// before the mode bit is cleared.
			mDocHolder.showPortraitDocNorScreen();

			processNoContentVisible(true);
			mTopMsgTipHolder.show(true);

			// Refreshes the input bar's private-chat and Q&A history so it matches the messages
			// that arrived while full screen.
			mQcInputBottomHolder.onHistoryPrivateMsg();
			mQcInputBottomHolder.onHistoryQaMsg();
			midTabsHolder.showTabs();
			// Clears the fullscreen bit and the window flag together, so the mode and the window
			// stay in step.
			mFloatHolder.updateUIMode(TopFloatHolder.UI_FULLSCREEN, false);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mFloatHolder.showFullScreen(false);

			// When video is on top, video takes the top layout params and the doc takes its own
			// params in the tab area; the else branch swaps the two.
			if ((uimode & TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
				GenseeLog.i(TAG, "showNorScreen 1");
				mDocHolder.layout(mDocHolder.getLayoutParam());
				(mVideoHolder).layout(mFloatHolder.getTopLayoutParam());
				GenseeLog.i(TAG, "showNorScreen size = "
						+ mFloatHolder.getTopLayoutParam().height + " : "
						+ mFloatHolder.getTopLayoutParam().width);

				(mVideoHolder).show(true);
				// Cancels the doc holder's pending delayed task, since the doc now sits in the tab
				// area.
				mDocHolder.removeDelayRunnable();

				// The tab area shows the doc only on lyTab1; chat and Q&A tabs bring back the
				// input bar with the current chat mode or Q&A state.
				if (midTabsHolder.getAcitiveId() ==ResManager.getId("lyTab1")) {
					// 文档显示
					(mDocHolder).show(true);
				} else if (midTabsHolder.getAcitiveId() ==ResManager.getId("lyTab2")) {
					// Both null checks skip the mode update but still show the bar.
					if (null != chatImpl)
						mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
					mQcInputBottomHolder.show(true);
				} else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
					// QA
					if (null != qaImpl)
						mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(),
                                false);
					mQcInputBottomHolder.show(true);
				}
			} else {
				// Doc on top: the video moves into the tab area and shows only on lyTab1.
				mDocHolder.layout(mFloatHolder.getTopLayoutParam());
				(mVideoHolder).layout(mDocHolder.getLayoutParam());
				(mVideoHolder).showVideoFloatBtn(2);
				// Different codes go to the video (2) and doc (1) float buttons in this layout.
				mDocHolder.showDocFloatBtn(1);
				(mDocHolder).show(true);

				if (midTabsHolder.getAcitiveId() == ResManager
						.getId("lyTab1")) {
					(mVideoHolder).show(true);
				} else if (midTabsHolder.getAcitiveId() == ResManager
						.getId("lyTab2")) {
					if (null != chatImpl)
						mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
					mQcInputBottomHolder.show(true);
				} else if (midTabsHolder.getAcitiveId() == ResManager
						.getId("lyTab3")) {
					// QA
					if (null != qaImpl)
						mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(),
								false);
					mQcInputBottomHolder.show(true);
				}
			}
			// 恢复小窗口 显示浮动按钮
			mVideoHolder.continueShowBottomBtns();
			(mVideoHolder).delayDismissFloatBottomBtns();
			// The right-side float buttons are full-screen tools, so both holders hide them in
			// normal layout.
			mVideoHolder.setFloatRightBtnsVisible(false);
			mDocHolder.setFloatRightBtnsVisible(false);
			// 恢复全屏按钮
			mDocHolder.showNormalScreen();
			(mVideoHolder).showNormalScreen();

			// Runs last, as in showFullScreen, so the small video follows the final layout.
			mFloatHolder.processSmallVideoPosition();

		}

	}

	public int getUIMode() {
		return mFloatHolder.getUIMode();
	}

	public void dismissVideoFloatButtons() {
		if (null != mVideoHolder) {
			mVideoHolder.dismisssFloatBtns();
		}
	}

	public void dismissDocFloatButtons() {
		if (null != mDocHolder) {
			mDocHolder.dismisssFloatBtns();
		}
	}

	public void showInputDialog() {
		// The builder gets this activity as context; the dialog is created and shown without
		// keeping a reference.
		CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);

		final CustomInputDialog dialog = builder.create();

		dialog.show();
	}

	@Override
	protected void addTipDanma(final String name, final long total) {
		if (null != mRewardDanmaku) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The name is passed to formatText with a limit of 12 before the localized
					// "tipped" text is added; the danmaku level comes from the total through
					// getLevelByTotalReword.
					String fixedName = name;
					fixedName = GenseeUtils.formatText(fixedName, 12);
					mRewardDanmaku.addRewardDanmaku(RewardDanmaku.getLevelByTotalReword(total), fixedName
							+ getResources().getString(ResManager.getStringId("fs_gs_tip_tiped"))); //打赏
				}
			});
		}
	}

	/**
	 * Chat messages become danmaku only while danmaku display is switched on through showDanmaku.
	 */
	@Override
	public void onPublicChatMsg(ChatMsg msg) {
		if (null != mDanmaku && isNeedShowDanmu) {
			// isSelfSend lets the danmaku view mark the viewer's own messages; the byte argument
			// is always 1 here.
			mDanmaku.addDanmaku(msg.getContent(), ((PlayerChatImpl) chatImpl).isSelfSend(msg), (byte) 1);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Video stops before danmaku pause; onResume undoes both.
		mVideoHolder.onStop();
		// Only the danmaku views are paused, and the danmaku flag stays set for when the screen
		// returns.
		pauseDanmaku();
		if (null != mQcInputBottomHolder) {
			mQcInputBottomHolder.onStop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != mFloatHolder) {
			// The float layout is restored before the danmaku resume; both are skipped if
			// mFloatHolder was never built.
			mFloatHolder.layoutRestore();
			resumeDanmaku();
		}
		if (null != mVideoHolder) {
			mVideoHolder.onResume();
		}
		if (null != mQcInputBottomHolder) {
			mQcInputBottomHolder.onResume();
		}
	}

	/**
	 * The danmaku views are released and set to null so that pauseDanmaku and resumeDanmaku skip
	 * them afterwards. removeCache already releases chatImpl and qaImpl, so both are released
	 * twice on destroy.
	 */
	@Override
	protected void onDestroy() {
	    GenseeLog.i(TAG, "onDestroy 1");
	    super.onDestroy();
		if (mDanmakuView != null) {
			// 清除弹幕控件
			mDanmakuView.release();
			mDanmakuView = null;
		}
		if (mRewardDanmakuView != null) {
			mRewardDanmakuView.release();
			mRewardDanmakuView = null;
		}
		removeCache();
		// Holders are torn down after super.onDestroy and after the danmaku views are released.
		mVideoHolder.onDestroy();
		mFloatHolder.onDestroy();
        // The Q&A queue is a singleton, so its holder listener is cleared to stop it pointing at
        // this destroyed screen.
        QaMsgQueue.getIns().setOnQaHolderListener(null);
		chatImpl.release();
		qaImpl.release();
	}

	public void removeCache() {
		// Each release is guarded by a null check here, unlike the direct calls in onDestroy.
		if (qaImpl != null) {
			qaImpl.release();
		}
		if (null != chatImpl) {
		    chatImpl.release();
		}
	}

	@Override
	public void onVideoTop(boolean isTop) {
		// Tab index 1 names whatever sits in the tab area: with video on top it reads "doc",
		// otherwise "video".
		midTabsHolder.updateTabText(1,
				getString((isTop ? ResManager.getStringId("fs_doc") : ResManager.getStringId("fs_video"))));
	}

	@Override
	public void onClick(View v) {
		// Clicks use the current mode so the tab area hides or shows the right view: with video on
		// top, the tab area holds the doc, otherwise the video.
		int uimode = mFloatHolder.getUIMode();
		GenseeLog.i(TAG, "onClick uimode = " + uimode);
		// lyTab1 shows the doc or video in the tab area, hides chat, Q&A and intro, and hides the
		// input bar while setting its index to 3.
		if (v.getId() == ResManager.getId("lyTab1")) {
			if ((uimode & TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
				mDocHolder.show(true);
			} else {
				mVideoHolder.show(true);
			}
			mChatHolder.show(false);
			mQcInputBottomHolder.show(false);
			mQaHolder.show(false);
			mQcInputBottomHolder
					.setCurSelectIndex(3);
            introdutionHolder.show(false);
		} else if (v.getId() == ResManager.getId("lyTab2")) {
			// lyTab2 shows chat, sets the input bar to index 0 with the current chat mode and
			// refreshes private-message history.
			if ((uimode & TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
				mDocHolder.show(false);
			} else {
				mVideoHolder.show(false);
			}
			mChatHolder.show(true);
			mQcInputBottomHolder
					.setCurSelectIndex(0);
			if (null != chatImpl)
				mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
			mQaHolder.show(false);
			mQcInputBottomHolder.onHistoryPrivateMsg();
            introdutionHolder.show(false);
		} else if (v.getId() == ResManager.getId("lyTab3")) {
			// QA
			mQcInputBottomHolder
					.setCurSelectIndex(2);
			// lyTab3 sets index 2 and pushes the Q&A enable state before the Q&A panel is shown.
			if (null != qaImpl)
				mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false);
			if ((uimode & TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
				mDocHolder.show(false);
			} else {
				mVideoHolder.show(false);
			}
			mChatHolder.show(false);
			mQaHolder.show(true);
			mQcInputBottomHolder.onHistoryQaMsg();
            introdutionHolder.show(false);
		} else if (v.getId() == ResManager.getId("lyTab4")) {
			// lyTab4 hides every other panel and the input bar, sets index 4 and shows the intro.
			if ((uimode & TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
				mDocHolder.show(false);
			} else {
				mVideoHolder.show(false);
			}
			mChatHolder.show(false);
			mQcInputBottomHolder.show(false);
			mQaHolder.show(false);
			mQcInputBottomHolder
					.setCurSelectIndex(4);
            introdutionHolder.show(true);

		}

	}

	@Override
	protected void onLiveInfo(Object obj) {
		if (introdutionHolder != null) {
			// obj is cast to LiveInfo without a type check, so any other type throws
			// ClassCastException.
			LiveInfo info = (LiveInfo) obj;
			// The intro tab appears if any of description, schedule or speaker info has text; all
			// three empty hides both the tab and the panel.
			if (StringUtil.isEmpty(info.getDescription())
					&& StringUtil.isEmpty(info.getScheduleInfo())
					&& StringUtil.isEmpty(info.getSpeakerInfo())) {
				midTabsHolder.showIntro(false);
                introdutionHolder.show(false);
			} else {
                // Sets the title from the init param's service type, then the info text, before
                // the tab is shown.
                introdutionHolder
						.upateTitle(PlayerLive.getIns().getInitParam()
								.getServiceType(), false);
                introdutionHolder.setInfo(info);
				midTabsHolder.showIntro(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The default back action runs only when the float holder's onBackNorScreen returns false
		// and the exit view is not visible.
		if (!mFloatHolder.onBackNorScreen() && relExit.getVisibility() != View.VISIBLE)
		{
			super.onBackPressed();
		}
	}

	@Override
	public void audioOpenUI() {
		// The audio callbacks go to the float holder and the camera callbacks to the local video
		// holder.
		mFloatHolder.onAudioMicOpen();
	}

	@Override
	public void audioCloseUI() {
		mFloatHolder.onAudioMicClose();
	}

	@Override
	public void onAudioMicInvite(boolean bOpen) {
		mFloatHolder.onAudioMicInvite(bOpen);
	}

	@Override
	public void onVideoCameraInvite(boolean bOpen) {
		receiverLocalVideoHolder.onVideoCameraInvite(bOpen);
	}

	@Override
	public void videoCloseUI() {
		receiverLocalVideoHolder.onVideoCameraClose();
	}

	@Override
	public void videoOpenUI() {
		receiverLocalVideoHolder.onVideoCameraOpen();
	}

	/**
	 * Net status 5 always shows the disconnected view. Otherwise a spinner is shown if the live
	 * status is 4 or isReconnectView is set, and only the remaining case, where it is false, hides the
	 * loading view.
	 */
	@Override
	protected void showLinLoadPbView(int netStatus, boolean isReconnectView) {
		GenseeLog.i(TAG, "showLinLoadPbView netStatus:"+netStatus+",isShow:"+isReconnectView);
		if (netStatus == 5) {
			mLoadingViewHolder.showLinLoadNetDisconnected();
		} else if (PlayerLive.getIns().getLiveStatus() == PlayerLive.S_RECONNECTING || isReconnectView) {
			mLoadingViewHolder.showLinLoadPb();
		} else {
			// isReconnectView is false in this branch, so both the loading view and the video
			// holder get false.
			mLoadingViewHolder.show(isReconnectView);
			if (null != mVideoHolder) {
				mVideoHolder.processLoadingViewStatus(isReconnectView);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the state that layout(savedInstanceState) and the holder layout calls in findViews
		// read back on recreate.
		midTabsHolder.onSaveInstence(outState);
		mDocHolder.onSaveInstence(outState);
		mFloatHolder.onSaveInstence(outState);
	}

	/**
	 * 网络断开提示消息控制
	 *
	 * @param bOpen 为true时隐藏网络断开提示
	 */
	public void videoNetDisconnectVisible(boolean bOpen)
	{
		if (bOpen)
		{
			mLoadingViewHolder.setLinLoadNetDisconnectedVisible(false);
		} else
		{
			// When bOpen is false, the view shows again only if the inherited netStatus is 5; any
			// other status leaves the view as it is.
			if (netStatus == 5)
			{
				// Passing 5 takes the first branch of showLinLoadPbView, so the true flag is not
				// read there.
				showLinLoadPbView(5, true);
			}
		}
	}
}
