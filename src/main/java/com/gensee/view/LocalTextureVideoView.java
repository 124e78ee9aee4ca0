package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gensee.view.beauty.GSLocalVideoView;

/**
 * The watcher's local camera preview (mic and camera invitations): the publisher's
 * GSLocalVideoView under the name the watch side uses.
 */
public class LocalTextureVideoView extends GSLocalVideoView {

    /**
     * Only the two-argument constructor is declared; all behaviour comes from GSLocalVideoView.
     */
    public LocalTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
