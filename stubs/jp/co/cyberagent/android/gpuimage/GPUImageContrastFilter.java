// Stand-in for GPUImage's contrast filter, applied on the CPU: scales each channel's distance from 0.5.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    void apply(float[] rgb) {
        for (int i = 0; i < 3; i++)
            rgb[i] = (rgb[i] - 0.5f) * contrast + 0.5f;
    }
}
