/*
 * Runs a single 10-second timeout. startNoAvTimer schedules a task on a named Timer thread that
 * sets bNoAvTimerStop and calls the listener, and releaseNoAvTimer cancels that task.
 * bNeedNoAvTimer marks the timer as armed, so further starts are ignored until a release, even
 * after the timeout has fired.
 */
package com.gensee.fastsdk.util;

import com.gensee.utils.GenseeLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 10s超时timer，超时后通知监听者
 * 
 */
public class NoAvTimer {
	private final static String TAG = "NoAvTimer";
	private Timer timer = null;
	/**
	 * Volatile because both the Timer thread and the callers read and write these flags.
	 */
	private volatile boolean bNeedNoAvTimer = false;
	private volatile boolean bNoAvTimerStop = false;
	private OnNoAvTimerListener onNoAvTimerListener;

	public interface OnNoAvTimerListener {
		public void onNoAvTimerTimeout();
	}

	public void setOnNoAvTimerListener(OnNoAvTimerListener onNoAvTimerListener) {
		this.onNoAvTimerListener = onNoAvTimerListener;
	}

	public boolean isbNeedNoAvTimer() {
		return bNeedNoAvTimer;
	}

	public boolean isbNoAvTimerStop() {
		return bNoAvTimerStop;
	}

	public void startNoAvTimer() {
		GenseeLog.d(TAG, "startNoAvTimer bNeedNoAvTimer = " + bNeedNoAvTimer);
		if (!bNeedNoAvTimer) {
			GenseeLog.d(TAG, "startNoAvTimer bNeedNoAvTimer1 = "
					+ bNeedNoAvTimer);
			releaseNoAvTimer();
			bNoAvTimerStop = false;
			timer = new Timer("NoAvTimer");
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					GenseeLog.d(TAG, "startNoAvTimer timeout");
					bNoAvTimerStop = true;
					if (onNoAvTimerListener != null) {
						// The listener runs on the Timer thread, not on the thread that started
						// the timer.
						onNoAvTimerListener.onNoAvTimerTimeout();
					}
				}
			}, 10000);
			bNeedNoAvTimer = true;
		}
	}

	public void releaseNoAvTimer() {
		GenseeLog.d(TAG, "releaseNoAvTimer bNeedNoAvTimer = " + bNeedNoAvTimer);
		if (bNeedNoAvTimer) {
			GenseeLog.d(TAG, "releaseNoAvTimer bNeedNoAvTimer1 = "
					+ bNeedNoAvTimer);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// After a release the timer reads as stopped, the same as after a timeout.
			bNoAvTimerStop = true;
			bNeedNoAvTimer = false;
		}
	}
}
