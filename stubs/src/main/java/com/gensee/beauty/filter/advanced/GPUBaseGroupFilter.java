// Stand-in for the GL group filter that renders a list of filters in sequence through frame
// buffers. It keeps the list it was given, not a copy: FilterSetting adds and removes the logo
// blend filter on that same list after building the group.
package com.gensee.beauty.filter.advanced;

import com.gensee.beauty.filter.gpuimage.GPUImageFilter;

import java.util.List;

public class GPUBaseGroupFilter extends GPUImageFilter {

    private final List<GPUImageFilter> mFilters;

    public GPUBaseGroupFilter(List<GPUImageFilter> filters) {
        mFilters = filters;
    }
}
