/*
 * Static editor helpers. They load slide-down and slide-up animations from resources, draw a
 * dashed grid overlay bitmap, and hold a table of option key strings.
 */
package app.sticker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.photo.util.ImageUtils;
import com.lormeza.neon.photo.editor.R;

public class EditorUtils {
    /**
     * Keys run from o1 to o31 in order, so index i holds "o" followed by i + 1.
     */
    public static String[] optionKeys = new String[]{"o1", "o2", "o3", "o4", "o5", "o6", "o7", "o8", "o9", "o10", "o11", "o12", "o13", "o14", "o15", "o16", "o17", "o18", "o19", "o20", "o21", "o22", "o23", "o24", "o25", "o26", "o27", "o28", "o29", "o30", "o31"};

    public static Animation loadSlideDownAnimation(Activity activity) {
        return AnimationUtils.loadAnimation(activity, R.anim.slide_down);
    }

    public static Animation loadSlideUpAnimation(Activity activity) {
        return AnimationUtils.loadAnimation(activity, R.anim.slide_up);
    }

    /**
     * Returns a new ARGB_8888 bitmap, transparent except for the grid: three vertical and three
     * horizontal dashed lines at the quarter, half and three-quarter marks. createBitmap throws if
     * width or height is not positive.
     */
    public static Bitmap createGridOverlayBitmap(Activity activity, int width, int height) {
        Bitmap gridBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gridBitmap);
        Paint paint = new Paint();
        // White lines here; blackPaint below draws the black ones.
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(ImageUtils.dpToPxSystem(activity, 2));
        // Both paints share the same dash pattern (5 on, 5 off, phase 1), so the white and black
        // dashes line up.
        paint.setPathEffect(new DashPathEffect(new float[]{5.0f, 5.0f}, 1.0f));
        paint.setStyle(Paint.Style.STROKE);
        Paint blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStrokeWidth(ImageUtils.dpToPxSystem(activity, 2));
        blackPaint.setPathEffect(new DashPathEffect(new float[]{5.0f, 5.0f}, 1.0f));
        blackPaint.setStyle(Paint.Style.STROKE);
        // Integer division truncates. A width of 1001 puts the vertical lines at x 250, 500 and
        // 750.
        int quarterWidth = width / 4;
        canvas.drawLine(quarterWidth, 0.0f, quarterWidth, height, paint);
        int halfWidth = width / 2;
        canvas.drawLine(halfWidth, 0.0f, halfWidth, height, paint);
        int threeQuarterWidth = (width * 3) / 4;
        canvas.drawLine(threeQuarterWidth, 0.0f, threeQuarterWidth, height, paint);
        int quarterHeight = height / 4;
        canvas.drawLine(0.0f, quarterHeight, width, quarterHeight, paint);
        int halfHeight = height / 2;
        canvas.drawLine(0.0f, halfHeight, width, halfHeight, paint);
        int threeQuarterHeight = (height * 3) / 4;
        canvas.drawLine(0.0f, threeQuarterHeight, width, threeQuarterHeight, paint);
        // second, black set of lines shifted by 2px so the grid shows on light and dark images
        float x = quarterWidth + 2;
        canvas.drawLine(x, 0.0f, x, height, blackPaint);
        x = halfWidth + 2;
        canvas.drawLine(x, 0.0f, x, height, blackPaint);
        x = threeQuarterWidth + 2;
        canvas.drawLine(x, 0.0f, x, height, blackPaint);
        float y = quarterHeight + 2;
        canvas.drawLine(0.0f, y, width, y, blackPaint);
        y = halfHeight + 2;
        canvas.drawLine(0.0f, y, width, y, blackPaint);
        y = threeQuarterHeight + 2;
        canvas.drawLine(0.0f, y, width, y, blackPaint);
        return gridBitmap;
    }
}
