/*
 * onCreate copies the shared bitmap into a mutable ARGB_8888 bitmap, hosts it in an EraseView
 * filling the frame, and ties the seek bar to the brush size; strokes change only that copy.
 * EraseView keeps a matrix fitting the bitmap into the view, plus its inverse. It maps each touch
 * back to bitmap pixels and draws a CLEAR stroke on a canvas backed by the bitmap. Done publishes
 * the copy, and back discards it.
 */
package com.lormeza.neon.photo.editor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lormeza.neon.photo.editor.R;

import app.photo.util.ImageUtils;

/**
 * Eraser: the cut-out held in ImageUtils.background is shown, and a finger drawn over it makes those
 * pixels transparent. Done puts the erased bitmap back in ImageUtils.background and returns RESULT_OK;
 * back and the toolbar arrow return RESULT_CANCELED and leave ImageUtils.background as it was.
 */
public class EditImage extends AppCompatActivity {
    /**
     * Seek bar progress is added to this, so the brush is never below 5 dp: progress 15 gives 20
     * dp, which is 60 px at density 3.
     */
    private static final int MIN_BRUSH_DP = 5;

    private EraseView eraseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tbEditImage);
        toolbar.setTitle(R.string.erase_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditImage.this.onBackPressed();
            }
        });

        // Without a picture, the screen closes at once with RESULT_CANCELED, before any view is
        // built.
        Bitmap source = ImageUtils.background;
        if (source == null) {
            Toast.makeText(getApplicationContext(), R.string.please_select_picture, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Working on a mutable copy is what lets back leave ImageUtils.background untouched.
        // ARGB_8888 has the alpha channel that cleared pixels need in order to become transparent.
        this.eraseView = new EraseView(this, source.copy(Bitmap.Config.ARGB_8888, true));
        FrameLayout container = (FrameLayout) findViewById(R.id.flEditImage);
        container.addView(this.eraseView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        SeekBar brushSize = (SeekBar) findViewById(R.id.sbBrushSize);
        // The initial size comes from the seek bar's current progress, because the listener fires
        // only on a change.
        this.eraseView.setBrushSize(dpToPx(MIN_BRUSH_DP + brushSize.getProgress()));
        brushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EditImage.this.eraseView.setBrushSize(dpToPx(MIN_BRUSH_DP + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((Button) findViewById(R.id.btnEraseDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtils.background = EditImage.this.eraseView.getBitmap();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Example: 20 dp at density 2.5 gives 50 px.
     */
    private float dpToPx(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Shows a bitmap fitted in the centre of the view, and clears the bitmap's pixels under a stroke
     * drawn by one finger.
     */
    public static class EraseView extends View {
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint checkPaint = new Paint();
        private final Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private final float[] point = new float[2];
        private Bitmap bitmap;
        private Canvas bitmapCanvas;
        /**
         * This default applies until setBrushSize is called, which onCreate does right away.
         */
        private float brushSize = 20f;
        private float lastX;
        private float lastY;

        public EraseView(Context context, Bitmap bitmap) {
            super(context);
            this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.erasePaint.setStyle(Paint.Style.STROKE);
            this.erasePaint.setStrokeCap(Paint.Cap.ROUND);
            this.erasePaint.setStrokeJoin(Paint.Join.ROUND);
            this.checkPaint.setColor(Color.LTGRAY);
            setBitmap(bitmap);
        }

        /**
         * A Canvas is bound to the bitmap, so the bitmap must be mutable; the matrix is then refit
         * to its size.
         */
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.bitmapCanvas = new Canvas(bitmap);
            updateMatrix();
            invalidate();
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        /** The brush diameter in view pixels. */
        public void setBrushSize(float size) {
            this.brushSize = size;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            updateMatrix();
        }

        /**
         * Before layout the view is 0 by 0 and the matrix stays identity; onSizeChanged refits it.
         * Example: a 1000x500 bitmap in a 1080x1920 view scales by 1.08 to 1080x540 and moves down
         * 690 to sit centred.
         */
        private void updateMatrix() {
            this.matrix.reset();
            if (getWidth() > 0 && getHeight() > 0) {
                this.matrix.setRectToRect(new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()),
                        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            }
            // The inverse is recomputed with every matrix change, so onTouchEvent and erase use
            // the same fit.
            this.matrix.invert(this.inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // A checkerboard behind the picture shows where it is transparent.
            int cell = Math.max(8, getWidth() / 24);
            // Example: a 720 px wide view gives 30 px cells, and views under 192 px wide use 8 px
            // cells.
            for (int y = 0; y < getHeight(); y += cell) {
                // Odd rows start one cell in, so the grey squares alternate and form the
                // checkerboard.
                for (int x = (y / cell) % 2 == 0 ? 0 : cell; x < getWidth(); x += 2 * cell) {
                    canvas.drawRect(x, y, x + cell, y + cell, this.checkPaint);
                }
            }
            canvas.drawBitmap(this.bitmap, this.matrix, this.bitmapPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            this.point[0] = event.getX();
            this.point[1] = event.getY();
            // Event coordinates are in view pixels; after this they are in bitmap pixels, so
            // strokes land under the finger at any fit.
            this.inverse.mapPoints(this.point);
            float x = this.point[0];
            float y = this.point[1];
            switch (event.getActionMasked()) {
                // Returning true for down is what keeps the following moves coming to this view.
                case MotionEvent.ACTION_DOWN:
                    this.lastX = x;
                    this.lastY = y;
                    erase(x, y, x, y);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Each move erases the segment from the previous point, so fast drags leave no
                    // gaps. Only the first pointer's coordinates are used.
                    erase(this.lastX, this.lastY, x, y);
                    this.lastX = x;
                    this.lastY = y;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        /** Clears the stroke between two points given in bitmap pixels. */
        private void erase(float fromX, float fromY, float toX, float toY) {
            // The brush size is in view pixels; the inverse matrix's scale turns it into bitmap pixels.
            this.erasePaint.setStrokeWidth(Math.max(1f, this.inverse.mapRadius(this.brushSize)));
            // Example: a 60 px brush over a bitmap shown at 1.5x becomes a 40 px stroke in bitmap
            // pixels.
            Path path = new Path();
            path.moveTo(fromX, fromY);
            path.lineTo(toX, toY);
            if (fromX == toX && fromY == toY) {
                // A path of zero length draws nothing; a dot stands for a tap.
                this.erasePaint.setStyle(Paint.Style.FILL);
                this.bitmapCanvas.drawCircle(toX, toY, this.erasePaint.getStrokeWidth() / 2f, this.erasePaint);
                // The style is restored so the next move draws a stroke again.
                this.erasePaint.setStyle(Paint.Style.STROKE);
            } else {
                this.bitmapCanvas.drawPath(path, this.erasePaint);
            }
            // Redraws the view so the cleared pixels show over the checkerboard.
            invalidate();
        }
    }
}
