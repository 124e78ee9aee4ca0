package com.gensee.fastsdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.gensee.fastsdk.ui.holder.chat.SimpleChatHolder;
import com.gensee.fastsdk.ui.view.RewardDanmaku;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Base of the fragments that hold a screen's UI; the activity forwards room events to the hooks.
 */
public abstract class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    protected View rootView;
    protected SimpleChatHolder mChatHolder;
    protected IDanmakuView danmakuView;
    protected RewardDanmaku danmaku;

    protected void onRoomJoinSuccess() {

    }

    protected void onRoomReconnect() {

    }

    /**
     * Shows "name tipped" as a reward danmaku, its level from the total; may be called off the UI
     * thread.
     */
    protected void addTipDanma(final String name, final long total) {
        // Read once, so the check and the runnable use the same activity. A detached fragment gets
        // null here and nothing is shown.
        final Activity activity = getActivity();
        if (null == danmaku || null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The name is cut by formatText at 12, the same limit as the other broadcast
                // names.
                danmaku.addRewardDanmaku(RewardDanmaku.getLevelByTotalReword(total),
                        GenseeUtils.formatText(name, 12)
                                + activity.getString(ResManager.getStringId("gs_tip_tiped")));
            }
        });
    }
}
