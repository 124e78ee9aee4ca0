package com.gensee.view.beauty;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

/**
 * The beauty side of a local capture: filters, logo, and the preview render on the view.
 */
public interface IGSVideoCapture {

    void switchBeauty(boolean bOpen);

    /**
     * Gives the view's texture to the capture, which uses it for the preview when the view is not
     * GL.
     */
    void initTextureRender(SurfaceTexture surface, int width, int height);

    void changeSizeTextureRender(int width, int height);

    void releaseGlViewRender();

    /**
     * Drops the capture's reference to the texture; the view owns it.
     */
    void releaseTextureRender();

    void setVideoDataPng(Bitmap bitmap);

    /**
     * The local margins place the logo in the preview, the des margins in the sent video.
     */
    void setVideoDataPng(Bitmap bitmap, int localMarginTop, int localMarginRight,
                         int desMarginTop, int desMarginRight);
}
