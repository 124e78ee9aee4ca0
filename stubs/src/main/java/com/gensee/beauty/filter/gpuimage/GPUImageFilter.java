// Stand-in for the GL filter base of the beauty pipeline (shader program, its textures and draw
// calls). Plain: a pass-through filter; the stand-in renderer draws without filters.
package com.gensee.beauty.filter.gpuimage;

public class GPUImageFilter {

    public GPUImageFilter() {
    }
}
