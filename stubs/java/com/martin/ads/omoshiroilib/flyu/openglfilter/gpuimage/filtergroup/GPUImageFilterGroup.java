package com.martin.ads.omoshiroilib.flyu.openglfilter.gpuimage.filtergroup;

import com.martin.ads.omoshiroilib.flyu.openglfilter.gpuimage.base.GPUImageFilterGroupBase;

/**
 * Stand-in for the FaceU GPUImageFilterGroup of Omoshiroi: the plain filter chain.
 */
public class GPUImageFilterGroup extends GPUImageFilterGroupBase {
}
