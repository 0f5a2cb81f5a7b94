/*
 * Every load goes through readAsset, which opens the asset, passes the stream to a reader lambda
 * and always closes it, turning read failures into null. loadThumbnail reads the asset twice: a
 * bounds-only pass picks the sample size, then loadBitmap decodes the pixels. loadEffectBitmap
 * decodes at full size and rescales to an exact size.
 */
package app.sticker.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures shipped in the assets folder.
 */
public class AssetBitmapLoader {

    /**
     * Decodes assetPath and returns it at exactly size[0] x size[1] (a lookup table for the
     * effects is 512 x 512). Returns null when the asset can't be read.
     */
    public static Bitmap loadEffectBitmap(Context context, int[] size, String assetPath) {
        Bitmap bitmap = loadBitmap(context, assetPath, 1);
        // A missing size, or one with a side of zero or less, returns the decoded picture
        // unscaled.
        if (bitmap == null || size == null || size.length < 2 || size[0] <= 0 || size[1] <= 0) {
            return bitmap;
        }
        if (bitmap.getWidth() == size[0] && bitmap.getHeight() == size[1]) {
            return bitmap;
        }
        // No filtering: a lookup table must keep its exact cell colours.
        return Bitmap.createScaledBitmap(bitmap, size[0], size[1], false);
    }

    /**
     * Decodes assetPath with the given sample size (1 = full size); null when it can't be read.
     */
    public static Bitmap loadBitmap(Context context, String assetPath, int sampleSize) {
        return readAsset(context, assetPath, in -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turns off density scaling, so the pixel size comes only from the asset and
            // inSampleSize.
            options.inScaled = false;
            // A sample size of 0 or less is raised to 1, full size.
            options.inSampleSize = Math.max(1, sampleSize);
            return BitmapFactory.decodeStream(in, null, options);
        });
    }

    /**
     * Decodes assetPath small enough that its longer side is about maxSize pixels or more.
     */
    public static Bitmap loadThumbnail(Context context, String assetPath, int maxSize) {
        Integer sample = readAsset(context, assetPath, in -> {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bounds);
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            int size = 1;
            // Doubles while the longer side would stay at least maxSize. Example: longer 600 and
            // maxSize 140 give 2 (300), then 4 (150), and stop before 8 (75), so the thumbnail's
            // longer side is 150. A maxSize of 0 or less keeps 1, and a failed bounds pass leaves
            // outWidth and outHeight at -1, which also gives 1.
            while (maxSize > 0 && longer / (size * 2) >= maxSize) {
                size *= 2;
            }
            return size;
        });
        // null only when the bounds pass could not open or read the asset.
        return sample == null ? null : loadBitmap(context, assetPath, sample);
    }

    /**
     * Reads an opened asset.
     */
    private interface AssetReader<T> {
        T read(InputStream in) throws IOException;
    }

    /**
     * Opens assetPath, hands it to the reader and closes it again; null when it can't be read.
     */
    private static <T> T readAsset(Context context, String assetPath, AssetReader<T> reader) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return reader.read(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // in stays null when open failed, so there is nothing to close; a failure to close is
            // ignored because the result is already made.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
