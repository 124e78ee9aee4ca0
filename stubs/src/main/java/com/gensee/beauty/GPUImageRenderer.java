// Stand-in for the GL renderer of the beauty pipeline (YUV upload, YUV->RGB shader, filter chain,
// rotation and scaling into the output surface). Plain: onDrawFrame turns the last camera frame
// (YV12, or NV21 when GenseeConfig.isTV) into RGBA at the output size, scaled like CENTER_CROP or
// stretched, without filters, rotation or flips. The pixels are kept as glReadPixels gives them
// (R in the low byte of each int) for PixelBuffer.getBitmap().
package com.gensee.beauty;

import android.opengl.GLSurfaceView;

import com.gensee.beauty.filter.gpuimage.GPUImageFilter;
import com.gensee.beauty.filter.utils.Rotation;
import com.gensee.common.GenseeConfig;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImageRenderer implements GLSurfaceView.Renderer {

    public interface OnDataPrepareListener {
        void ontDataPrepare(byte[] yuvData, int width, int height, Rotation rotation,
                            boolean flipHorizontal, boolean flipVertical);
    }

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    private GPUImageFilter mFilter;
    private ScaleType mScaleType = ScaleType.CENTER_CROP;
    private Rotation mRotation = Rotation.NORMAL;
    private boolean mFlipHorizontal;
    private boolean mFlipVertical;
    private int mImageWidth;
    private int mImageHeight;
    private int mOutputWidth;
    private int mOutputHeight;
    private volatile byte[] mYuvData;
    private int[] mPixels = new int[0];

    public GPUImageRenderer(GPUImageFilter filter) {
        mFilter = filter;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mRotation = rotation;
        setFlipHorizontalAndVertical(flipHorizontal, flipVertical);
    }

    public void setFlipHorizontalAndVertical(boolean flipHorizontal, boolean flipVertical) {
        mFlipHorizontal = flipHorizontal;
        mFlipVertical = flipVertical;
    }

    public void setImageWH(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    public void onInputSizeChanged(int width, int height) {
        setImageWH(width, height);
    }

    public void initCameraFrameBuffer(int width, int height) {
    }

    public void destroyCameraFrameBuffer() {
    }

    public void setYuvData(byte[] yuvData) {
        mYuvData = yuvData;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        int ow = mOutputWidth, oh = mOutputHeight, iw = mImageWidth, ih = mImageHeight;
        if (mPixels.length != ow * oh) {
            mPixels = new int[ow * oh];
        }
        byte[] yuv = mYuvData;
        if (null == yuv || iw <= 0 || ih <= 0 || yuv.length < iw * ih * 3 / 2) {
            return;
        }
        // The part of the input shown: all of it, or the centred part with the output's aspect.
        float sx = (float) iw / ow, sy = (float) ih / oh;
        float x0 = 0, y0 = 0;
        if (mScaleType == ScaleType.CENTER_CROP) {
            float s = Math.min(sx, sy);
            x0 = (iw - ow * s) / 2;
            y0 = (ih - oh * s) / 2;
            sx = s;
            sy = s;
        }
        int ySize = iw * ih;
        int cw = iw / 2;
        int cSize = cw * (ih / 2);
        boolean nv21 = GenseeConfig.isTV;
        for (int y = 0; y < oh; y++) {
            int iy = Math.min(ih - 1, (int) (y0 + y * sy));
            for (int x = 0; x < ow; x++) {
                int ix = Math.min(iw - 1, (int) (x0 + x * sx));
                int c = (iy / 2) * cw + ix / 2;
                int yy = (yuv[iy * iw + ix] & 0xff) - 16;
                int v, u;
                if (nv21) {
                    v = (yuv[ySize + 2 * c] & 0xff) - 128;
                    u = (yuv[ySize + 2 * c + 1] & 0xff) - 128;
                } else {
                    v = (yuv[ySize + c] & 0xff) - 128;
                    u = (yuv[ySize + cSize + c] & 0xff) - 128;
                }
                int r = clamp((298 * yy + 409 * v + 128) >> 8);
                int g = clamp((298 * yy - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * yy + 516 * u + 128) >> 8);
                mPixels[y * ow + x] = 0xff000000 | (b << 16) | (g << 8) | r;
            }
        }
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /**
     * The last drawn frame, outputWidth * outputHeight pixels.
     */
    int[] readPixels() {
        return mPixels;
    }
}
