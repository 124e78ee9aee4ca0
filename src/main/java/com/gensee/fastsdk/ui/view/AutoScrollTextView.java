/*
 * A TextView that draws its own text and slides it left by a fixed step on each timer tick, after
 * a 2 s delay from initScrollTextView. Timer ticks run off the UI thread, so each one posts
 * countTx to the view, and the position changes and redraws happen on the UI thread. The step size
 * is worked out in the first onDraw after init. When the text has fully left the left edge, it
 * restarts once from x 0. After the second pass it stops the timer and notifies the listener.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollTextView extends TextView {

	/**
	 * 文字长度
	 */
	private float textLength = 0f;

	/**
	 * 文字的横坐标
	 */
	private float tx = 0f;
	/**
	 * 文字的纵坐标
	 */
	private float ty = 0f;
	/**
	 * 画笔对象
	 */
	private Paint paint = getPaint();
	/**
	 * Drawn by onDraw at (tx, ty); empty until initScrollTextView runs.
	 */
	private String text = "";
	/**
	 * Set by initScrollTextView and cleared by the next onDraw, so the step distance is recomputed
	 * once per init.
	 */
	private boolean bInit = false;

	private Timer timer;
	/**
	 * 文字滚动一次的时间（毫秒）
	 */
	private static final int SCROLL_TIME = 6000;

	/**
	 * 多少毫秒滚动一次
	 */
	private static final int PER_SCROLL_TIME = 25;

	/**
	 * 平均距离
	 */
	private float perMoveLenght = 0f;
	/*===记录已经滚动过的时间===*/
	private int haveScrollTime = 0;
	/**
	 * Completed passes; the second one ends scrolling.
	 */
	private int nScrollCount = 0;

	private int nTimerCount = 0;
	private int nWidth = 0;

	public interface OnAutoScrollTextViewListener {
		void scrollClose();
	}
	private OnAutoScrollTextViewListener onAutoScrollTextViewListener;
	public void setOnAutoScrollTextViewListener(OnAutoScrollTextViewListener onAutoScrollTextViewListener) {
		this.onAutoScrollTextViewListener = onAutoScrollTextViewListener;
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An empty string returns at once and leaves any running timer and old text in place.
	 * Otherwise every counter is reset, and any old timer is cancelled before a new one starts, so
	 * only one timer moves tx. ty puts the baseline one text size below the top padding.
	 */
	public void initScrollTextView(WindowManager wm, String textStr, int color) {
		if ("".equals(textStr))
			return;
		paint = this.getPaint();
		paint.setColor(color);
		text = textStr;
		bInit = true;
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		perMoveLenght = 0f;
		haveScrollTime = 0;
		nScrollCount = 0;
		// Used by countTx to detect when the text's right end reaches x 0.
		textLength = paint.measureText(textStr);
		ty = getTextSize() + getPaddingTop();
		nTimerCount = 0;
		nWidth = 0;
		tx = 0f;
		startTimer();
		this.invalidate();
	}

	/**
	 * The first tick comes 2000 ms after scheduling, then one every 25 ms. Callers cancel any
	 * previous timer before calling this.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						countTx();
					}
				});
			}
		}, 2000, PER_SCROLL_TIME);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bInit) {
			nWidth = this.getWidth();
			bInit = false;

			// Example: if "000000" measures 60 px, the step is 60 / 1000 * 25 = 1.5 px per tick.
			perMoveLenght = paint.measureText("000000") / 1000f
					* PER_SCROLL_TIME;

		}
		// Drawn before super.onDraw, so the TextView's own rendering comes after this.
		canvas.drawText(text, tx, ty, paint);

		super.onDraw(canvas);
	}

	/**
	 * Example: with textLength 300 and step 1.5, tx reaches -300 after 200 ticks and the pass
	 * ends.
	 */
	private void countTx() {
		tx = tx - perMoveLenght;
		nTimerCount++;
		invalidate();
		// 文字完全移出左侧后，重新滚动一次，第二次结束时关闭
		if (tx + textLength <= 0) {
			nScrollCount++;
			if (nScrollCount >= 2) {
				close();
			} else {
				haveScrollTime = 0;
				nTimerCount = 0;
				tx = 0;
				invalidate();
				// Replacing the timer means the second pass also waits 2 s before moving.
				_close();
				startTimer();
			}
		}
	}

	/**
	 * Safe to call repeatedly; it never notifies the listener.
	 */
	private void _close() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The only path that calls scrollClose.
	 */
	private void close() {
		_close();
		if (onAutoScrollTextViewListener != null) {
			onAutoScrollTextViewListener.scrollClose();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops further posts once the view leaves the window; the listener is not told.
		_close();
		super.onDetachedFromWindow();
	}

}
