package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video view the recorded-session player draws on: a SurfaceView fed through IVideoIndication
 * and drawn by the software renderer, as GSVideoViewExs.
 */
public class GSVideoView extends GSVideoViewExs {

    /**
     * Only the (Context, AttributeSet) constructor is declared, so both must be supplied.
     */
    public GSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
