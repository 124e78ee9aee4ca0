// Stand-in for the GL two-input normal blend filter that draws the logo bitmap (the second
// texture) over the frame. Plain: it keeps the bitmap it is given.
package com.gensee.beauty.filter.advanced;

import android.graphics.Bitmap;

import com.gensee.beauty.filter.gpuimage.GPUImageFilter;

public class GPUImageNormalBlendFilter extends GPUImageFilter {

    private Bitmap mBitmap;

    public GPUImageNormalBlendFilter() {
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
