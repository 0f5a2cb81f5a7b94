/*
 * A stateless static helper that reads the bounds already held in the caller's options and returns
 * a power-of-two factor for a second, full decode.
 */
package frame.ui.image;

import android.graphics.BitmapFactory;

public final class BitmapSampling {

    private BitmapSampling() {
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight, from
     * the size read into options by a bounds-only decode. A 4000x3000 image with a 1000x700
     * request gives 4 (1000x750).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubles the factor while the halved size would still meet both requested sides: with
            // halves of 1500 x 2000 against a 700 x 1000 request, the factor goes 1, 2, 4 and
            // stops when 1500 / 4 = 375 falls below 700.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
