// Stand-in for GPUImage 2.1.0's GPUImageTwoInputFilter (jp.co.cyberagent.android:gpuimage): a filter that also reads a second picture.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    protected Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
