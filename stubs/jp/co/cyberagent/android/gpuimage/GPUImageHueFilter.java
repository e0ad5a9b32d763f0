// Stand-in for GPUImage's hue filter, applied on the CPU: turns each pixel's colour by the angle in
// degrees around the grey axis, in YIQ space.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {

    private float cos;
    private float sin;

    public GPUImageHueFilter(float hue) {
        setHue(hue);
    }

    public void setHue(float hue) {
        double radians = Math.toRadians(hue % 360f);
        cos = (float) Math.cos(radians);
        sin = (float) Math.sin(radians);
    }

    @Override
    void apply(float[] rgb) {
        float y = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        float i = 0.596f * rgb[0] - 0.274f * rgb[1] - 0.322f * rgb[2];
        float q = 0.211f * rgb[0] - 0.523f * rgb[1] + 0.312f * rgb[2];
        float turnedI = i * cos - q * sin;
        float turnedQ = i * sin + q * cos;
        rgb[0] = y + 0.956f * turnedI + 0.621f * turnedQ;
        rgb[1] = y - 0.272f * turnedI - 0.647f * turnedQ;
        rgb[2] = y - 1.106f * turnedI + 1.703f * turnedQ;
    }
}
