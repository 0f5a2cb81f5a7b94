/*
 * Keeps the mask pre-rendered in a bitmap the size of the layout and rebuilds it whenever the mask
 * or the size changes, so each draw only composites it. Drawing renders the children into an
 * offscreen layer and then paints the mask bitmap over them, so the mask trims only the children
 * and never what lies behind the layout.
 */
package com.lormeza.neon.photo.editor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that masks what it draws with a drawable: the children show only where the mask is
 * opaque (PorterDuff DST_IN). The mask is stretched over the whole layout. With no mask it draws as a
 * plain FrameLayout.
 */
public class MaskableFrameLayout extends FrameLayout {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Drawable mask;
    private Bitmap maskBitmap;

    public MaskableFrameLayout(Context context) {
        super(context);
        init();
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(Drawable drawable) {
        this.mask = drawable;
        // Before layout the size is 0 and no bitmap is built; onSizeChanged builds it once the
        // layout has a size.
        rebuildMask(getWidth(), getHeight());
        invalidate();
    }

    public Drawable getMask() {
        return this.mask;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuildMask(w, h);
    }

    private void rebuildMask(int width, int height) {
        // The old bitmap is freed first on every call, so a null mask or an empty size leaves
        // none, and dispatchDraw then falls back to plain drawing.
        if (this.maskBitmap != null) {
            this.maskBitmap.recycle();
            this.maskBitmap = null;
        }
        if (this.mask == null || width <= 0 || height <= 0) {
            return;
        }
        this.maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.mask.setBounds(0, 0, width, height);
        this.mask.draw(new Canvas(this.maskBitmap));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.maskBitmap == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // Without this offscreen layer, DST_IN would also clear whatever the window drew
        // underneath; restoreToCount composites the masked result back.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        canvas.drawBitmap(this.maskBitmap, 0, 0, this.maskPaint);
        canvas.restoreToCount(layer);
    }
}
