package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap sticker drawn through a matrix on a view that fills its container. One finger drags
 * it, two fingers pinch-scale and rotate it. In edit mode it shows a border, a delete handle on
 * the top-left corner and a scale/rotate handle on the bottom-right corner. Touches that miss the
 * sticker and its handles are not consumed, so they reach the views below.
 */
public class EditableItem extends View {

    /** Tells the owner of the sticker what the user did with it. */
    public interface OperationListener {
        /** The delete handle was tapped. */
        void onRemove();

        /** The sticker was touched; the owner may move it to the top of its list. */
        void onRaise(EditableItem editableItem);

        /** The sticker was touched while not in edit mode; the owner may make it the edited one. */
        void onFocus(EditableItem editableItem);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PINCH = 2;
    private static final int MODE_HANDLE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final float minSize;

    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    public EditableItem(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        minSize = 4 * handleRadius;

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        handleMarkPaint.setColor(Color.BLACK);
        handleMarkPaint.setStrokeWidth(2 * density);
        handleMarkPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        placeIfNeeded();
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfNeeded();
    }

    /** Centres the bitmap, scaled to half the view's width, once the view has a size. */
    private void placeIfNeeded() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = (getWidth() / 2f) / bitmap.getWidth();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /** Corners of the bitmap on the view: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    private float[] center() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], borderPaint);
        }
        float r = handleRadius;
        float m = r * 0.45f;

        // Delete handle: a cross.
        float dx = c[0];
        float dy = c[1];
        canvas.drawCircle(dx, dy, r, handlePaint);
        canvas.drawLine(dx - m, dy - m, dx + m, dy + m, handleMarkPaint);
        canvas.drawLine(dx - m, dy + m, dx + m, dy - m, handleMarkPaint);

        // Scale/rotate handle: a diagonal double arrow.
        float sx = c[4];
        float sy = c[5];
        canvas.drawCircle(sx, sy, r, handlePaint);
        canvas.drawLine(sx - m, sy - m, sx + m, sy + m, handleMarkPaint);
        canvas.drawLine(sx - m, sy - m, sx - m, sy, handleMarkPaint);
        canvas.drawLine(sx - m, sy - m, sx, sy - m, handleMarkPaint);
        canvas.drawLine(sx + m, sy + m, sx + m, sy, handleMarkPaint);
        canvas.drawLine(sx + m, sy + m, sx, sy + m, handleMarkPaint);
    }

    private boolean inHandle(float hx, float hy, float x, float y) {
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
    }

    private boolean inBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(point[0], point[1]);
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    /** Scales about (px, py) unless the sticker's shorter mapped side would drop below minSize. */
    private void scaleAbout(float factor, float px, float py) {
        if (factor < 1f) {
            float[] c = corners();
            float side = Math.min(distance(c[0], c[1], c[2], c[3]), distance(c[2], c[3], c[4], c[5]));
            if (side * factor < minSize) {
                return;
            }
        }
        matrix.postScale(factor, factor, px, py);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                if (inEdit && inHandle(c[0], c[1], x, y)) {
                    mode = MODE_NONE;
                    if (operationListener != null) {
                        operationListener.onRemove();
                    }
                    return true;
                }
                if (inEdit && inHandle(c[4], c[5], x, y)) {
                    float[] center = center();
                    mode = MODE_HANDLE;
                    lastDistance = distance(center[0], center[1], x, y);
                    lastAngle = angle(center[0], center[1], x, y);
                    return true;
                }
                if (!inBitmap(x, y)) {
                    mode = MODE_NONE;
                    return false;
                }
                mode = MODE_DRAG;
                lastX = x;
                lastY = y;
                if (operationListener != null) {
                    operationListener.onRaise(this);
                    if (!inEdit) {
                        operationListener.onFocus(this);
                    }
                }
                return true;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == MODE_DRAG && event.getPointerCount() >= 2) {
                    mode = MODE_PINCH;
                    lastDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float x0 = event.getX(0);
                    float y0 = event.getY(0);
                    float x1 = event.getX(1);
                    float y1 = event.getY(1);
                    float dist = distance(x0, y0, x1, y1);
                    float ang = angle(x0, y0, x1, y1);
                    float px = (x0 + x1) / 2f;
                    float py = (y0 + y1) / 2f;
                    if (lastDistance > 0) {
                        scaleAbout(dist / lastDistance, px, py);
                    }
                    matrix.postRotate(ang - lastAngle, px, py);
                    lastDistance = dist;
                    lastAngle = ang;
                    invalidate();
                } else if (mode == MODE_HANDLE) {
                    float[] center = center();
                    float dist = distance(center[0], center[1], x, y);
                    float ang = angle(center[0], center[1], x, y);
                    if (lastDistance > 0) {
                        scaleAbout(dist / lastDistance, center[0], center[1]);
                    }
                    matrix.postRotate(ang - lastAngle, center[0], center[1]);
                    lastDistance = dist;
                    lastAngle = ang;
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_PINCH) {
                    // Carry on dragging with the pointer that stays down.
                    int upIndex = event.getActionIndex();
                    int stayIndex = upIndex == 0 ? 1 : 0;
                    lastX = event.getX(stayIndex);
                    lastY = event.getY(stayIndex);
                    mode = MODE_DRAG;
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
