package com.gensee.media;

/**
 * Called on the ViDecoder thread, once per output frame.
 */
public interface OnVideoDecodeListener {

    /** yuv is null when the frame was rendered to the decoder's Surface. */
    void onDecodeData(byte[] yuv, int width, int height);
}
