// Stand-in for the GL skin smoothing / whitening shader filter. Plain: no effect.
package com.gensee.beauty.filter.advanced;

import com.gensee.beauty.filter.gpuimage.GPUImageFilter;

public class MagicBeautyFilter extends GPUImageFilter {

    public MagicBeautyFilter() {
    }
}
