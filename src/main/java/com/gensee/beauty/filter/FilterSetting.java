/*
 * Builds the GPU filter chain for captured video and draws a logo watermark into a full-frame
 * overlay. A caller stores a logo with setVideoDataPng. resolveVideoDataPng then renders that logo
 * at the frame size into a blend filter and installs a filter on the renderer. switchBeauty later
 * chooses between two options: the beauty group, with the blend appended when a logo exists, or
 * the blend alone (or a pass-through filter when there is no logo). setRenderer must be called
 * before either of those two methods, because both call the renderer without a null check.
 */
package com.gensee.beauty.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.gensee.beauty.GPUImageRenderer;
import com.gensee.beauty.filter.advanced.GPUBaseGroupFilter;
import com.gensee.beauty.filter.advanced.GPUImageNormalBlendFilter;
import com.gensee.beauty.filter.advanced.MagicBeautyFilter;
import com.gensee.beauty.filter.gpuimage.GPUImageFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterSetting {

    /**
     * 保存渲染对象，用于加水印的时候对渲染对象的相关操作
     */
    private GPUImageRenderer mRenderer;

    private GPUImageFilter mFilter;

    /**
     * 美白等组合滤镜效果，记录开关状态
     */
    private boolean bBeautyOpen = true;

    public FilterSetting() {
        init();
    }

    /**
     * Each call builds a fresh list holding only a MagicBeautyFilter and replaces mFilter with a
     * new group over it. Callers append the blend filter to the returned list, which is the same
     * list handed to that group.
     */
    private ArrayList<GPUImageFilter> init() {
        ArrayList<GPUImageFilter> mList = new ArrayList<GPUImageFilter>();
        mList.add(new MagicBeautyFilter());
        mFilter = new GPUBaseGroupFilter(mList);
        return mList;
    }

    public GPUImageFilter getFilter() {
        if (null == mFilter) {
            mFilter = new GPUImageFilter();
        }
        return mFilter;
    }

    /**
     * 把logo的Bitmap存储到FilterSetting对象中
     */
    private Bitmap mBlendSrcBitmap;//logo缩放前Bitmap
    private Bitmap mBlendDesBitmap;//logo缩放后Bitmap
    private GPUImageNormalBlendFilter mBlendFilter;//logo的Filter

    /**
     * Keeps the earlier margins, which are zero until set, and only stores the bitmap; nothing is
     * drawn until resolveVideoDataPng runs.
     */
    public void setVideoDataPng(Bitmap mBitmap) {
        mBlendSrcBitmap = mBitmap;
    }

    private int nVideoLogoMarginRight;
    private int nVideoLogoMarignTop;

    public void setVideoDataPng(Bitmap mBitmap, int nVideoLogoMarginTop, int nVideoLogoMarginRight) {
        this.nVideoLogoMarginRight = nVideoLogoMarginRight;
        this.nVideoLogoMarignTop = nVideoLogoMarginTop;

        mBlendSrcBitmap = mBitmap;

    }

    public void resolveVideoDataPng(int nWidth, int nHeight) {
        // Does nothing unless a logo was stored and both sizes are positive. The previous overlay
        // is recycled first, so only one frame-sized bitmap is held at a time.
        if (null != mBlendSrcBitmap && nWidth > 0 && nHeight > 0) {
            if (null != mBlendDesBitmap) {
                mBlendDesBitmap.recycle();
                mBlendDesBitmap = null;
            }
            mBlendDesBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(mBlendDesBitmap);
            BitmapDrawable d = new BitmapDrawable(mBlendSrcBitmap);
            d.setTargetDensity(mBlendSrcBitmap.getDensity());
            // Setting the target density to the bitmap's own density makes the intrinsic size
            // equal the bitmap's pixel size, so the scale below works in plain pixels.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            //缩小到720px
            Matrix matrix = new Matrix();
            float logoRatio = 1 / 5.0f;


            // The reference width is 720 at density 320 and grows with density in integer math
            // (density 480 gives 1080), but it never exceeds the frame width; the logo is scaled
            // to a fifth of it.
            int nDes = (720 * mBlendSrcBitmap.getDensity() / 320);
            if (nWidth < nDes) {
                nDes = nWidth;
            }
            float sx = nDes * logoRatio / mBlendSrcBitmap.getWidth();
            matrix.postScale(sx, sx);
            // Example: a frame 1280 wide, density 320 and a logo 288 px wide give nDes 720 and sx
            // = 144/288 = 0.5. The logo is then 144 px wide, with its left edge at 1280 - 144 -
            // marginRight and its top at marginTop, pinning it to the top-right corner.
            matrix.postTranslate(nWidth - logoRatio * nDes - nVideoLogoMarginRight, nVideoLogoMarignTop);
            mCanvas.concat(matrix);
            d.draw(mCanvas);
            if (null == mBlendFilter) {
                mBlendFilter = new GPUImageNormalBlendFilter();
            }
            mBlendFilter.setBitmap(mBlendDesBitmap);

            // A new group is built so the blend filter follows the beauty filter; with beauty off,
            // only the blend filter is installed.
            ArrayList<GPUImageFilter> mList = init();
            if (!mList.contains(mBlendFilter)) {
                mList.add(mBlendFilter);
            }
            mRenderer.setFilter(bBeautyOpen ? mFilter : mBlendFilter);
        }
    }

    /**
     * 切换滤镜美化
     */
    public void switchBeauty(boolean bOpen) {
        // With beauty off, the overlay blend is used alone if a logo has been resolved. Otherwise
        // a plain GPUImageFilter is installed so the renderer still has a filter.
        if (bOpen == false) {
            if (null != mBlendDesBitmap) {
                if (null == mBlendFilter) {
                    mBlendFilter = new GPUImageNormalBlendFilter();
                }
                mBlendFilter.setBitmap(mBlendDesBitmap);
                mRenderer.setFilter(mBlendFilter);
            } else {
                mRenderer.setFilter(new GPUImageFilter());
            }
        } else {
            // With beauty on, the group is rebuilt and the blend filter is appended only when an
            // overlay exists.
            List<GPUImageFilter> mList = init();
            if (null != mBlendDesBitmap) {
                if (null == mBlendFilter) {
                    mBlendFilter = new GPUImageNormalBlendFilter();
                }
                mBlendFilter.setBitmap(mBlendDesBitmap);
                if (!mList.contains(mBlendFilter)) {
                    mList.add(mBlendFilter);
                }
            } else {
                if (mList.contains(mBlendFilter)) {
                    mList.remove(mBlendFilter);
                }
            }
            mRenderer.setFilter(mFilter);
        }
        bBeautyOpen = bOpen;

    }

    /**
     * 释放资源
     */
    public void release() {
        // Only the scaled overlay is recycled; the source logo passed to setVideoDataPng is left
        // to the caller.
        if (null != mBlendDesBitmap) {
            mBlendDesBitmap.recycle();
            mBlendDesBitmap = null;
        }
    }

    public void setRenderer(GPUImageRenderer mRenderer) {
        this.mRenderer = mRenderer;
    }


}
