// Stand-in for GPUImage's GPUImageView: the served one draws through OpenGL ES, which the host lacks.
// This one shows the picture that its GPUImage renders on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/**
 * An ImageView here, whereas the library's view is a FrameLayout holding a GL surface.
 */
public class GPUImageView extends ImageView {

    private final GPUImage gpuImage = new GPUImage();

    public GPUImageView(Context context) {
        super(context);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    /** Shows the image with the filter's current values again. */
    public void requestRender() {
        setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }
}
