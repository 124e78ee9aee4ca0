package com.gensee.media;

/**
 * How ViSoftRender fits a video frame into the surface.
 */
public enum RenderMode {
    /** keep the aspect ratio, whole frame shown, bars on the free sides */
    RENDER_MODE_FIT,
    /** keep the aspect ratio, fill the surface, the overflow is cut */
    RENDER_MODE_FILL,
    /** stretch the frame to the surface */
    RENDER_MODE_STRETCH
}
