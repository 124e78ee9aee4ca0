/*
 * Feeds every touch on the video view to a GestureDetector built in initComp and reports confirmed
 * single taps and double taps to the registered listener. The listener's isTouch answer alone
 * decides whether onTouch consumes the event. onTouch relies on initComp having run first, because
 * the detector is created there.
 */
package com.gensee.fastsdk.ui.holder.video;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.fastsdk.ui.holder.BaseHolder;

/**
 * Turns touches on the video area into single and double clicks; the touch is consumed only
 * while the listener says so.
 */
public class VideoViewTouchHolder extends BaseHolder implements View.OnTouchListener {

    public interface OnVideoViewTouchListener {
        boolean isTouch();

        void onVideoViewSingleClick();

        void onVideoViewDoubleClick();
    }

    private GestureDetector gestureDetector;
    private OnVideoViewTouchListener onVideoViewTouchListener;

    public VideoViewTouchHolder(View rootView, Object value) {
        super(rootView, value);
    }

    public void setOnVideoViewTouchListener(OnVideoViewTouchListener l) {
        onVideoViewTouchListener = l;
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onVideoViewTouchListener != null) {
                    onVideoViewTouchListener.onVideoViewSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onVideoViewTouchListener != null) {
                    onVideoViewTouchListener.onVideoViewDoubleClick();
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // With no listener, or with isTouch false, this returns false so the view's own touch
        // handling still runs; the detector has already seen the event either way.
        return onVideoViewTouchListener != null && onVideoViewTouchListener.isTouch();
    }
}
