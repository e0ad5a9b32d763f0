// Stand-in for GPUImage, the renderer: the served library draws only through OpenGL ES, which the host
// lacks. This one applies the filter to the whole picture on the CPU, pixel by pixel.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * Package-private here, unlike the library's public setImage, so only classes in this package
     * can set the picture.
     */
    void setImage(Bitmap image) {
        this.image = image;
    }

    void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap of the full-size image with the filter applied. */
    public Bitmap getBitmapWithFilterApplied() {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] rgb = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            rgb[0] = Color.red(pixel) / 255f;
            rgb[1] = Color.green(pixel) / 255f;
            rgb[2] = Color.blue(pixel) / 255f;
            filter.apply(rgb);
            pixels[i] = Color.argb(Color.alpha(pixel), GPUImageFilter.channel(rgb[0]),
                    GPUImageFilter.channel(rgb[1]), GPUImageFilter.channel(rgb[2]));
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
