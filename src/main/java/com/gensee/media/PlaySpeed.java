/*
 * Each constant pairs an index with a rate multiplier. The index runs 0 to 3, so
 * values()[getValue()] returns the same constant.
 */
package com.gensee.media;

/**
 * 点播播放速度；getValue() 与声明顺序一致，可作为 values() 的下标
 */
public enum PlaySpeed {
    SPEED_NORMAL(0, 1.0f),
    SPEED_125(1, 1.25f),
    SPEED_150(2, 1.5f),
    SPEED_200(3, 2.0f);

    private final int value;
    private final float rate;

    PlaySpeed(int value, float rate) {
        this.value = value;
        this.rate = rate;
    }

    public int getValue() {
        return value;
    }

    /**
     * 相对正常速度的倍数
     */
    public float getRate() {
        return rate;
    }
}
