/*
 * Holds the most recent shared frame: size, pixel bytes and x. update overwrites all four in
 * place, so a single instance can be reused frame after frame; the byte array is kept by
 * reference.
 */
package com.gensee.as;

/**
 * 最近一帧共享数据
 */
public class AsDataInfo {
    private int width;
    private int height;
    private byte[] data;
    private int x;

    public AsDataInfo(int width, int height, byte[] data, int x) {
        update(width, height, data, x);
    }

    public void update(int width, int height, byte[] data, int x) {
        this.width = width;
        this.height = height;
        this.data = data;
        this.x = x;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getData() {
        return data;
    }

    public int getX() {
        return x;
    }
}
