package com.gensee.media;

import android.graphics.Canvas;

/**
 * The surface ViSoftRender draws on.
 */
public interface ISurfaceHolder {

    /** null when there is no surface to draw on */
    Canvas lockCanvas();

    /**
     * Call once for each non-null canvas from lockCanvas to post the drawn frame.
     */
    void unlockCanvasAndPost(Canvas canvas);
}
