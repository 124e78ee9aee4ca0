package com.gensee.view.beauty;

/**
 * The preview view (GSTextureView or GSGlSurfaceView) a beauty capture draws on.
 */
public interface IGSLocalVideoViewImp {
}
