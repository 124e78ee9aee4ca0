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
    private WatchFragment watchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The load views are stored as plain views, so only loadText is cast.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void findViews(Bundle savedInstanceState) {
        linLoadView = findViewById(ResManager.getId("gs_linLoadView"));
        linloadPb = findViewById(ResManager.getId("gs_linLoadPro"));
        linLoadNetDisconnected = findViewById(ResManager.getId("gs_linLoadNetDisconnected"));
        relExit = findViewById(ResManager.getId("gs_exit_rel"));
        lyLoadText = findViewById(ResManager.getId("gs_lyLoadText"));
        loadText = (TextView) findViewById(ResManager.getId("gs_loadText"));

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // add rather than replace, so a second call with the same instance would attach it twice.
        if (watchFragment == null) {
            watchFragment = new WatchFragment();
        }
        transaction.add(ResManager.getId("gs_main_content_ly"), watchFragment);
        // If commit throws, watchFragment is still set but not attached, and the forwarding
        // methods below call into it anyway.
        try {
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentViewResId() {
        return ResManager.getLayoutId("gs_activity_watch");
    }

    @Override
    protected void updateTitle(String obj) {
        // These forwarders assume findViews has run; watchFragment is null before that.
        watchFragment.updateTitle(obj);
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
    protected void showLoadingView(boolean show) {
        linLoadView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showReconnectView(boolean show) {
        lyLoadText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showReconnectText(int netType) {
        showReconnectView(true);
        // Code 5 shows the disconnected text, 4 the connecting text, 1001 the no-video text; any
        // other code hides the reconnect view.
        if (netType == 5) {
            loadText.setText(getString(ResManager.getStringId("gs_net_have_disconnect")));
        } else if (netType == 4) {
            loadText.setText(getString(ResManager.getStringId("gs_net_connecting")));
        } else if (netType == 1001) {
            // Passes the resource id directly, so TextView resolves it itself rather than via
            // getString.
            loadText.setText(ResManager.getStringId("gs_no_video"));
        } else {
            showReconnectView(false);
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
        // Checked on the calling thread before posting, so no runnable is posted when the fragment
        // is absent.
        if (watchFragment == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                watchFragment.showRewardBtn(isShow);
            }
        });
    }

    @Override
    protected void addTipDanma(String name, long num) {
        if (watchFragment != null) {
            watchFragment.addTipDanma(name, num);
        }
    }

    @Override
    protected void hideRewardPanel() {
        if (watchFragment != null) {
            // rewardHolder is checked before posting but read again inside the runnable on the UI
            // thread.
            if (watchFragment.rewardHolder != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        watchFragment.rewardHolder.show(false);
                    }
                });
            }
        }
    }
}
