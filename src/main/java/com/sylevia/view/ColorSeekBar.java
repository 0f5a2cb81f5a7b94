/*
 * Stores the thumb position as a fraction 0..1 of the bar. Touches set it, onDraw places the thumb
 * from it, and getColor blends the two neighbouring stops of the same list the gradient is drawn
 * from, so the picked colour matches what lies under the thumb. The geometry and the gradient are
 * rebuilt only in onSizeChanged, and until the view has a width it neither draws nor takes
 * touches.
 */
package com.sylevia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal colour bar (black, the hues, white); dragging along it picks a colour.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }

    /**
     * Nine evenly spaced stops, so each pair covers an eighth of the bar.
     */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED, Color.WHITE};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    /**
     * An eighth lands exactly on the second stop, so the thumb starts on red.
     */
    private float fraction = 1f / 8f;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** The colour under the thumb. */
    public int getColor() {
        float scaled = fraction * (COLORS.length - 1);
        // The clamp makes fraction 1 (scaled 8) use the last pair with t = 1, which yields white
        // instead of reading past the array.
        int index = Math.min((int) scaled, COLORS.length - 2);
        float t = scaled - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        // Blends each channel linearly: fraction 1/16 gives scaled 0.5, halfway from black to red,
        // which is rgb(127, 0, 0).
        return Color.rgb(
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = h / 2f;
        // The bar is a third of the height and is inset by half the height at each end, so the
        // thumb circle fits at either extreme; h = 60 gives a band from y 20 to y 40.
        bar.set(getPaddingLeft() + radius, h / 2f - h / 6f, w - getPaddingRight() - radius, h / 2f + h / 6f);
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bar.width() <= 0) {
            return;
        }
        canvas.drawRoundRect(bar, bar.height() / 2f, bar.height() / 2f, barPaint);
        float x = bar.left + fraction * bar.width();
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 2f - thumbPaint.getStrokeWidth(), thumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bar.width() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Holds the parent off while the finger is down, so a scrolling container does not
                // take the drag; the hold is released on UP.
                getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
                // Touches left or right of the bar clamp to its ends.
                fraction = Math.max(0f, Math.min(1f, (event.getX() - bar.left) / bar.width()));
                invalidate();
                if (listener != null) {
                    listener.onColorChange(getColor());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
