package com.braterix.multicollage.imageedit.imageEdit;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Builds the GPUImage filter behind each filter code. The tool screens use "0" contrast,
 * "10" brightness, "11" saturation, "12" sharpen, "13" vignette, "14" highlight and "24" colour;
 * the editor's strip uses "65" (the image as it is) and "48" to "51". Each code's label is the
 * string text_filter_&lt;code&gt;.
 */
public class FilterFactory {

    /**
     * The tool screens' filters start at the value FilterAdjuster.adjust(50) gives, where their
     * seek bar starts.
     */
    public static GPUImageFilter createFilter(Context context, String code) {
        // A null code throws here.
        switch (code) {
            case "0":
                // Each start value below equals FilterAdjuster.adjust(50) for that filter. Here, 1
                // is the middle of contrast's 0 to 2.
                return new GPUImageContrastFilter(1f);
            case "10":
                return new GPUImageBrightnessFilter();
            case "11":
                return new GPUImageSaturationFilter();
            case "12":
                return new GPUImageSharpenFilter();
            case "13":
                // Centred and black, with an end of 0.75; the start of 0.5 is the middle of 0 to
                // 1.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.5f, 0.75f);
            case "14":
                // Highlights of 0.5, the middle of the 0 to 1 range that adjust drives.
                return new GPUImageHighlightShadowFilter(0f, 0.5f);
            case "24":
                // Hue 0 is the middle of -180 to 180.
                return new GPUImageHueFilter(0f);
            case "48":
                return new GPUImageSepiaToneFilter();
            case "49":
                return new GPUImageGrayscaleFilter();
            case "50":
                return new GPUImageColorInvertFilter();
            case "51":
                return new GPUImagePosterizeFilter();
            default:
                // "65" and any code not known here leave the image as it is.
                return new GPUImageFilter();
        }
    }

    /**
     * Drives the value of the filter it wraps from a seek bar position of 0 to 100; 50 is the
     * middle of each filter's range.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            // Filters not listed, such as the strip's, are left unchanged.
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1f, 1f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4f, 4f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0f, 1f));
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                ((GPUImageHighlightShadowFilter) filter).setHighlights(range(percentage, 0f, 1f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percentage, -180f, 180f));
            }
        }

        private static float range(int percentage, float start, float end) {
            // Linear from start at 0 to end at 100. For example, range(75, 0, 2) gives 1.5 and
            // range(50, -180, 180) gives 0. Values outside 0 to 100 are not clamped.
            return (end - start) * percentage / 100f + start;
        }
    }
}
