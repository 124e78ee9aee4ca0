/*
 * onCreateView inflates the layout and looks up the views. It then builds the reward panel holder
 * and a RewardDanmaku on the inherited danmakuView and danmaku fields, and gives the video view to
 * the hosting BaseWatchActivity. The activity afterwards calls the public methods to change the
 * placeholder, title, state text, video height, mic icon and reward button. onDestroyView releases
 * the danmaku view before the base teardown.
 */
package com.gensee.fastsdk.ui.portrait;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.fastsdk.ui.BaseFragment;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.holder.RewardHolder;
import com.gensee.fastsdk.ui.view.RewardDanmaku;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.view.GSVideoViewEx;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Portrait ("pure video") watch UI: the video, title, live state, the mic indicator and the
 * reward button with its panel and danmaku. WatchActivity forwards the room events here.
 */
public class WatchFragment extends BaseFragment implements View.OnClickListener {

    private GSVideoViewEx videoView;
    private View videoDefView;
    private TextView tvTitle;
    private TextView tvState;
    private View ivMic;
    private View ivReward;

    /**
     * Reward panel holder, created with no value; the reward button opens and initialises it.
     */
    RewardHolder rewardHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResManager.getLayoutId("gs_fragment_watch"), container, false);
        videoView = (GSVideoViewEx) rootView.findViewById(ResManager.getId("gs_watch_video_view"));
        videoDefView = rootView.findViewById(ResManager.getId("gs_watch_video_def"));
        tvTitle = (TextView) rootView.findViewById(ResManager.getId("gs_watch_title"));
        tvState = (TextView) rootView.findViewById(ResManager.getId("gs_watch_state"));
        ivMic = rootView.findViewById(ResManager.getId("gs_watch_mic_iv"));
        ivReward = rootView.findViewById(ResManager.getId("gs_watch_reward_iv"));
        ivReward.setOnClickListener(this);

        rewardHolder = new RewardHolder(rootView.findViewById(ResManager.getId("gs_reward_root_view")), null);
        danmakuView = (IDanmakuView) rootView.findViewById(ResManager.getId("gs_reward_danmukuView"));
        danmaku = new RewardDanmaku(getActivity(), danmakuView);

        ((BaseWatchActivity) getActivity()).setVideoView(videoView);
        return rootView;
    }

    public void updateTitle(String title) {
        tvTitle.setText(GenseeUtils.formatText(title, 10));
    }

    public void onVideoStart() {
        videoDefView.setVisibility(View.GONE);
    }

    public void onVideoOver() {
        // Renders the view's default frame and shows the placeholder again over it; onVideoStart
        // is what hides it.
        videoView.renderDefault();
        videoDefView.setVisibility(View.VISIBLE);
    }

    /**
     * 0 not started, 1 live, 2 paused, 3 ended.
     */
    public void receiveState(int state) {
        // Any other value leaves the previous state text in place.
        if (state == BaseWatchActivity.LIVE_STATUS_NOT_START) {
            tvState.setText(ResManager.getStringId("gs_cast_status_notstart"));
        } else if (state == BaseWatchActivity.LIVE_STATUS_ING) {
            tvState.setText(ResManager.getStringId("gs_cast_status_ing"));
        } else if (state == BaseWatchActivity.LIVE_STATUS_PAUSE) {
            tvState.setText(ResManager.getStringId("gs_cast_status_pause"));
        } else if (state == BaseWatchActivity.LIVE_STATUS_END) {
            tvState.setText(ResManager.getStringId("gs_cast_status_end"));
        }
    }

    /**
     * Keeps the video at the stream's width/height ratio across the full width.
     */
    public void adjustReceiverUI(Float ratio) {
        // A zero or negative ratio is ignored, which also keeps the division below from dividing
        // by zero. Example: a width of 1080 and a ratio of 1.78 give a height of 606.
        if (ratio <= 0) {
            return;
        }
        ViewGroup.LayoutParams p = videoView.getLayoutParams();
        p.height = (int) (rootView.getWidth() / ratio);
        videoView.setLayoutParams(p);
    }

    /**
     * The mic notices come from the engine's thread.
     */
    public void audioOpenUI() {
        showMic(true);
    }

    public void audioCloseUI() {
        showMic(false);
    }

    private void showMic(final boolean show) {
        // Posting to ivMic's queue moves the visibility change onto the UI thread.
        ivMic.post(new Runnable() {
            @Override
            public void run() {
                ivMic.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void onJoinSuccess() {
        // After joining, the placeholder shows until onVideoStart hides it.
        videoDefView.setVisibility(View.VISIBLE);
    }

    public void showRewardBtn(boolean show) {
        ivReward.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addTipDanma(String name, long total) {
        super.addTipDanma(name, total);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("gs_watch_reward_iv")) {
            // Shows the panel, then calls init on it on every tap, not only the first.
            rewardHolder.show(true);
            rewardHolder.init();
        }
    }

    @Override
    public void onDestroyView() {
        // danmakuView is released only if the lookup found it, and this happens before
        // super.onDestroyView.
        if (null != danmakuView) {
            danmakuView.release();
        }
        super.onDestroyView();
    }
}
