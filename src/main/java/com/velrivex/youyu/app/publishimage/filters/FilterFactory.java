/*
 * Turns a FilterType into a ready GPUImage filter chain. createFilter picks a recipe, fills a list
 * with tone curves, colour adjustments and an optional vignette in the order they should run, and
 * wraps the list in a GPUImageFilterGroup, which feeds each filter's output into the next. The
 * helpers curves, points and vignette only translate compact number arrays into GPUImage objects.
 * Every call builds new filter instances, so a returned group is never shared with another caller.
 */
package com.velrivex.youyu.app.publishimage.filters;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Builds the photo editor's "Instagram style" filters from GPUImage's own filters (tone curves,
 * saturation, contrast, sepia, grayscale and vignette), so no texture resources are needed.
 */
public class FilterFactory {

    /**
     * One entry per recipe in createFilter; any value not matched by a case gets the XPROII chain
     * through the shared default branch, as I_XPROII itself does.
     */
    public enum FilterType {
        I_1977, I_AMARO, I_BRANNAN, I_EARLYBIRD, I_HEFE, I_HUDSON, I_INKWELL, I_LOMO, I_LORDKELVIN,
        I_NASHVILLE, I_RISE, I_SIERRA, I_SUTRO, I_TOASTER, I_VALENCIA, I_WALDEN, I_XPROII
    }

    /**
     * Two points on the 0..255 scale, (0,0) and (255,255); after points() divides by 255 they
     * become (0,0) and (1,1), the identity line, so a channel given NEUTRAL is left unchanged.
     */
    private static final float[] NEUTRAL = {0, 0, 255, 255};

    public static GPUImageFilter createFilter(Context context, FilterType type) {
        // Order matters: the group applies the filters first to last, so a later contrast or
        // vignette acts on colours that have already been curved.
        List<GPUImageFilter> filters = new ArrayList<>();
        switch (type) {
            case I_1977:
                // Composite curve: input 128 maps to 150, lifting mid-tones, while 0 maps to 20
                // and 255 to 245, so blacks turn grey and whites dim slightly; saturation 1.3 and
                // contrast 1.1 then push colour and separation above their neutral value of 1.0.
                filters.add(curves(new float[]{0, 20, 128, 150, 255, 245}, new float[]{0, 40, 255, 255}, NEUTRAL, new float[]{0, 30, 255, 230}));
                filters.add(new GPUImageSaturationFilter(1.3f));
                filters.add(new GPUImageContrastFilter(1.1f));
                break;
            case I_AMARO:
                filters.add(curves(new float[]{0, 20, 128, 160, 255, 255}, NEUTRAL, NEUTRAL, new float[]{0, 30, 255, 240}));
                filters.add(new GPUImageSaturationFilter(1.4f));
                filters.add(new GPUImageContrastFilter(0.9f));
                break;
            case I_BRANNAN:
                // No curve at all: half-strength sepia followed by strong contrast.
                filters.add(new GPUImageSepiaFilter(0.5f));
                filters.add(new GPUImageContrastFilter(1.4f));
                break;
            case I_EARLYBIRD:
                filters.add(curves(new float[]{0, 25, 255, 240}, new float[]{0, 30, 255, 255}, NEUTRAL, new float[]{0, 10, 255, 210}));
                filters.add(new GPUImageSepiaFilter(0.2f));
                filters.add(new GPUImageContrastFilter(0.9f));
                // Vignette darkening begins at 0.3 and is complete at 0.85 of the way out from the
                // centre.
                filters.add(vignette(0.3f, 0.85f));
                break;
            case I_HEFE:
                filters.add(new GPUImageContrastFilter(1.5f));
                filters.add(new GPUImageSaturationFilter(1.3f));
                filters.add(vignette(0.35f, 0.9f));
                break;
            case I_HUDSON:
                filters.add(curves(new float[]{0, 10, 128, 150, 255, 255}, new float[]{0, 0, 255, 230}, NEUTRAL, new float[]{0, 30, 255, 255}));
                filters.add(new GPUImageContrastFilter(0.9f));
                filters.add(new GPUImageSaturationFilter(1.1f));
                break;
            case I_INKWELL:
                // Grayscale runs first so the following curve and contrast shape a single
                // luminance channel; the colour curves are NEUTRAL because red, green and blue are
                // equal after grayscale.
                filters.add(new GPUImageGrayscaleFilter());
                filters.add(curves(new float[]{0, 10, 128, 140, 255, 255}, NEUTRAL, NEUTRAL, NEUTRAL));
                filters.add(new GPUImageContrastFilter(1.1f));
                break;
            case I_LOMO:
                // Four points make an S-curve: 64 falls to 50 and 192 rises to 210, darkening
                // shadows and brightening highlights.
                filters.add(curves(new float[]{0, 0, 64, 50, 192, 210, 255, 255}, NEUTRAL, NEUTRAL, NEUTRAL));
                filters.add(new GPUImageSaturationFilter(1.2f));
                filters.add(vignette(0.2f, 0.75f));
                break;
            case I_LORDKELVIN:
                // The only recipe made of a single filter; all of its tint comes from the
                // per-channel curves, with the blue top pulled down to 150.
                filters.add(curves(NEUTRAL, new float[]{0, 40, 128, 190, 255, 255}, new float[]{0, 10, 128, 140, 255, 230}, new float[]{0, 20, 255, 150}));
                break;
            case I_NASHVILLE:
                filters.add(curves(new float[]{0, 20, 255, 245}, new float[]{0, 30, 255, 255}, new float[]{0, 10, 255, 240}, new float[]{0, 60, 255, 220}));
                filters.add(new GPUImageSepiaFilter(0.2f));
                filters.add(new GPUImageContrastFilter(1.2f));
                filters.add(new GPUImageSaturationFilter(1.2f));
                break;
            case I_RISE:
                filters.add(curves(new float[]{0, 25, 128, 150, 255, 255}, new float[]{0, 20, 255, 255}, NEUTRAL, new float[]{0, 10, 255, 230}));
                filters.add(new GPUImageSepiaFilter(0.2f));
                filters.add(new GPUImageContrastFilter(0.9f));
                filters.add(new GPUImageSaturationFilter(0.9f));
                break;
            case I_SIERRA:
                filters.add(curves(new float[]{0, 30, 255, 235}, new float[]{0, 10, 255, 255}, NEUTRAL, new float[]{0, 20, 255, 240}));
                // Values below 1.0 soften contrast and mute colour, the opposite of the boosts
                // used in most other recipes.
                filters.add(new GPUImageContrastFilter(0.85f));
                filters.add(new GPUImageSaturationFilter(0.9f));
                filters.add(vignette(0.35f, 0.95f));
                break;
            case I_SUTRO:
                filters.add(curves(new float[]{0, 0, 128, 110, 255, 230}, new float[]{0, 10, 255, 240}, new float[]{0, 0, 255, 220}, new float[]{0, 20, 255, 235}));
                filters.add(new GPUImageSepiaFilter(0.4f));
                filters.add(new GPUImageSaturationFilter(0.6f));
                filters.add(vignette(0.15f, 0.7f));
                break;
            case I_TOASTER:
                filters.add(curves(new float[]{0, 0, 128, 120, 255, 255}, new float[]{0, 50, 255, 255}, new float[]{0, 10, 255, 230}, new float[]{0, 0, 255, 190}));
                filters.add(new GPUImageContrastFilter(1.5f));
                filters.add(vignette(0.25f, 0.8f));
                break;
            case I_VALENCIA:
                filters.add(curves(new float[]{0, 10, 128, 140, 255, 255}, new float[]{0, 15, 255, 255}, NEUTRAL, new float[]{0, 10, 255, 235}));
                filters.add(new GPUImageSepiaFilter(0.08f));
                filters.add(new GPUImageContrastFilter(1.08f));
                break;
            case I_WALDEN:
                filters.add(curves(new float[]{0, 20, 128, 150, 255, 255}, new float[]{0, 10, 255, 255}, new float[]{0, 10, 255, 250}, new float[]{0, 40, 255, 200}));
                filters.add(new GPUImageSepiaFilter(0.3f));
                filters.add(new GPUImageSaturationFilter(1.6f));
                break;
            case I_XPROII:
            // default catches any FilterType without its own case, so a value added to the enum
            // without a case silently gets the XPROII look.
            default:
                filters.add(curves(new float[]{0, 0, 64, 40, 192, 220, 255, 255}, NEUTRAL, NEUTRAL, new float[]{0, 40, 255, 200}));
                filters.add(new GPUImageSepiaFilter(0.3f));
                filters.add(vignette(0.2f, 0.8f));
                break;
        }
        // The group takes the list as its chain and runs the filters in list order.
        return new GPUImageFilterGroup(filters);
    }

    /**
     * A tone curve filter; each array holds x, y pairs on the 0..255 scale for the composite,
     * red, green and blue curves.
     */
    private static GPUImageToneCurveFilter curves(float[] rgb, float[] red, float[] green, float[] blue) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        // Each setter receives points converted from the recipes' 0..255 notation to the 0..1
        // range the filter works in.
        filter.setRgbCompositeControlPoints(points(rgb));
        filter.setRedControlPoints(points(red));
        filter.setGreenControlPoints(points(green));
        filter.setBlueControlPoints(points(blue));
        return filter;
    }

    private static PointF[] points(float[] values) {
        // Two floats make one point; an odd-length array loses its last value to integer division,
        // e.g. 7 values give 3 points.
        PointF[] points = new PointF[values.length / 2];
        for (int i = 0; i < points.length; i++) {
            // Example: the pair (128, 150) becomes (0.502, 0.588).
            points[i] = new PointF(values[2 * i] / 255f, values[2 * i + 1] / 255f);
        }
        return points;
    }

    /**
     * A black vignette around the centre, starting at start and full at end (fractions of the
     * distance to the corners).
     */
    private static GPUImageVignetteFilter vignette(float start, float end) {
        // Centred at (0.5, 0.5) in texture coordinates with black as the vignette colour; start
        // and end are passed through unchanged.
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, start, end);
    }
}
