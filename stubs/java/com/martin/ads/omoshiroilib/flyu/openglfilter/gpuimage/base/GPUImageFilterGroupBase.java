package com.martin.ads.omoshiroilib.flyu.openglfilter.gpuimage.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FaceU GPUImageFilterGroupBase of Omoshiroi: an ordered chain of filters.
 */
public abstract class GPUImageFilterGroupBase extends GPUImageFilter {
    protected final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
