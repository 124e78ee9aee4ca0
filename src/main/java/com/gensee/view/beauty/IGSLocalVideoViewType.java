package com.gensee.view.beauty;

/**
 * The kind of view the local preview is drawn on.
 */
public enum IGSLocalVideoViewType {
    /**
     * The capture sends the preview into this view's SurfaceTexture.
     */
    TYPE_TEXTUREVIEW,
    /**
     * The GL view draws the preview itself.
     */
    TYPE_GLSURFACEVIEW
}
