/*
 * Scales bitmaps to a given size, filtered so the result is smoothed rather than pixel-copied.
 */
package app.sticker.graphics;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Scales the bitmap to exactly width x height, with filtering.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
