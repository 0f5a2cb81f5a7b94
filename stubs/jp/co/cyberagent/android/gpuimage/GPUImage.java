// Stand-in for GPUImage 2.1.0's GPUImage (jp.co.cyberagent.android:gpuimage), which draws with OpenGL ES: applies its filter to the picture on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Holds a picture and a filter; getBitmapWithFilterApplied returns a new bitmap of the picture
 * with the filter applied.
 */
public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Nothing is shown on a surface here, so there is nothing to draw again.
     */
    public void requestRender() {
    }

    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
