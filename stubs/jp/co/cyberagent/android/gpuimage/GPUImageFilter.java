// Stand-in for GPUImage's GPUImageFilter, the base of the filters that the stand-in renderer applies on
// the CPU. This one leaves the picture as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    /** Changes one pixel's red, green and blue, each 0..1, in place. */
    void apply(float[] rgb) {
    }

    /** A channel of 0..1 as 0..255, clamped. */
    static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255);
    }
}
