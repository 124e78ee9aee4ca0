// Stand-in for the native pixel conversion library, written in Java. RGBAtoYV12 fills the YV12
// buffer (Y plane, then V, then U, each chroma sample the average of a 2x2 block, BT.601).
// The input ints are as glReadPixels leaves RGBA bytes in an int[]: R in the low byte, then G, B, A.
package com.gensee.convert;

public class VideoCoreLibrary {

    public static void RGBAtoYV12(int[] rgba, int width, int height, byte[] yv12) {
        int ySize = width * height;
        int cw = width / 2;
        int vStart = ySize;
        int uStart = ySize + cw * (height / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = rgba[y * width + x];
                int r = p & 0xff, g = (p >> 8) & 0xff, b = (p >> 16) & 0xff;
                yv12[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            }
        }
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < cw; x++) {
                int i = 2 * y * width + 2 * x;
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 4; k++) {
                    int p = rgba[i + (k >> 1) * width + (k & 1)];
                    r += p & 0xff;
                    g += (p >> 8) & 0xff;
                    b += (p >> 16) & 0xff;
                }
                r >>= 2;
                g >>= 2;
                b >>= 2;
                yv12[vStart + y * cw + x] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                yv12[uStart + y * cw + x] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            }
        }
    }
}
