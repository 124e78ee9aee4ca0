package com.gensee.media;

/**
 * Sink of decoded video: takes YUV 4:2:0 planar frames (w*h*3/2 bytes) to show.
 */
public interface IVideoIndication {

    /**
     * Frame holds width*height*3/2 bytes: 320x240 gives 115200.
     */
    void onReceiveFrame(byte[] data, int width, int height);

    void onReceiveFrame(VideoData data);

    void renderDefault();
}
