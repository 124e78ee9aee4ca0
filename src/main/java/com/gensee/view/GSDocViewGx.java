/*
 * Draws the page bitmap through one Matrix that maps bitmap pixels to view pixels. Every refit (a
 * new page, a fit-mode change or a size change) resets the matrix to a plain scale, centred in
 * FIT_VIEW, and clears dragScale. Scrolls and pinches then add translations and scales on top and
 * set dragScale. showPage decodes on the caller's thread and posts the page swap, so page and
 * matrix change on the UI thread, where gestures and drawing also run.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.gensee.doc.OnDocViewEventListener;
import com.gensee.pdu.IGSDocView;
import com.gensee.pdu.PduPage;

/**
 * Shows the current document page, fitted to the view width (aligned top), to the view height
 * (aligned left) or whole inside the view; pinch scales and drag moves the page. Taps go to the
 * OnDocViewEventListener.
 */
public class GSDocViewGx extends View implements IGSDocView {
    private static final int FIT_WIDTH_TOP = 0;
    private static final int FIT_HEIGHT_LEFT = 1;
    private static final int FIT_VIEW = 2;

    private OnDocViewEventListener onDocViewEventListener;
    private Bitmap page;
    private final Matrix matrix = new Matrix();
    /**
     * Whole-page fit applies until one of the show* methods picks another mode.
     */
    private int fitMode = FIT_VIEW;
    private boolean dragScale;
    private boolean paused;
    private int limitTextureCount;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the detector receiving the gesture; otherwise
                // scrolls and taps after the down would never be reported.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only after the double-tap timeout, so a double tap
                // reports onDoubleClicked alone.
                return onDocViewEventListener != null && onDocViewEventListener.onSingleClicked(GSDocViewGx.this);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onDocViewEventListener != null && onDocViewEventListener.onDoubleClicked(GSDocViewGx.this);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (page == null) {
                    return false;
                }
                // distance is the previous position minus the current one, so negating it moves
                // the page with the finger. For example, a finger moving 10 px right gives
                // distanceX = -10 and a +10 translation.
                matrix.postTranslate(-distanceX, -distanceY);
                dragScale = true;
                invalidate();
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (page == null) {
                    return false;
                }
                // Scales around the pinch focus, so the point under the fingers stays in place.
                // The scale is not bounded here.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                dragScale = true;
                invalidate();
                return true;
            }
        });
    }

    public void setOnDocViewClickedListener(OnDocViewEventListener listener) {
        this.onDocViewEventListener = listener;
    }

    public void setLimitTextureCount(int count) {
        this.limitTextureCount = count;
    }

    /**
     * Shows a page; data is the page image as the server sends it (onDocPageReady).
     */
    public void showPage(PduPage pduPage, byte[] data) {
        // Decoded on the calling thread. Data that cannot be decoded gives a null bitmap, which
        // clears the page.
        final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        // Posted so the page swap and refit happen on the UI thread. If the view is not laid out
        // yet, onSizeChanged refits later.
        post(new Runnable() {
            @Override
            public void run() {
                page = bitmap;
                applyFit();
            }
        });
    }

    @Override
    public boolean isDragScale() {
        return dragScale;
    }

    @Override
    public void showAdaptViewWidthAlignTop() {
        fitMode = FIT_WIDTH_TOP;
        applyFit();
    }

    @Override
    public void showAdaptViewHeightAlignLeft() {
        fitMode = FIT_HEIGHT_LEFT;
        applyFit();
    }

    public void showAdaptView() {
        fitMode = FIT_VIEW;
        applyFit();
    }

    public void onPause() {
        paused = true;
    }

    public void closeDoc() {
        // Keeps fitMode and the matrix; the next showPage refits.
        page = null;
        dragScale = false;
        invalidate();
    }

    public void destroy() {
        page = null;
        onDocViewEventListener = null;
    }

    /**
     * Example: a 1080x1920 view and a 2000x1000 page give sw = 0.54 and sh = 1.92. FIT_VIEW uses
     * 0.54, making the page 1080x540, and shifts it down by (1920 - 540) / 2 = 690. The two other
     * modes scale only, so the page sits at the top-left and may overflow the other axis.
     */
    private void applyFit() {
        dragScale = false;
        matrix.reset();
        // Before layout the width is 0, so the matrix stays identity until onSizeChanged refits.
        if (page != null && getWidth() > 0 && getHeight() > 0) {
            float sw = (float) getWidth() / page.getWidth();
            float sh = (float) getHeight() / page.getHeight();
            if (fitMode == FIT_WIDTH_TOP) {
                matrix.setScale(sw, sw);
            } else if (fitMode == FIT_HEIGHT_LEFT) {
                matrix.setScale(sh, sh);
            } else {
                float s = Math.min(sw, sh);
                matrix.setScale(s, s);
                matrix.postTranslate((getWidth() - page.getWidth() * s) / 2, (getHeight() - page.getHeight() * s) / 2);
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyFit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; its result is ignored so the gesture detector
        // still receives the same events.
        scaleGestureDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While paused, the page is not drawn.
        if (page != null && !paused) {
            canvas.drawBitmap(page, matrix, null);
        }
    }
}
