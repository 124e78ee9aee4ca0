package com.gensee.beauty.filter.utils;

/**
 * Clockwise rotation applied to a camera frame when it is rendered.
 */
public enum Rotation {
    /**
     * Quarter turns in order. The ordinal times 90 gives the degrees.
     */
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
