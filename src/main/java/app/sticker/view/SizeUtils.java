/*
 * Converts dp to pixels and fits bitmaps inside a box while keeping their shape. Also works out
 * decode sample sizes from a width and height alone, and sets string resources in a given typeface
 * through a span over the whole text.
 */
package app.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

import frame.ui.image.BitmapSampling;

/**
 * Size helpers of the sticker editor.
 */
public class SizeUtils {

    public static int dipToPx(Context context, int dip) {
        // The cast truncates: 3dp at density 2.625 is 7.875 and gives 7px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size that fits in width x
     * height. Example: 1000 x 500 into 500 x 500 gives 500 x 250.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Each side is at least 1, so a thin 1000 x 1 picture fitted into 100 x 100 gives 100 x 1
        // instead of a zero side.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * The largest power-of-two sample size that keeps both sides at least reqSize.
     */
    public static int calculateInSampleSize(int width, int height, int reqSize) {
        // A target of zero or less returns 1 without calling BitmapSampling.
        if (reqSize <= 0) {
            return 1;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds fields are filled, so the sample size is worked out from the given
        // numbers with no decode.
        bounds.outWidth = width;
        bounds.outHeight = height;
        return BitmapSampling.calculateInSampleSize(bounds, reqSize, reqSize);
    }

    /**
     * The string resource resId set in the given typeface.
     */
    public static CharSequence getText(Context context, Typeface typeface, int resId) {
        String text = context.getString(resId);
        SpannableString spannable = new SpannableString(text);
        // With EXCLUSIVE_EXCLUSIVE, text later inserted at either end of the span doesn't take the
        // typeface.
        spannable.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        /**
         * Applied both when measuring and when drawing, so the laid-out width matches the glyphs
         * drawn.
         */
        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        private void apply(Paint paint) {
            paint.setTypeface(typeface);
            // Adds subpixel positioning and keeps the paint's other flags.
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
