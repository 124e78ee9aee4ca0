/*
 * A mutable carrier of a frame's bytes with its size, length, start offset and flag. Only userId
 * is fixed after construction, and toString prints every field except the byte array.
 */
package com.gensee.media;

/**
 * One encoded or raw video frame of a user.
 */
public class VideoData {
    public byte[] data;
    public int width;
    public int height;
    public int length;
    /**
     * Start of the frame inside data; ViSoftRender reads the planes from this index.
     */
    public int offset;
    public int flag;
    private long userId;

    public VideoData(byte[] data, int width, int height, long userId, int length, int offset, int flag) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.userId = userId;
        this.length = length;
        this.offset = offset;
        this.flag = flag;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "VideoData{userId=" + userId + ", width=" + width + ", height=" + height
                + ", length=" + length + ", offset=" + offset + ", flag=" + flag + "}";
    }
}
