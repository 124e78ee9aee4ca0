// Stand-in for the EGL pbuffer surface the beauty renderer draws into off screen, and its
// glReadPixels. Plain: getBitmap() has the renderer draw a frame and hands back its RGBA pixels at
// the buffer size.
package com.gensee.beauty;

public class PixelBuffer {

    private int mWidth;
    private int mHeight;
    private GPUImageRenderer mRenderer;

    public PixelBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setRenderer(GPUImageRenderer renderer) {
        mRenderer = renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, mWidth, mHeight);
    }

    public int[] getBitmap() {
        if (null == mRenderer) {
            return new int[mWidth * mHeight];
        }
        mRenderer.onDrawFrame(null);
        return mRenderer.readPixels();
    }

    public void releaseEglSurface() {
    }

    public void updateElgSurface(int width, int height) {
        mWidth = width;
        mHeight = height;
        if (null != mRenderer) {
            mRenderer.onSurfaceChanged(null, width, height);
        }
    }

    public void destroy() {
        mRenderer = null;
    }
}
