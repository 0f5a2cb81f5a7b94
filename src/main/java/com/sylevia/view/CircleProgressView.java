/*
 * Keeps only the clamped percent. setProgress stores it and requests a redraw, and onDraw works
 * out a centred square from the current size and padding every time, so no layout hook is needed.
 * Stroke widths and the text size scale with screen density.
 */
package com.sylevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress: a faint ring, an arc for the percentage (0..100) and the number in the
 * middle.
 */
public class CircleProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(Color.argb(90, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
    }

    /** Progress in percent; values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by a full stroke width on each side, so the stroke, which is drawn
        // centred on the oval's edge, is not cut off at the view's bounds.
        float inset = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // If the view is too small to fit the ring inside its insets, nothing is drawn.
        if (size <= 2 * inset) {
            return;
        }
        // Centres the square along the longer side: content of 200 x 120 gives size 120 and a left
        // offset of 40 past the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(oval, ringPaint);
        // The arc starts at 12 o'clock (-90°) and sweeps clockwise: 25 percent gives a 90° quarter
        // arc, and 0 draws nothing over the ring.
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, arcPaint);
        // Ascent is negative, so this centres the glyphs vertically: an ascent of -10 and a
        // descent of 3 put the baseline 3.5 px below the centre.
        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", oval.centerX(), baseline, textPaint);
    }
}
