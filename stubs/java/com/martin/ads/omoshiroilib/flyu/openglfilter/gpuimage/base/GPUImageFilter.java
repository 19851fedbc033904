package com.martin.ads.omoshiroilib.flyu.openglfilter.gpuimage.base;

/**
 * Stand-in for the FaceU GPUImageFilter of Omoshiroi: the pass-through filter of a filter group.
 * No GL program is built here.
 */
public class GPUImageFilter {
}
