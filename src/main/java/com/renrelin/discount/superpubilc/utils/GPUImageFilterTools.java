/*
 * Maps each FilterType to a GPUImage filter chain. Every look except NORMAL is a
 * GPUImageFilterGroup that runs its filters in the given order, built from tone-curve fades and
 * colour scaling, plus contrast, saturation, brightness, sepia, grayscale and vignette steps.
 * NORMAL and any unlisted type fall to the default pass-through GPUImageFilter. A new filter
 * object is made on each call, so callers can hand it straight to a GPUImage.
 */
package com.renrelin.discount.superpubilc.utils;

import android.content.Context;
import android.graphics.PointF;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The looks, each built from GPUImage's own filters.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        NORMAL, AMARO, RISE, HUDSON, X_PROLL, SIERRA, LO_FI, EARLYBIRD, SUTRO, BRANNAN, INKWELL, WALDEN, HEFE, VALENCIA
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case AMARO:
                // Fade, then 20% more saturation, then the library's default vignette.
                return group(fade(0.1f), new GPUImageSaturationFilter(1.2f), new GPUImageVignetteFilter());
            case RISE:
                // Red scaled by 1.08 and blue by 0.9 warm the image before a small brightness
                // lift.
                return group(fade(0.08f), new GPUImageRGBFilter(1.08f, 1.0f, 0.9f), new GPUImageBrightnessFilter(0.05f));
            case HUDSON:
                return group(new GPUImageRGBFilter(0.9f, 1.0f, 1.12f), new GPUImageContrastFilter(1.2f), new GPUImageVignetteFilter());
            case X_PROLL:
                return group(new GPUImageContrastFilter(1.3f), new GPUImageSaturationFilter(1.3f), new GPUImageRGBFilter(1.05f, 1.05f, 0.85f), new GPUImageVignetteFilter());
            case SIERRA:
                return group(fade(0.15f), new GPUImageSaturationFilter(0.8f), new GPUImageVignetteFilter());
            case LO_FI:
                // No fade or vignette: the strongest contrast (1.5) and saturation (1.4) in this
                // table.
                return group(new GPUImageContrastFilter(1.5f), new GPUImageSaturationFilter(1.4f));
            case EARLYBIRD:
                return group(new GPUImageSepiaFilter(0.4f), fade(0.1f), new GPUImageVignetteFilter());
            case SUTRO:
                return group(new GPUImageSaturationFilter(0.7f), new GPUImageRGBFilter(1.0f, 0.9f, 1.0f), new GPUImageBrightnessFilter(-0.05f), new GPUImageVignetteFilter());
            case BRANNAN:
                return group(new GPUImageContrastFilter(1.3f), new GPUImageSaturationFilter(0.6f), new GPUImageRGBFilter(1.05f, 1.05f, 0.9f));
            case INKWELL:
                // Grayscale runs first, so contrast works on the gray image.
                return group(new GPUImageGrayscaleFilter(), new GPUImageContrastFilter(1.2f));
            case WALDEN:
                return group(new GPUImageBrightnessFilter(0.08f), new GPUImageRGBFilter(1.05f, 1.05f, 0.8f), new GPUImageSaturationFilter(0.9f));
            case HEFE:
                return group(new GPUImageContrastFilter(1.3f), new GPUImageSaturationFilter(1.2f), new GPUImageRGBFilter(1.08f, 1.0f, 0.9f), new GPUImageVignetteFilter());
            case VALENCIA:
                return group(new GPUImageSepiaFilter(0.25f), fade(0.08f), new GPUImageContrastFilter(1.1f));
            // NORMAL lands here.
            default:
                return new GPUImageFilter();
        }
    }

    private static GPUImageFilter group(GPUImageFilter... filters) {
        return new GPUImageFilterGroup(Arrays.asList(filters));
    }

    /** Lifts the blacks and lowers the whites by the given amount. */
    private static GPUImageFilter fade(float amount) {
        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        // Three control points on the combined RGB curve: black maps to amount, mid-gray stays at
        // 0.5, and white maps to 1 - amount/2; e.g. fade(0.1f) gives (0, 0.1), (0.5, 0.5), (1,
        // 0.95).
        curve.setRgbCompositeControlPoints(new PointF[] { new PointF(0f, amount), new PointF(0.5f, 0.5f), new PointF(1f, 1f - amount / 2) });
        return curve;
    }
}
