package app.sticker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.photo.util.ImageUtils;
import com.lormeza.neon.photo.editor.R;

public class EditorUtils {
    /**
     * 31 keys; index k holds "o" followed by k+1, so index 0 is "o1" and index 30 is "o31".
     */
    public static String[] optionKeys = new String[]{"o1", "o2", "o3", "o4", "o5", "o6", "o7", "o8", "o9", "o10", "o11", "o12", "o13", "o14", "o15", "o16", "o17", "o18", "o19", "o20", "o21", "o22", "o23", "o24", "o25", "o26", "o27", "o28", "o29", "o30", "o31"};

    /**
     * Each call loads a new Animation instance, so callers can run them independently.
     */
    public static Animation loadSlideDownAnimation(Activity activity) {
        return AnimationUtils.loadAnimation(activity, R.anim.slide_down);
    }

    public static Animation loadSlideUpAnimation(Activity activity) {
        return AnimationUtils.loadAnimation(activity, R.anim.slide_up);
    }

    /**
     * Draws dashed guide lines at a quarter, half and three quarters of the width and the height
     * on a transparent ARGB_8888 bitmap. Width and height must be positive or createBitmap throws.
     * Example: a width of 1000 puts the vertical lines at x=250, 500 and 750.
     */
    public static Bitmap createGridOverlayBitmap(Activity activity, int i, int i2) {
        Bitmap createBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        // -1 is opaque white as an ARGB int; paint2 below uses -16777216, opaque black.
        paint.setColor(-1);
        paint.setStrokeWidth(ImageUtils.dpToPxSystem(activity, 2));
        // Dashes are 5 px on and 5 px off, with a phase of 1.
        paint.setPathEffect(new DashPathEffect(new float[]{5.0f, 5.0f}, 1.0f));
        paint.setStyle(Paint.Style.STROKE);
        Paint paint2 = new Paint();
        paint2.setColor(-16777216);
        paint2.setStrokeWidth(ImageUtils.dpToPxSystem(activity, 2));
        paint2.setPathEffect(new DashPathEffect(new float[]{5.0f, 5.0f}, 1.0f));
        paint2.setStyle(Paint.Style.STROKE);
        int i3 = i / 4;
        float f = (float) i3;
        float f2 = (float) i2;
        canvas.drawLine(f, 0.0f, f, f2, paint);
        int i4 = i / 2;
        float f3 = (float) i4;
        canvas.drawLine(f3, 0.0f, f3, f2, paint);
        // Multiplying before dividing keeps precision: a width of 10 gives 30/4=7, whereas
        // 3*(10/4) would give 6.
        int i5 = (i * 3) / 4;
        float f4 = (float) i5;
        canvas.drawLine(f4, 0.0f, f4, f2, paint);
        int i6 = i2 / 4;
        float f5 = (float) i6;
        float f6 = (float) i;
        canvas.drawLine(0.0f, f5, f6, f5, paint);
        int i7 = i2 / 2;
        float f7 = (float) i7;
        canvas.drawLine(0.0f, f7, f6, f7, paint);
        int i8 = (i2 * 3) / 4;
        float f8 = (float) i8;
        canvas.drawLine(0.0f, f8, f6, f8, paint);
        // second, black set of lines shifted by 2px so the grid shows on light and dark images
        f = (float) (i3 + 2);
        canvas.drawLine(f, 0.0f, f, f2, paint2);
        f = (float) (i4 + 2);
        canvas.drawLine(f, 0.0f, f, f2, paint2);
        f = (float) (i5 + 2);
        canvas.drawLine(f, 0.0f, f, f2, paint2);
        f = (float) (i6 + 2);
        canvas.drawLine(0.0f, f, f6, f, paint2);
        f = (float) (i7 + 2);
        canvas.drawLine(0.0f, f, f6, f, paint2);
        f = (float) (i8 + 2);
        canvas.drawLine(0.0f, f, f6, f, paint2);
        return createBitmap;
    }
}
