/*
 * Shows a roll-call card with a countdown and reports the viewer's answer to PlayerLive. The
 * constructor registers the holder as PlayerLive's roll-call listener, and onRollcall hands the
 * timeout to rollCall through post. rollCall shows the card and starts a java.util.Timer whose
 * task posts a decrement and redraw once per second. rollCallTimeOut redraws the mm : ss text,
 * pulses it in the last ten seconds and, at zero, calls rollCallClose to send a negative ack and
 * switch to the finished view. Tapping the roll button sends a positive ack instead and hides the
 * card.
 */
package com.gensee.fastsdk.ui.holder;

import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.ResManager;

import java.util.Timer;
import java.util.TimerTask;

public class RollcallHolder extends BaseHolder implements PlayerLive.OnRollcallListener {
    private static final float SCALE = 1.2f;   //倒计时文字放大比例

    private TextView tvRollcallTitle;
    private ImageView ivRollcallClose;
    private TextView tvRollcallGoingTime;
    private Button btnRollcallGoingtime;
    private RelativeLayout rlRollcallFinish;
    private RelativeLayout rlRollcallGoing;
    /**
     * At most one countdown timer exists at a time; rollCall, roll and rollCallClose each cancel
     * it and set it to null.
     */
    private Timer rollcallTimer;
    private TimerTask rollcallTask;
    /**
     * Seconds left, changed only in code run through post, so it moves in step with the text it
     * drives.
     */
    private int nTotalTime;

    public RollcallHolder(View root, Object tag) {
        super(root, tag);
        PlayerLive.getIns().setOnRollcallListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResManager.getId("rollcall_close_iv")) {
            close();
        } else if (view.getId() == ResManager.getId("rollcall_poging_roll_btn")) {
            roll();
        }
    }

    private void roll() {
        // Answers yes, then stops the countdown so a later tick cannot reach zero and send a no.
        PlayerLive.getIns().roomRollcallAck(true);
        if (rollcallTimer != null) {
            rollcallTimer.cancel();
            rollcallTimer = null;
        }
        close();
    }

    private void close() {
        // The close button only hides the card; it neither stops the timer nor sends an ack.
        if (rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Object tag) {

    }

    @Override
    protected void initComp(Object tag) {
        tvRollcallTitle = (TextView) findViewById(ResManager.getId("rollcall_title_tv"));
        ivRollcallClose = (ImageView) findViewById(ResManager.getId("rollcall_close_iv"));
        ivRollcallClose.setOnClickListener(this);

        rlRollcallGoing = (RelativeLayout) findViewById(ResManager.getId("rollcall_going_rl"));
        tvRollcallGoingTime = (TextView) findViewById(ResManager.getId("rollcall_goint_time_tv"));
        btnRollcallGoingtime = (Button) findViewById(ResManager.getId("rollcall_poging_roll_btn"));
        btnRollcallGoingtime.setOnClickListener(this);

        rlRollcallFinish = (RelativeLayout) findViewById(ResManager.getId("rollcall_finish_ly"));
    }

    private void rollCallTimeOut() {
        // At 10 seconds or fewer, each redraw plays a pulse centred on the text, combining a scale
        // from 1 to SCALE over 100 ms with one back over 900 ms, and the text is drawn bold while
        // it runs.
        if (nTotalTime <= 10) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //设置成粗体
                    Paint paint = tvRollcallGoingTime.getPaint();
                    paint.setFakeBoldText(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Paint paint = tvRollcallGoingTime.getPaint();
                    paint.setFakeBoldText(false);
                }
            });

            ScaleAnimation max = new ScaleAnimation(1, SCALE, 1, SCALE, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            max.setInterpolator(new AccelerateInterpolator());
            max.setDuration(100);
            ScaleAnimation min = new ScaleAnimation(SCALE, 1, SCALE, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            min.setInterpolator(new DecelerateInterpolator());
            animationSet.addAnimation(max);
            animationSet.addAnimation(min);
            min.setDuration(900);
            tvRollcallGoingTime.startAnimation(animationSet);
        }
        // The text is redrawn after the pulse starts; once the count reaches 0 the pulse is
        // cleared and the roll call ends with a no.
        tvRollcallGoingTime.setText(getTimerStr());
        if (nTotalTime <= 0) {
            tvRollcallGoingTime.clearAnimation();
            rollCallClose();
        }
    }

    private void rollCallClose() {
        // Cancelling first stops further ticks; the negative ack then records no answer, and the
        // card switches to the finished view while staying visible.
        if (rollcallTimer != null) {
            rollcallTimer.cancel();
            rollcallTimer = null;
        }
        PlayerLive.getIns().roomRollcallAck(false);
        tvRollcallTitle.setText(getString(ResManager.getStringId("rollcall_finish")));
        rlRollcallFinish.setVisibility(View.VISIBLE);
        rlRollcallGoing.setVisibility(View.GONE);
    }

    /**
     * A new roll call cancels any running countdown before starting, so two timers never decrement
     * nTotalTime together. The first display happens right away, then, unless a timeout of 0 or
     * less has already ended the roll call, ticks follow every 1000 ms.
     */
    private void rollCall(int timeout) {
        if (rollcallTimer != null) {
            rollcallTimer.cancel();
            rollcallTimer = null;
        }

        tvRollcallTitle.setText(getString(ResManager.getStringId("rollcall_going")));
        rootView.setVisibility(View.VISIBLE);
        rlRollcallFinish.setVisibility(View.GONE);
        rlRollcallGoing.setVisibility(View.VISIBLE);
        this.nTotalTime = timeout;
        tvRollcallGoingTime.clearAnimation();
        rollCallTimeOut();
        if (nTotalTime <= 0) {
            return;
        }
        rollcallTimer = new Timer();
        rollcallTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread, so the decrement and redraw are
                // handed to post rather than done here.
                post(new Runnable() {
                    @Override
                    public void run() {
                        nTotalTime--;
                        rollCallTimeOut();
                    }
                });
            }
        };
        // The first tick comes after one second and then every second, so 30 shows 00 : 30 at once
        // and 00 : 29 one second later.
        rollcallTimer.schedule(rollcallTask, 1000, 1000);
    }

    /**
     * Splits the seconds into minutes and seconds, each padded to two digits: 75 gives m 1, s 15
     * and 01 : 15.
     */
    private String getTimerStr() {
        String sValue = "";
        int m = nTotalTime / 60;
        int s = nTotalTime % 60;
        if (m < 10) {
            sValue += "0";
        }
        sValue += m;
        sValue += " : ";
        if (s < 10) {
            sValue += "0";
        }
        sValue += s;
        return sValue;
    }

    @Override
    public void onRollcall(final int timeout) {
        // The listener call goes through post, the same route the ticks take, so rollCall never
        // runs inside the callback itself.
        post(new Runnable() {
            @Override
            public void run() {
                rollCall(timeout);
            }
        });
    }
}
