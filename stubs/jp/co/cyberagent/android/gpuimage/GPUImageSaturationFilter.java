// Stand-in for GPUImage's saturation filter, applied on the CPU: mixes each pixel with its luminance;
// 0 gives grey, 1 the pixel as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation = 1f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    void apply(float[] rgb) {
        float luminance = 0.2125f * rgb[0] + 0.7154f * rgb[1] + 0.0721f * rgb[2];
        for (int i = 0; i < 3; i++)
            rgb[i] = luminance + (rgb[i] - luminance) * saturation;
    }
}
