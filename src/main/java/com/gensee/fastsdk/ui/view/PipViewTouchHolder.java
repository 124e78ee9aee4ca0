/*
 * A touch holder for a picture-in-picture view that lets it be dragged when the listener's
 * isMove() returns true. On each move it adds the change in raw touch position to a stored
 * left/top and clamps it inside the parent root view. It then reports the new position to the
 * listener. Every event is still passed to the base holder's onTouch.
 */
package com.gensee.fastsdk.ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.ui.holder.video.VideoViewTouchHolder;

public class PipViewTouchHolder extends VideoViewTouchHolder {
    /**
     * -1 until initPosition; each drag accumulates on these values.
     */
    private int portraitLeft = -1;
    private int portraitTop = -1;
    /*===上次触碰的点的坐标===*/
    private int lastLeft = 0;
    private int lastTop = 0;
    public void initPosition(int left, int top) {
        portraitLeft = left;
        portraitTop = top;
    }
    public PipViewTouchHolder(View convertView, Object holder) {
        super(convertView, holder);
    }
    public interface  OnPipFullScreenSmallListener {
        /**
         * Gates dragging; with no listener set, dragging never happens.
         */
        boolean isMove();
        void onFullScreenSmallMoveTo(int l, int t);
    }
    private OnPipFullScreenSmallListener onPipFullScreenSmallListener;
    public void setOnPipFullScreenSmallListener(OnPipFullScreenSmallListener onPipFullScreenSmallListener) {
        this.onPipFullScreenSmallListener = onPipFullScreenSmallListener;
    }

    private RelativeLayout parentRootView;
    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        // The value passed in must be a RelativeLayout; its right and bottom edges bound the drag.
        parentRootView = (RelativeLayout) value;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isMove = false;
        if (onPipFullScreenSmallListener != null) {
            isMove = onPipFullScreenSmallListener.isMove();
        }

        if (isMove) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates do not shift as the view moves, so each delta reflects only
                    // finger motion.
                    lastLeft = (int) event.getRawX();
                    lastTop = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:

                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    int offsetLeft = x - lastLeft;
                    int offsetTop = y - lastTop;
                    portraitLeft += offsetLeft;
                    if (portraitLeft < 0) {
                        portraitLeft = 0;
                    }
                    // Example: parent right 1080 and view width 300 with left at 900 clamps left
                    // to 780.
                    if (portraitLeft + rootView.getWidth() > parentRootView.getRight()) {
                        portraitLeft = parentRootView.getRight() - rootView.getWidth();
                    }
                    portraitTop += offsetTop;
                    if (portraitTop < 0) {
                        portraitTop = 0;
                    }
                    if (portraitTop + rootView.getHeight() > parentRootView.getBottom()) {
                        portraitTop = parentRootView.getBottom() - rootView.getHeight();
                    }
                    lastLeft = x;
                    lastTop = y;
                    // The listener is non-null here, because isMove can only be true when it is
                    // set.
                    onPipFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
                    break;
            }
        }
        // Called whether or not a drag happened, so the base handling always runs.
        return super.onTouch(v, event);
    }
}
