package com.gensee.videoparam;

/**
 * Receives the H.264 output of the hardware encoder of the local camera.
 */
public interface OnVideoHardEncodeDataCallback {

    /**
     * isKeyFrame marks the frames a decoder can start decoding from.
     */
    void onVideoHardEncodeData(byte[] data, int width, int height, int rotate, boolean isKeyFrame);
}
