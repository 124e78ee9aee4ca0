/*
 * Drives the portrait viewing screen. It binds the loading and reconnect views, attaches a single
 * WatchFragment to the main content container, and forwards title, video, audio, state, join and
 * reward events from the base activity to that fragment. The loading, progress and reconnect
 * overlays stay in the activity and are toggled here directly. The title, video, audio, state and
 * join forwards use watchFragment without a null check, so findViews must run before them. Only
 * the reward methods check for null, and showRewardBtn and hideRewardPanel post their work to the
 * UI thread.
 */
package com.gensee.fastsdk.ui.portrait;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.util.ResManager;

public class WatchActivity extends BaseWatchActivity {
    /**
     * Set in findViews, either recovered from the fragment manager or newly created and added.
     */
    private WatchFragment watchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void findViews(Bundle savedInstanceState) {
        linLoadView = findViewById(ResManager.getId("gs_linLoadView"));
        linloadPb = findViewById(ResManager.getId("gs_linLoadPro"));
        linLoadNetDisconnected = findViewById(ResManager.getId("gs_linLoadNetDisconnected"));
        relExit = findViewById(ResManager.getId("gs_exit_rel"));
        lyLoadText = findViewById(ResManager.getId("gs_lyLoadText"));
        loadText = (TextView) findViewById(ResManager.getId("gs_loadText"));

        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        if (null == watchFragment) {
            // A recreated activity gets its fragment back from the fragment manager.
            watchFragment = (WatchFragment) mFragmentManager.findFragmentById(
                    ResManager.getId("gs_main_content_ly"));
        }
        // A fragment is added only when none was found in the container, so a restored activity
        // does not stack a second WatchFragment in the same place.
        if (null == watchFragment) {
            watchFragment = new WatchFragment();
            mFragmentTransaction.add(ResManager.getId("gs_main_content_ly"), watchFragment);
        }
        // The transaction is committed even when nothing was added, and a commit failure is only
        // logged.
        try {
            mFragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentViewResId() {
        return ResManager.getLayoutId("gs_activity_watch");
    }

    @Override
    protected void updateTitle(String title) {
        watchFragment.updateTitle(title);
    }

    @Override
    protected void onVideoStart() {
        watchFragment.onVideoStart();
    }

    @Override
    protected void onVideoOver() {
        watchFragment.onVideoOver();
    }

    @Override
    protected void receiveState(int state) {
        watchFragment.receiveState(state);
    }

    @Override
    protected void adjustReceiverUI(Float size) {
        watchFragment.adjustReceiverUI(size);
    }

    @Override
    public void audioOpenUI() {
        watchFragment.audioOpenUI();
    }

    @Override
    public void audioCloseUI() {
        watchFragment.audioCloseUI();
    }

    @Override
    protected void showLoadingView(boolean isShow) {
        linLoadView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showReconnectView(boolean isShow) {
        lyLoadText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showReconnectText(int netStatus) {
        // The reconnect area is shown first and hidden again in the final branch, so any status
        // other than the three handled ones leaves it hidden; a status of 0, for example, shows
        // the area and then hides it.
        showReconnectView(true);
        if (netStatus == 5) {//断网
            loadText.setText(getString(ResManager.getStringId("gs_net_have_disconnect")));
        } else if (netStatus == 4) {//连接中
            loadText.setText(getString(ResManager.getStringId("gs_net_connecting")));
        } else if (netStatus == STATUS_ON_VIDEO) {//显示收到独占
            loadText.setText(ResManager.getStringId("gs_no_video"));
        } else {
            showReconnectView(false);
        }
    }

    @Override
    protected void showLinLoadPbView(int netSt, boolean isReconnectView) {
        // Nothing happens when isReconnectView is false. Otherwise every status except 5 is mapped
        // to 4, so a netSt of 3 still shows the connecting text.
        if (isReconnectView) {
            showReconnectText(netSt == 5 ? 5 : 4);
        }
    }

    @Override
    protected void joinLoading() {
        linLoadView.setVisibility(View.VISIBLE);
        linloadPb.setVisibility(View.VISIBLE);
        linLoadNetDisconnected.setVisibility(View.GONE);
    }

    @Override
    protected void onRoomJoinSuccess() {
        watchFragment.onJoinSuccess();
    }

    @Override
    public void showRewardBtn(final boolean isShow) {
        if (null == watchFragment) {
            return;
        }
        // The fragment call is posted to the UI thread, so this method can be called from other
        // threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                watchFragment.showRewardBtn(isShow);
            }
        });
    }

    @Override
    protected void addTipDanma(String sender, long rewardNum) {
        if (null != watchFragment) {
            watchFragment.addTipDanma(sender, rewardNum);
        }
    }

    @Override
    protected void hideRewardPanel() {
        if (null != watchFragment && null != watchFragment.rewardHolder) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    watchFragment.rewardHolder.show(false);
                }
            });
        }
    }

}
