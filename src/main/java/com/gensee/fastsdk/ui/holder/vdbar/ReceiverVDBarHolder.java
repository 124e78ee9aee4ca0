/*
 * Each group is shown by continueShowBtn and hidden through a delayed runnable. Before each post,
 * the runnable is removed from the holder's queue, so a new request restarts the countdown instead
 * of adding a second one. nLoc, set by showVideoFloatBtn, decides whether the right group or the
 * bottom group appears. The bottom group also has its own timer, which hides it without touching
 * the title bar. Button clicks and the hand holder's selection are passed on to OnVdBarListener.
 * That listener must be set before any click or show/hide, since it is called without a null
 * check.
 */
package com.gensee.fastsdk.ui.holder.vdbar;

import android.view.View;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.HandHolder;
import com.gensee.fastsdk.ui.holder.IVDClickListener;
import com.gensee.fastsdk.util.ResManager;

/**
 * Float buttons over the video or the doc: the bottom group holds the full-screen button (normal
 * screen), the right group holds hand, chat and reward (full screen). Shown buttons hide
 * themselves after a delay; every show/hide of the float buttons is reported through
 * OnVdBarListener.onShowFloatTitle so the title bar follows.
 */
public class ReceiverVDBarHolder extends BaseHolder implements HandHolder.OnHandHolderListener {

    /**
     * The delay passed to postDelayed for both auto-hide runnables.
     */
    private static final int DISMISS_DELAY = 5000;

    /**
     * Time of the last handled double click, shared with the holder that owns this bar.
     */
    public long nLastTime;

    private View lyFloatRight;
    private View lyFloatBottom;
    private View ivFullScreen;
    private View ivChat;
    private View ivReward;
    private View defView;
    private View audioDefView;
    private HandHolder handHolder;

    /**
     * The starting location uses the bottom group, until showVideoFloatBtn says otherwise.
     */
    private int nLoc = IVDClickListener.LOC_NOR_TOP;
    private IVDClickListener listener;
    private OnVdBarListener onVdBarListener;

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismisssFloatBtns();
        }
    };

    /**
     * Hides only the bottom group, and the title bar is left as it is, unlike dismissRunnable.
     */
    private Runnable dismissBottomRunnable = new Runnable() {
        @Override
        public void run() {
            lyFloatBottom.setVisibility(View.GONE);
        }
    };

    public ReceiverVDBarHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        lyFloatRight = findViewById(ResManager.getId("gs_float_right_ly"));
        lyFloatBottom = findViewById(ResManager.getId("gs_float_bottom_ly"));
        ivFullScreen = findViewById(ResManager.getId("gs_iv_full_screen"));
        ivChat = findViewById(ResManager.getId("gs_iv_float_chat"));
        ivReward = findViewById(ResManager.getId("gs_iv_float_reward"));
        defView = findViewById(ResManager.getId("gs_vd_def_view"));
        audioDefView = findViewById(ResManager.getId("gs_vd_audio_def"));
        ivFullScreen.setOnClickListener(this);
        ivChat.setOnClickListener(this);
        ivReward.setOnClickListener(this);
        // The hand button's views live under the same root; its selection comes back through
        // onImageHandSelect.
        handHolder = new HandHolder(rootView, this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivFullScreen) {
            onVdBarListener.onSwitchToFullScreen();
        } else if (v == ivChat) {
            onVdBarListener.onShowInputDialog();
        } else if (v == ivReward) {
            onVdBarListener.onRewardClick();
        }
    }

    @Override
    public void onImageHandSelect() {
        onVdBarListener.onHandClick();
    }

    public void setOnVdBarListener(OnVdBarListener l) {
        onVdBarListener = l;
    }

    public IVDClickListener getListener() {
        return listener;
    }

    public void setVDListener(IVDClickListener l) {
        listener = l;
    }

    public void selectImgFullScreen(boolean select) {
        ivFullScreen.setSelected(select);
    }

    public void showImageFullScreen(boolean show) {
        ivFullScreen.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * loc: IVDClickListener.LOC_NOR_TOP / LOC_NOR_BOTTOM use the bottom group, LOC_FULL the right
     * group.
     */
    public void showVideoFloatBtn(int loc) {
        // Only the group for the other location is hidden here; the group for this location
        // appears on the next continueShowBtn.
        nLoc = loc;
        selectImgFullScreen(loc == IVDClickListener.LOC_FULL);
        if (loc == IVDClickListener.LOC_FULL) {
            setFloatBottomBtnsVisible(false);
        } else {
            setFloatRightBtnsVisible(false);
        }
    }

    public void setFloatBottomBtnsVisible(boolean show) {
        lyFloatBottom.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setFloatRightBtnsVisible(boolean show) {
        lyFloatRight.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showFloatBtns() {
        continueShowBtn();
        delayDismissFloatBtns();
    }

    public void continueShowBtn() {
        // A pending hide is cancelled, so the buttons stay until delayDismissFloatBtns is called
        // again.
        removeCallbacks(dismissRunnable);
        if (nLoc == IVDClickListener.LOC_FULL) {
            setFloatRightBtnsVisible(true);
        } else {
            setFloatBottomBtnsVisible(true);
        }
        showFloatTitle(View.VISIBLE);
    }

    public void delayDismissFloatBtns() {
        // Removing before posting restarts the countdown: calls at 0 and 3000 hide once, 5000
        // after the second call, not at 5000 and again at 8000.
        removeCallbacks(dismissRunnable);
        postDelayed(dismissRunnable, DISMISS_DELAY);
    }

    public void continueShowBottomBtns() {
        removeCallbacks(dismissBottomRunnable);
        setFloatBottomBtnsVisible(true);
    }

    public void delayDismissFloatBottomBtns() {
        removeCallbacks(dismissBottomRunnable);
        postDelayed(dismissBottomRunnable, DISMISS_DELAY);
    }

    public void dismisssFloatBtns() {
        // A pending hide is cancelled, so it cannot hide the title bar again after a later show.
        removeCallbacks(dismissRunnable);
        setFloatRightBtnsVisible(false);
        setFloatBottomBtnsVisible(false);
        showFloatTitle(View.GONE);
    }

    /**
     * Hides this bar's buttons without touching the title bar (the other content owns it).
     */
    public void dismissOwnBtn() {
        removeRunnable();
        setFloatRightBtnsVisible(false);
        setFloatBottomBtnsVisible(false);
    }

    public void removeRunnable() {
        removeCallbacks(dismissRunnable);
        removeCallbacks(dismissBottomRunnable);
    }

    public void setImageHandVisible(boolean visible) {
        handHolder.setImageHandVisible(visible);
    }

    public void updateHand(String time, boolean handUp) {
        handHolder.updateHand(time, handUp);
    }

    public void showRewardBtn(boolean show) {
        ivReward.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showDefView(boolean show) {
        defView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showAudioDefView(boolean show) {
        audioDefView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showFloatTitle(int visibility) {
        // Every show or hide of the float buttons goes through here, so the title bar matches
        // them.
        onVdBarListener.onShowFloatTitle(visibility);
    }

    public interface OnVdBarListener {
        void onHandClick();

        void onRewardClick();

        void onShowFloatTitle(int visibility);

        void onShowInputDialog();

        void onSwitchToFullScreen();
    }
}
