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
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.LoadingViewHolder;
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
import com.gensee.fastsdk.ui.holder.midtab.MidTabsHolder;
import com.gensee.fastsdk.ui.holder.qa.QaHolder;
import com.gensee.fastsdk.ui.holder.qa.impl.QaImpl;
import com.gensee.fastsdk.ui.holder.topfloat.LiveTopFloatHolder;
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

import master.flame.danmaku.controller.IDanmakuView;

public class LiveActivity extends BaseWatchActivity implements PlayerChatImpl.OnPublicChatMsgListener,
        LiveTopFloatHolder.IVideoDocSwitcher, View.OnClickListener {

    private IdcBaseHolder idcWhiteHolder, idcBlackHolder;
    private LiveTopFloatHolder mFloatHolder;
    private IDanmakuView mDanmakuView;
    private View lyDanmakuView;
    private RewardDanmaku mRewardDanmaku;
    private IDanmakuView mRewardDanmakuView;
    private View lyRewardDanmakuView;

    private TopMsgTipHolder mTopMsgTipHolder;

    private ReceiverLiveVideoHolder mVideoHolder;
    private MidTabsHolder midTabsHolder;
    private ReceiverLocalVideoHolder receiverLocalVideoHolder;

    private RelativeLayout rlDocHolder;
    private ReceiverLiveDocHolder mDocHolder;

    private QcInputBottomHolder mQcInputBottomHolder;

    private PublicChatHolder mChatHolder;
    private QaImpl qaImpl;
    private QaHolder mQaHolder;

    private VoteImpl voteImpl;
    private VoteReceiverHolder mVoteHolder;

    private TextView tvCardExpand;
    private CardImpl cardImpl;
    private CardHolder mCardHolder;

    private RollcallHolder mRollcallHolder;

    private boolean isNeedShowDanmu;
    private View mNoContent;

    public PublicChatHolder getmChatHolder() {
        return mChatHolder;
    }

    public boolean isNeedShowDanmu() {
        return isNeedShowDanmu;
    }

    public void setNeedShowDanmu(boolean needShowDanmu) {
        isNeedShowDanmu = needShowDanmu;
    }

    @Override
    protected int getContentViewResId() {
        return ResManager.getLayoutId("gs_activity_live_layout");
    }

    /**
     * Order matters: findViews runs inside super.onCreate, so midTabsHolder must exist before
     * layout restores the saved tab and before processViewSettings reads it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        GenseeLog.i(TAG, "onCreate 1");
        
        layout(savedInstanceState);
        processViewSettings();
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        // Builds every holder and wires it to the chat, Q&A, vote and doc sources; later lifecycle
        // methods assume these fields are non-null.
        relExit = findViewById(ResManager.getId("gs_exit_rel"));

        mLoadingViewHolder = new LoadingViewHolder(findViewById(ResManager.getId("linLoadView")), null);
        //初始化弹幕
        mDanmakuView = (IDanmakuView)findViewById(ResManager.getId("gs_danmukuView"));
        lyDanmakuView=findViewById(ResManager.getId("gs_ly_danmakuView"));
        mDanmaku = new Danmaku(this, mDanmakuView);

        //初始化打赏弹幕
        mRewardDanmakuView = (IDanmakuView)findViewById(ResManager.getId("gs_reward_danmukuView"));
        lyRewardDanmakuView=findViewById(ResManager.getId("gs_ly_reward_danmakuView"));
        mRewardDanmaku = new RewardDanmaku(this, mRewardDanmakuView);

        mFloatHolder = new LiveTopFloatHolder(findViewById(ResManager.getId("topFloatView")), this);

        mVideoHolder = new ReceiverLiveVideoHolder(findViewById(ResManager.getId("videoLayout")),
                findViewById(ResManager.getId("relRoot")));
        midTabsHolder = new MidTabsHolder(findViewById(ResManager.getId("midTabs")), this);

        receiverLocalVideoHolder=new ReceiverLocalVideoHolder(findViewById(ResManager.getId("receiver_mode_localvideo_rl")),
                findViewById(ResManager.getId("relRoot")));
        mVideoHolder.setReceiverLocalVideoHolder(receiverLocalVideoHolder);


        mTopMsgTipHolder = new TopMsgTipHolder(findViewById(ResManager.getId("msg_top_tip_rel")), null);
        ((PlayerChatImpl)chatImpl).setTopMsgTipHolder(mTopMsgTipHolder);

        idcWhiteHolder = new IdcWhiteHolder(findViewById(ResManager.getId("gs_ly_idc")), null);
        idcBlackHolder = new IdcBlackHolder(findViewById(ResManager.getId("gs_black_idc_ly")), null);
        // The white IDC holder is used in portrait; onConfigurationChanged switches to the black
        // one in landscape.
        mFloatHolder.setIdcHolder(idcWhiteHolder);
        
        rlDocHolder = (RelativeLayout)findViewById(ResManager.getId("docLayout"));
        // The doc layout is inflated into docLayout before ReceiverLiveDocHolder is built, so the
        // holder can find the inflated children.
        View receiverDocView = LayoutInflater.from(this).inflate(ResManager.getLayoutId("receiver_doc_layout"), null);
        rlDocHolder.addView(receiverDocView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDocHolder = new ReceiverLiveDocHolder(findViewById(ResManager.getId("docLayout")), findViewById(ResManager.getId("relRoot")));
        PlayerLive.getIns().setOnDocListener(mDocHolder);

        ((PlayerChatImpl)chatImpl).setOnPublicChatMsgListener(this);
        mQcInputBottomHolder = new QcInputBottomHolder(findViewById(ResManager.getId("input_bottom_ly")), chatImpl);

        View view = findViewById(ResManager.getId("relRoot"));
        mChatHolder = new PublicChatHolder(view, chatImpl);
        mChatHolder.setQcInputBottomHolder(mQcInputBottomHolder);

        qaImpl = new QaImpl();
        qaImpl.setOnQaMsgBottomListener(mQcInputBottomHolder);
        getmPlayer().setOnQaListener(qaImpl);
        
        mQaHolder = new QaHolder(findViewById(ResManager.getId("qa_ly")), qaImpl);
        mQaHolder.setQcInputBottomHolder(mQcInputBottomHolder);
        qaImpl.setOnQaMsgBottomListener(mQcInputBottomHolder);

        mFloatHolder.setDocHolder(mDocHolder);
        mFloatHolder.setVideoHolder(mVideoHolder);
        mFloatHolder.layout(savedInstanceState);

        voteImpl = new VoteImpl();
        mVoteHolder = new VoteReceiverHolder(findViewById(ResManager.getId("vote_ly")), voteImpl);
        PlayerLive.getIns().setOnVoteListener(voteImpl);

        tvCardExpand = (TextView)findViewById(ResManager.getId("card_expand_tv"));
        cardImpl = new CardImpl();
        voteImpl.setOnCardImplListener(cardImpl);

        mCardHolder = new CardHolder(findViewById(ResManager.getId("card_ly")), cardImpl);
        mCardHolder.setTvCardExpand(tvCardExpand);

        mRollcallHolder = new RollcallHolder(findViewById(ResManager.getId("rollcall_ly")), null);
        // rewardHolder is looked up under relRoot rather than the whole window.
        rewardHolder = new RewardHolder(view.findViewById(ResManager.getId("gs_reward_root_view")), null);
        mNoContent = findViewById(ResManager.getId("gs_no_content"));
        mNoContent.setBackground(getResources().getDrawable(ResManager.getColorId("no_content_bg_color")));
    }

    private void processViewSettings() {
        boolean bShowDoc = PlayerLive.getIns().isShowDoc();
        boolean bShowChat = PlayerLive.getIns().isShowChat();
        boolean bShowQa = PlayerLive.getIns().isShowQa();

        // Each content pane is shown only when the room allows it and its tab is the active one,
        // so at most one of doc, Q&A and chat is visible at a time.
        mDocHolder.show(bShowDoc && midTabsHolder.getAcitiveId() == ResManager.getId("lyTab1"));
        mQaHolder.show(bShowQa && midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3"));
        mChatHolder.show(bShowChat && midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2"));
        
        int uiMode = mFloatHolder.getUIMode();
        GenseeLog.i(TAG, "processViewSettings uiMode = " + uiMode);
        // When bit 1 (full-screen) is clear the active tab decides the input bar: index 0 for chat
        // on tab 2, index 2 for Q&A on tab 3; tab 1 leaves the bar as it is.
        if ((uiMode & 1) != 1) {
            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                mQcInputBottomHolder.show(true);
                mQcInputBottomHolder.setCurSelectIndex(0);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                mQcInputBottomHolder.show(true);
                mQcInputBottomHolder.setCurSelectIndex(2);
            }

            midTabsHolder.showTabs();
        }

        processNoContentVisible(true);
    }

    private void processNoContentVisible(boolean bVisible) {
        boolean bShowDoc = PlayerLive.getIns().isShowDoc();
        boolean bShowChat = PlayerLive.getIns().isShowChat();
        boolean bShowQa = PlayerLive.getIns().isShowQa();
        // The no-content panel appears only when the caller allows it and doc, Q&A and chat are
        // all turned off for the room; full-screen passes false so it never covers the video or
        // doc.
        mNoContent.setVisibility((bVisible && !bShowDoc && !bShowQa && !bShowChat) ? View.VISIBLE : View.GONE);
    }

    private void layout(Bundle savedInstanceState) {
        midTabsHolder.layout(savedInstanceState);
    }

    protected void onRoomJoinSuccess() {
        mVideoHolder.onRoomJoinSuccess();
    }

    protected void onRoomReconnect() {
        super.onRoomReconnect();
        mVideoHolder.onRoomReconnect();
    }

    protected void onRoomJoinStatus() {
    }

    public void onRewardBtnOnclick() {
        rewardHolder.show(true);
        rewardHolder.init();
    }

    @Override
    public void showRewardBtn(boolean isShow) {
        // Callers may be on any thread, so the view updates are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoHolder.showRewardBtn(isShow);
                mDocHolder.showRewardBtn(isShow);
            }
        });
    }

    public void showDanmaku(boolean isShow) {
        isNeedShowDanmu = isShow;
        mDanmaku.showDanmaku(isShow, lyDanmakuView);
    }

    public void pauseDanmaku() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
        if (mRewardDanmakuView != null && mRewardDanmakuView.isPrepared()) {
            mRewardDanmakuView.pause();
        }
    }

    /**
     * Only views that are prepared and actually paused are resumed; clearing the screen first
     * drops items that were left frozen while paused.
     */
    public void resumeDanmaku() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            if (mDanmakuView.isPaused()) {
                mDanmakuView.clearDanmakusOnScreen();
                mDanmakuView.resume();
            }
        }

        if (mRewardDanmakuView != null && mRewardDanmakuView.isPrepared()) {
            if (mRewardDanmakuView.isPaused()) {
                mRewardDanmakuView.clearDanmakusOnScreen();
                mRewardDanmakuView.resume();
            }
        }
    }

    protected void onVideoStart() {
        super.onVideoStart();
        mVideoHolder.onVideoStart();
    }

    protected void onVideoOver() {
        super.onVideoOver();
        mVideoHolder.onVideoEnd();
    }

    protected void updateTitle(String obj) {
        mFloatHolder.updateTitle(obj);
    }

    protected void receiveState(int state) {
        mFloatHolder.receiveState(state);
    }

    protected void showLoadingView(boolean isShow) {
    }

    @Override
    protected void showReconnectView(boolean isShow) {
        showLinLoadPbView(isShow);
    }

    @Override
    protected void showReconnectText(int netStatus) {
        showLinLoadPbView(true);
    }
    
    public int getReceiveLocalVideoTop(){   
        return midTabsHolder.getRootView().getBottom();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GenseeLog.i(TAG, "onConfigurationChanged");
        // The input bar is hidden on every rotation so it is not left open over the new layout.
        if (mQcInputBottomHolder != null) {
            mQcInputBottomHolder.hide();
        }

        // uimode is read before showFullScreen or showNorScreen change bit 1, so each branch sees
        // the mode from before the rotation.
        int uimode = mFloatHolder.getUIMode();
        mFloatHolder.dismissPopMore();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFullScreen(uimode);

            mVideoHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            mDocHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            mFloatHolder.setIdcHolder(idcBlackHolder);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showNorScreen(uimode);

            mVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            mDocHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            mFloatHolder.setIdcHolder(idcWhiteHolder);
        }
        // rewardHolder may be null, so it is checked before the new configuration is passed on.
        if (rewardHolder != null) {
            rewardHolder.onConfigurationChanged(newConfig);
        }
    }

    public void showFullScreen(int uimode) {
        GenseeLog.i(TAG, "showFullScreen uimode:" + uimode);

        mTopMsgTipHolder.show(false);

        mFloatHolder.updateUIMode(1, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFloatHolder.showFullScreen(true);
        mQcInputBottomHolder.show(false);

        // Both holders get float-button mode 3 in landscape; portrait normal mode uses 2 for video
        // and 1 for doc instead.
        mDocHolder.showDocFloatBtn(3);
        mVideoHolder.showVideoFloatBtn(3);

        // Bit 2 of uimode decides which surface takes the whole screen: set means video goes
        // full-screen and the doc is hidden, clear means the doc takes over and video is hidden.
        if ((uimode & 2) == 2) {
            mVideoHolder.showFullScreen();
            mDocHolder.show(false);
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            mDocHolder.dismissOwnBtn();
        } else {
            mDocHolder.showFullScreen();
            mVideoHolder.show(false);
            mDocHolder.continueShowBtn();
            mDocHolder.delayDismissFloatBtns();
            mVideoHolder.dismissOwnBtn();
        }

        // Tabs, the input bar and the no-content panel are all hidden so nothing covers the
        // full-screen surface; showNorScreen restores them.
        midTabsHolder.show(false);
        mVideoHolder.setFloatBottomBtnsVisible(false);
        processNoContentVisible(false);
    }

    public void showNorScreen(int uimode) {
        GenseeLog.i(TAG, "showNorScreen uimode:" + uimode);

        // Portrait while bit 1 is still set means full-screen was entered in portrait, so the
        // layout stays full-screen and only the orientation and buttons are updated before
        // returning early.
        if ((uimode & 1) == 1) { //全屏模式延迟不隐藏按钮
            if ((uimode & 2) == 2) {
                mVideoHolder.continueShowBtn();
                mVideoHolder.delayDismissFloatBtns();
                mFloatHolder.showFullScreen(true);
            } else {
                mDocHolder.showPortraitDocFullScreen();
                mFloatHolder.showFullScreen(true);
                mDocHolder.continueShowBtn();
                mDocHolder.delayDismissFloatBtns();
            }

            mVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            mDocHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            processNoContentVisible(false);

            mVideoHolder.setFloatBottomBtnsVisible(false);

            return;
        }

        mVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        mDocHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        mDocHolder.showPortraitDocNorScreen();

        processNoContentVisible(true);

        mTopMsgTipHolder.show(true);
        mQcInputBottomHolder.onHistoryPrivateMsg();
        mQcInputBottomHolder.onHistoryQaMsg();

        midTabsHolder.showTabs();
        mFloatHolder.updateUIMode(1, false); //全屏模式
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFloatHolder.showFullScreen(false);

        // Bit 4 of uimode swaps which holder sits in the top area: set puts video on top with the
        // doc in the tab area, clear puts the doc on top with video in the tab area.
        if ((uimode & 4) == 4) {
            GenseeLog.i(TAG, "showNorScreen 1");
            // The two layout calls exchange params, so their order matters: each reads the other
            // holder's current param before it is replaced.
            mDocHolder.layout(mDocHolder.getLayoutParam());
            mVideoHolder.layout(mFloatHolder.getTopLayoutParam());

            GenseeLog.i(TAG, "showNorScreen size = " + mFloatHolder.getTopLayoutParam().height + " : " + mFloatHolder.getTopLayoutParam().width);

            mVideoHolder.show(true);
            mDocHolder.removeDelayRunnable();

            // Only the holder living in the tab area depends on the active tab; the top holder is
            // shown unconditionally above.
            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab1")) {
                mDocHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                if (chatImpl != null) {
                    mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                }
                mQcInputBottomHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                if (qaImpl != null) {
                    mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false);
                }
                mQcInputBottomHolder.show(true);
            }
        } else {
            mDocHolder.layout(mFloatHolder.getTopLayoutParam());
            mVideoHolder.layout(mDocHolder.getLayoutParam());

            mVideoHolder.showVideoFloatBtn(2);
            mDocHolder.showDocFloatBtn(1);

            mDocHolder.show(true);
            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab1")) {
                mVideoHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                if (chatImpl != null) {
                    mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                }
                mQcInputBottomHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                if (qaImpl != null) {
                    mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false);
                }
                mQcInputBottomHolder.show(true);
            }
        }

        mVideoHolder.continueShowBottomBtns();
        mVideoHolder.delayDismissFloatBottomBtns();
        mVideoHolder.setFloatRightBtnsVisible(false);

        mDocHolder.setFloatRightBtnsVisible(false);
        mDocHolder.showNormalScreen();
        mVideoHolder.showNormalScreen();
    }

    public int getUIMode() {
        return mFloatHolder.getUIMode();
    }

    public void dismissVideoFloatButtons() {
        if (mVideoHolder != null) {
            mVideoHolder.dismisssFloatBtns();
        }
    }

    public void dismissDocFloatButtons() {
        if (mDocHolder != null) {
            mDocHolder.dismisssFloatBtns();
        }
    }

    public void showInputDialog() {
        CustomInputDialog.Builder builder = new CustomInputDialog.Builder(LiveActivity.this);
        CustomInputDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The tipper's name is cut to 12 characters by formatText, and the reward total picks the
     * danmaku level.
     */
    protected void addTipDanma(final String name, final long total) {
        if (mRewardDanmaku != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String fixedName = name;
                    fixedName = GenseeUtils.formatText(fixedName, 12);
                    mRewardDanmaku.addRewardDanmaku(RewardDanmaku.getLevelByTotalReword(total), fixedName + getResources().getString(ResManager.getStringId("gs_tip_tiped")));
                }
            });
        }
    }

    @Override
    public void onPublicChatMsg(ChatMsg msg) {

        // Public chat messages become danmaku only while danmaku display is switched on.
        if (mDanmaku != null && isNeedShowDanmu && isNeedShowDanmu) {
            mDanmaku.addDanmaku(msg.getContent(), ((PlayerChatImpl)chatImpl).isSelfSend(msg), (byte)1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVideoHolder.onStop();
        pauseDanmaku();
        if (mQcInputBottomHolder != null) {
            mQcInputBottomHolder.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFloatHolder != null) {
            mFloatHolder.layoutRestore();
            resumeDanmaku();
        }
        if (mVideoHolder != null) {
            mVideoHolder.onResume();
        }
        if (mQcInputBottomHolder != null) {
            mQcInputBottomHolder.onResume();
        }
    }
    
    @Override
    protected void onDestroy() {
        // The danmaku view is released and set to null so later pause or resume calls skip it.
        super.onDestroy();
        GenseeLog.i(TAG, "onDestroy 1");
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
        // removeCache already releases qaImpl and chatImpl, and they are released again just
        // below, so each release must tolerate a second call.
        removeCache();
        mVideoHolder.onDestroy();
        mFloatHolder.onDestroy();
        QaMsgQueue.getIns().setOnQaHolderListener(null);
        PlayerLive.getIns().release();

        chatImpl.release();
        qaImpl.release();
    }

    public void removeCache() {
        if (qaImpl != null) {
            qaImpl.release();
        }

        if (chatImpl != null) {
            chatImpl.release();
        }
    }

    @Override
    public void onVideoTop(boolean isTop) {
        // Tab 1's label names whichever surface is not on top: "doc" when video is on top, "video"
        // otherwise.
        midTabsHolder.updateTabText(1, getString(isTop ? ResManager.getStringId("doc")
         : ResManager.getStringId("video") ));
    }

    @Override
    public void onClick(View v) {
        int uimode = mFloatHolder.getUIMode();
        GenseeLog.i(TAG, "onClick uimode = " + uimode);
        if (v.getId() == ResManager.getId("lyTab1")) {
            // With bit 4 set the doc sits in the tab area, so it is the holder tab 1 shows;
            // otherwise tab 1 shows video.
            if ((uimode & 4) == 4) {
                mDocHolder.show(true);
            } else {
                mVideoHolder.show(true);
            }
            mChatHolder.show(false);
            mQcInputBottomHolder.show(false);
            mQaHolder.show(false);
            // Index 3 is the input-bar selection used for tab 1, next to 0 for chat and 2 for Q&A.
            mQcInputBottomHolder.setCurSelectIndex(3);
        } else if (v.getId() == ResManager.getId("lyTab2")) { // comments
            if ((uimode & 4) == 4) {
                mDocHolder.show(false);
            } else {
                mVideoHolder.show(false);
            }
            mChatHolder.show(true);
            mQcInputBottomHolder.setCurSelectIndex(0);

            if (chatImpl != null) {
                mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
            }

            mQaHolder.show(false);
            mQcInputBottomHolder.onHistoryPrivateMsg();
        } else if (v.getId() == ResManager.getId("lyTab3")) { // qa
            mQcInputBottomHolder.setCurSelectIndex(2);
            if (qaImpl != null) {
                mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false);
            }

            if ((uimode & 4) == 4) {
                mDocHolder.show(false);
            } else {
                mVideoHolder.show(false);
            }
            mQaHolder.show(true);
            mQcInputBottomHolder.onHistoryQaMsg();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full-screen if onBackNorScreen handles it, and the activity closes
        // only when the exit overlay is not showing.
        if (!mFloatHolder.onBackNorScreen()) {
            if (relExit.getVisibility() != View.VISIBLE) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void audioOpenUI() {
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

    @Override
    protected void showLinLoadPbView(int netStatus, boolean bTrue) {
        GenseeLog.i(TAG, "showLinLoadPbView netStatus:" + netStatus + ",isShow:" + bTrue);

        // Net status 5 shows the disconnected view, and live status 4 keeps the progress view on
        // no matter what bTrue says.
        if (netStatus == 5) {
            mLoadingViewHolder.showLinLoadNetDisconnected();
        } else if (PlayerLive.getIns().getLiveStatus() == 4) {
            mLoadingViewHolder.showLinLoadPb();
        } else if(bTrue) {
            mLoadingViewHolder.showLinLoadPb();
        } else {
            mLoadingViewHolder.show(bTrue);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These holders save state here, and the tab holder restores its state in layout during
        // onCreate.
        midTabsHolder.onSaveInstence(outState);
        mDocHolder.onSaveInstence(outState);
        mFloatHolder.onSaveInstence(outState);
    }
}
