// Stand-in for GPUImage 2.1.0's GPUImageLookupFilter (jp.co.cyberagent.android:gpuimage): maps each colour through the 512x512 lookup table on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * The lookup table (the second picture) is an 8 x 8 grid of 64 x 64 tiles: the blue level picks
 * the tile, red the column and green the row in it. Blue between two tiles, and red and green
 * between two cells, are blended linearly, as the GPU samples the table; alpha is kept.
 */
public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
    @Override
    protected void filterPixels(int[] pixels) {
        if (bitmap == null) {
            return;
        }
        int[] table = new int[512 * 512];
        bitmap.getPixels(table, 0, 512, 0, 0, 512, 512);
        float[] low = new float[3];
        float[] high = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float r = ((c >> 16) & 0xff) / 255f * 63f;
            float g = ((c >> 8) & 0xff) / 255f * 63f;
            float blue = (c & 0xff) / 255f * 63f;
            int tile1 = (int) Math.floor(blue);
            int tile2 = (int) Math.ceil(blue);
            sample(table, tile1, r, g, low);
            sample(table, tile2, r, g, high);
            float f = blue - tile1;
            int outR = Math.round(low[0] + (high[0] - low[0]) * f);
            int outG = Math.round(low[1] + (high[1] - low[1]) * f);
            int outB = Math.round(low[2] + (high[2] - low[2]) * f);
            pixels[i] = (c & 0xff000000) | (outR << 16) | (outG << 8) | outB;
        }
    }

    /**
     * The colour at (x, y) of the tile, both in 0..63, blended from its four nearest cells.
     */
    private static void sample(int[] table, int tile, float x, float y, float[] out) {
        int left = (tile % 8) * 64;
        int top = (tile / 8) * 64;
        int x0 = (int) x;
        int y0 = (int) y;
        int x1 = Math.min(x0 + 1, 63);
        int y1 = Math.min(y0 + 1, 63);
        float fx = x - x0;
        float fy = y - y0;
        int c00 = table[(top + y0) * 512 + left + x0];
        int c10 = table[(top + y0) * 512 + left + x1];
        int c01 = table[(top + y1) * 512 + left + x0];
        int c11 = table[(top + y1) * 512 + left + x1];
        for (int k = 0; k < 3; k++) {
            int shift = 16 - 8 * k;
            float a = ((c00 >> shift) & 0xff) * (1 - fx) + ((c10 >> shift) & 0xff) * fx;
            float b = ((c01 >> shift) & 0xff) * (1 - fx) + ((c11 >> shift) & 0xff) * fx;
            out[k] = a * (1 - fy) + b * fy;
        }
    }
}
