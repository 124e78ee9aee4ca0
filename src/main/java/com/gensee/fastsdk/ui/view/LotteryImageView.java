/*
 * Animates a bitmap sliding left to right across the view. Each draw moves it 36 px, centres it
 * vertically and schedules another redraw 50 ms later. Once its left edge reaches the view's
 * width, it wraps back to just off the left edge.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.fastsdk.util.ResManager;

public class LotteryImageView extends View {

    private static final int ITEM_LENGHT = 36;
    private Bitmap mBitmap;

    public LotteryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LotteryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LotteryImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mBitmap = BitmapFactory.decodeResource(getResources(), ResManager.getDrawableId("lottery_progress_item"));
        // Starts one step left of fully hidden, so the first draw adds 36 and puts the bitmap's
        // right edge at x = 0; with a 100 px bitmap, nLeft goes from -136 to -100.
        nLeft = -mBitmap.getWidth() - ITEM_LENGHT;
    }

    int nLeft = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        if (nLeft >= getWidth()) {
            nLeft = -mBitmap.getWidth() - ITEM_LENGHT;
        }
        nLeft += ITEM_LENGHT;
        int nTop = (getHeight() - mBitmap.getHeight()) / 2;
        int nBottom = nTop + mBitmap.getHeight();
        int nRight = nLeft + mBitmap.getWidth();
        Rect rect = new Rect(nLeft, nTop, nRight, nBottom);
        canvas.drawBitmap(mBitmap, null, rect, null);
        // Every draw posts the next invalidate, which keeps the animation looping for as long as
        // the view keeps being drawn.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 50);
    }
}
