// Stand-in for GPUImage's GPUImageFilterGroup: applies its filters in order, each on the 8-bit result of
// the one before, as the GL renderer does.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    void apply(float[] rgb) {
        for (GPUImageFilter filter : filters) {
            filter.apply(rgb);
            for (int i = 0; i < 3; i++)
                rgb[i] = channel(rgb[i]) / 255f;
        }
    }
}
