package com.gensee.videoparam;

/**
 * Size and rotation of a video stream. rotate is 0/90/180/270, plus 1 or 2 for the uncropped and
 * 16:9 capture modes.
 */
public class VideoParam {
    public int width;
    public int height;
    /**
     * A value such as 91 combines rotation 90 with capture mode 1.
     */
    public int rotate;

    @Override
    public String toString() {
        return "VideoParam{width=" + width + ", height=" + height + ", rotate=" + rotate + "}";
    }
}
