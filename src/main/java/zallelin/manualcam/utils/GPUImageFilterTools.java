/*
 * Translates a seek bar position into a setting on one colour filter. A FilterAdjuster is bound to
 * a single filter when built, and each adjust call writes the mapped value straight into that
 * filter. Showing the change is left to whoever renders the filter afterwards.
 */
package zallelin.manualcam.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class GPUImageFilterTools {

    /**
     * Maps a seek bar's 0..100 linearly onto its filter's own range: brightness -1..1, contrast 0..4,
     * saturation 0..2 and hue 0..360 degrees. The editor's defaults 50, 25, 50 and 0 leave the picture
     * as it was.
     */
    public static class FilterAdjuster {

        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Picks the setter by the filter's runtime type; a filter of any other type is left
         * unchanged without error.
         */
        public void adjust(int percentage) {
            if (filter instanceof GPUImageBrightnessFilter)
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1f, 1f));
            else if (filter instanceof GPUImageContrastFilter)
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0f, 4f));
            else if (filter instanceof GPUImageSaturationFilter)
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
            else if (filter instanceof GPUImageHueFilter)
                ((GPUImageHueFilter) filter).setHue(range(percentage, 0f, 360f));
        }

        /**
         * No clamping: 75 gives -1 + 2 * 75 / 100 = 0.5 brightness, while 150 would give 2.
         */
        private static float range(int percentage, float start, float end) {
            return start + (end - start) * percentage / 100f;
        }
    }
}
