/*
 * Draws one line of text that scrolls leftward in fixed steps when it is wider than the view,
 * driven by a background Timer whose ticks are posted to the UI thread. initScrollTextView stores
 * the text and color, measures it and requests a redraw. The first onDraw after that sets the step
 * size and starts the timer, countTx shifts the x offset on each tick, and close or detaching
 * cancels the timer.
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

public class QaScrollTextView extends TextView {

	private float textLength = 0f;// 文本长度
	private float tx = 0f;
	private float ty = 0f;
	private Paint paint = getPaint();// 绘图样式
	private String text = "";
	private boolean bInit = false;
	private Timer timer;
	private final static int SCROLL_TIME = 6000;
	private final static int PER_SCROLL_TIME = 150;
	private int perMoveLenght = 0;
	private int haveScrollTime = 0;

	public QaScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 获取文字长度
	 * 
	 * @param windowMgr
	 * @param textContent
	 * @param color
	 */
	public void initScrollTextView(WindowManager windowMgr, String textContent,
			int color) {
		paint = getPaint();
		paint.setColor(color);
		text = textContent;
		bInit = true;

		// Cancelling here lets the next onDraw start a fresh timer without a second one still
		// running.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		perMoveLenght = 0;
		haveScrollTime = 0;

		textLength = paint.measureText(textContent);

		// Places the baseline one text size below the top padding.
		ty = getTextSize() + getPaddingTop();
		invalidate();
	}

	/**
	 * 文字移动
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Text that fits is drawn at x 0, and no timer is started.
		if (textLength <= getWidth()) {
			canvas.drawText(text, 0, ty, paint);
		} else {
			if (bInit) {
				tx = getWidth();
				bInit = false;
				// The text travels from the right edge until it is fully off the left, over 6000 /
				// 150 = 40 ticks; for 800 px of text in a 400 px view, 1200 / 40 = 30 px per tick,
				// and the integer division drops any remainder.
				int moveLength = (int) (textLength + getWidth());
				perMoveLenght = moveLength
						/ (SCROLL_TIME / PER_SCROLL_TIME);

				if (timer != null) {
					timer.cancel();
					timer = null;
				}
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
				}, PER_SCROLL_TIME, PER_SCROLL_TIME);
			}

			canvas.drawText(text, tx, ty, paint);
		}
		super.onDraw(canvas);
	}

	private void countTx() {
		haveScrollTime += PER_SCROLL_TIME;
		tx -= perMoveLenght;
		invalidate();

		// After 40 ticks the text restarts at the right edge.
		if (haveScrollTime >= SCROLL_TIME) {
			haveScrollTime = 0;
			tx = getWidth();
		}
	}

	/**
	 * Stops the timer thread; leaving the window calls it too.
	 */
	public void close() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		close();
		super.onDetachedFromWindow();
	}

}
