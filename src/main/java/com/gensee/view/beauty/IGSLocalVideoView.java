package com.gensee.view.beauty;

import com.gensee.view.ILocalVideoView;

/**
 * Local camera preview with beauty filters and a logo on the sent video.
 */
public interface IGSLocalVideoView extends ILocalVideoView {

    /**
     * Chooses between a TextureView and a GL preview.
     */
    void setGSLocalVideoViewType(IGSLocalVideoViewType type);

    void forceKeyFrame();
}
