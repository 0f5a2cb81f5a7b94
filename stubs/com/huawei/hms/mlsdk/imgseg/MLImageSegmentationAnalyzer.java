// Stand-in for Huawei ML Kit (com.huawei.hms.mlsdk.imgseg, not served here): a plain segmentation with no
// model. The background is what can be reached from the picture's border through colours close to the
// border's mean colour; everything else is the foreground. The mask is computed on a grid of at most
// 512 (exact) or 256 cells a side and sampled bilinearly, so the cut-out has soft edges.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.mlsdk.common.MLFrame;

public class MLImageSegmentationAnalyzer {
    private final MLImageSegmentationSetting setting;

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
        this.setting = setting;
    }

    /** Analyses the frame off the main thread; the task's listeners are called on the main thread. */
    public Task<MLImageSegmentation> asyncAnalyseFrame(final MLFrame frame) {
        final TaskCompletionSource<MLImageSegmentation> source = new TaskCompletionSource<>();
        final int gridSize = (this.setting == null || this.setting.isExact()) ? 512 : 256;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Bitmap bitmap = frame == null ? null : frame.getPreviewBitmap();
                if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                    source.setException(new IllegalArgumentException("The frame holds no picture"));
                    return null;
                }
                Bitmap foreground;
                try {
                    foreground = segment(bitmap, gridSize);
                } catch (RuntimeException | OutOfMemoryError e) {
                    source.setException(new Exception("Segmentation failed", e));
                    return null;
                }
                source.setResult(new MLImageSegmentation(foreground));
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return source.getTask();
    }

    static Bitmap segment(Bitmap bitmap, int gridSize) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        segmentPixels(px, w, h, gridSize);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setHasAlpha(true);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Makes the background pixels of px (ARGB, w x h) transparent, in place. */
    static void segmentPixels(int[] px, int w, int h, int gridSize) {
        // Average colour of each step x step cell.
        int step = Math.max(1, (Math.max(w, h) + gridSize - 1) / gridSize);
        int gw = (w + step - 1) / step;
        int gh = (h + step - 1) / step;
        int cells = gw * gh;
        long[] sumR = new long[cells];
        long[] sumG = new long[cells];
        long[] sumB = new long[cells];
        int[] count = new int[cells];
        for (int y = 0; y < h; y++) {
            int row = (y / step) * gw;
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                int cell = row + x / step;
                sumR[cell] += (c >> 16) & 0xff;
                sumG[cell] += (c >> 8) & 0xff;
                sumB[cell] += c & 0xff;
                count[cell]++;
            }
        }
        float[] r = new float[cells];
        float[] g = new float[cells];
        float[] b = new float[cells];
        for (int i = 0; i < cells; i++) {
            r[i] = sumR[i] / (float) count[i];
            g[i] = sumG[i] / (float) count[i];
            b[i] = sumB[i] / (float) count[i];
        }

        // The border colour and how much the border itself varies.
        int borderCells = 0;
        float br = 0, bg = 0, bb = 0;
        for (int i = 0; i < cells; i++) {
            if (isBorder(i, gw, gh)) {
                br += r[i];
                bg += g[i];
                bb += b[i];
                borderCells++;
            }
        }
        br /= borderCells;
        bg /= borderCells;
        bb /= borderCells;
        float spread = 0;
        for (int i = 0; i < cells; i++) {
            if (isBorder(i, gw, gh)) {
                spread += distance(r[i], g[i], b[i], br, bg, bb);
            }
        }
        spread /= borderCells;
        float tolerance = Math.min(120f, Math.max(32f, 32f + 1.5f * spread));

        // Flood fill of the background from every border cell.
        boolean[] background = new boolean[cells];
        int[] queue = new int[cells];
        int head = 0;
        int tail = 0;
        for (int i = 0; i < cells; i++) {
            if (isBorder(i, gw, gh) && distance(r[i], g[i], b[i], br, bg, bb) < tolerance) {
                background[i] = true;
                queue[tail++] = i;
            }
        }
        while (head < tail) {
            int i = queue[head++];
            int x = i % gw;
            int y = i / gw;
            if (x > 0) {
                tail = visit(i - 1, r, g, b, br, bg, bb, tolerance, background, queue, tail);
            }
            if (x < gw - 1) {
                tail = visit(i + 1, r, g, b, br, bg, bb, tolerance, background, queue, tail);
            }
            if (y > 0) {
                tail = visit(i - gw, r, g, b, br, bg, bb, tolerance, background, queue, tail);
            }
            if (y < gh - 1) {
                tail = visit(i + gw, r, g, b, br, bg, bb, tolerance, background, queue, tail);
            }
        }

        // Each pixel's alpha is the bilinearly sampled foreground share of the cells around it.
        for (int y = 0; y < h; y++) {
            float gy = Math.max(0f, Math.min(gh - 1f, (y + 0.5f) / step - 0.5f));
            int y0 = (int) gy;
            int y1 = Math.min(gh - 1, y0 + 1);
            float fy = gy - y0;
            for (int x = 0; x < w; x++) {
                float gx = Math.max(0f, Math.min(gw - 1f, (x + 0.5f) / step - 0.5f));
                int x0 = (int) gx;
                int x1 = Math.min(gw - 1, x0 + 1);
                float fx = gx - x0;
                float top = fg(background, y0 * gw + x0) * (1 - fx) + fg(background, y0 * gw + x1) * fx;
                float bottom = fg(background, y1 * gw + x0) * (1 - fx) + fg(background, y1 * gw + x1) * fx;
                float share = top * (1 - fy) + bottom * fy;
                int index = y * w + x;
                int c = px[index];
                int alpha = Math.round(((c >>> 24) & 0xff) * share);
                px[index] = alpha == 0 ? 0 : (alpha << 24) | (c & 0xffffff);
            }
        }
    }

    private static int visit(int i, float[] r, float[] g, float[] b, float br, float bg, float bb,
                             float tolerance, boolean[] background, int[] queue, int tail) {
        if (!background[i] && distance(r[i], g[i], b[i], br, bg, bb) < tolerance) {
            background[i] = true;
            queue[tail++] = i;
        }
        return tail;
    }

    private static float fg(boolean[] background, int i) {
        return background[i] ? 0f : 1f;
    }

    private static boolean isBorder(int i, int gw, int gh) {
        int x = i % gw;
        int y = i / gw;
        return x == 0 || y == 0 || x == gw - 1 || y == gh - 1;
    }

    private static float distance(float r1, float g1, float b1, float r2, float g2, float b2) {
        float dr = r1 - r2;
        float dg = g1 - g2;
        float db = b1 - b2;
        return (float) Math.sqrt(dr * dr + dg * dg + db * db);
    }
}
