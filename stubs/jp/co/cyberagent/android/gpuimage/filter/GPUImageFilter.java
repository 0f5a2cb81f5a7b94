// Stand-in for GPUImage 2.1.0's GPUImageFilter (jp.co.cyberagent.android:gpuimage): the filter that leaves the picture as it is, on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageFilter {

    /**
     * The CPU pass of this filter: a new ARGB_8888 bitmap of the source, filtered.
     */
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        filterPixels(pixels);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Changes the ARGB colours in place; this filter keeps them.
     */
    protected void filterPixels(int[] pixels) {
    }
}
