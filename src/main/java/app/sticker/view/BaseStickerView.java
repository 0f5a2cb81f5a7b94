/*
 * Holds the touch modes and the border drawing that every sticker view shares; subclasses draw the
 * content in onDrawSticker and supply the BoxInfo and the listener. The first finger picks remove,
 * handle or drag, and a second finger switches to pinch; each mode reports a down, its moves and
 * an up of one kind. All geometry is worked in the parent's coordinates, because the view's own
 * coordinates turn and move with it. The size lives in boxWidth and boxHeight and the position in
 * the view's X and Y; the info follows only through storeBox, turn and onBoxChanged.
 */
package app.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.sticker.model.BoxInfo;

/**
 * What StickerView and TextSticker share: a box of boxWidth x boxHeight placed with setX/setY in
 * the sticker layer, turned with the view's own rotation, and moved by touch. One finger on the
 * body drags it; one finger on the lower-right handle, or two fingers anywhere, resizes and turns
 * it about its centre; the upper-left handle removes it. The border and both handles are drawn
 * only while the border is visible, which is how the editor marks the selected sticker.
 */
public abstract class BaseStickerView extends View {

    /**
     * Told about presses, moves and releases on the body (touch), by two fingers (scale) and on
     * the resize handle (rotate), and about the sticker's removal with its remove handle
     * (hideAllPanelsOnTouch).
     */
    public interface TouchListener {
        void onTouchDown(android.view.View view);

        void onTouchMove(android.view.View view);

        void onTouchUp(android.view.View view);

        void onScaleDown(android.view.View view);

        void onScaleMove(android.view.View view);

        void onScaleUp(android.view.View view);

        void onRotateDown(android.view.View view);

        void onRotateMove(android.view.View view);

        void onRotateUp(android.view.View view);

        void hideAllPanelsOnTouch();
    }

    /**
     * MODE_DRAG moves the box. MODE_HANDLE resizes and turns it about its centre, following one
     * finger, and MODE_PINCH does the same following two fingers. MODE_NONE ignores moves until
     * the next first finger.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;
    private static final int MODE_PINCH = 3;

    /**
     * Box size in pixels; onMeasure reports exactly these values, so a change needs requestLayout
     * to take effect.
     */
    protected int boxWidth;
    protected int boxHeight;
    protected boolean borderVisible;
    /**
     * Size of the area the centre is kept in; 0 means no limit.
     */
    protected float limitWidth;
    protected float limitHeight;

    /**
     * Pixels per dp, read once. The handle radius is 11dp and the smallest side a resize may reach
     * is 30dp, both rounded to pixels.
     */
    protected final float density;
    protected final int handleRadius;
    protected final int minSize;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sees every event only to catch double taps.
     */
    private final GestureDetector gestureDetector;

    /**
     * Which gesture is in progress; set by a first or second finger and reset to MODE_NONE when
     * that gesture ends.
     */
    private int mode = MODE_NONE;
    /**
     * Last finger point of a drag, in parent coordinates, so each move adds only the change since
     * the previous event.
     */
    private float lastX;
    private float lastY;
    /**
     * Distance, angle, rotation and box size when a resize began. Every move is measured from
     * these rather than from the last move, so rounding does not build up.
     */
    private float startDistance;
    private float startAngle;
    private float startRotation;
    private int startWidth;
    private int startHeight;

    public BaseStickerView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        // At density 2 the handle radius is 22px and minSize is 60px.
        handleRadius = Math.round(11 * density);
        minSize = Math.round(30 * density);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // Never thinner than 1px on low-density screens.
        borderPaint.setStrokeWidth(Math.max(1f, 1.5f * density));
        borderPaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
        borderPaint.setShadowLayer(1.5f * density, 0, 0, Color.BLACK);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);
        handleMarkPaint.setStyle(Paint.Style.STROKE);
        handleMarkPaint.setColor(Color.BLACK);
        handleMarkPaint.setStrokeWidth(Math.max(1f, 1.5f * density));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onStickerDoubleTap();
                return true;
            }
        });
        // The software layer keeps the border's shadow and the 3-D turns drawing the same way
        // everywhere.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Places the box with its upper-left corner at (x, y) of the sticker layer.
     */
    protected void setBox(float x, float y, int width, int height) {
        // Each side is kept at least 1, so the view never measures to zero.
        boxWidth = Math.max(1, width);
        boxHeight = Math.max(1, height);
        setX(x);
        setY(y);
        // requestLayout makes onMeasure report the new size; invalidate redraws the border and the
        // handles.
        requestLayout();
        invalidate();
    }

    /**
     * Places the box where the info says, width x height in size, and turns it by the info's
     * rotation and its x and y bars (the view's turn is 45 - progress).
     */
    protected void placeBox(BoxInfo info, int width, int height) {
        setBox(info.getX(), info.getY(), width, height);
        setRotation(info.getRotation());
        // Progress 45 gives 0 degrees, 0 gives 45 and 90 gives -45. The z bar is not read here:
        // the in-plane turn comes from the info's rotation instead.
        setRotationX(45 - info.getXRotateProg());
        setRotationY(45 - info.getYRotateProg());
    }

    /**
     * Brings the info up to date with the sticker's place, size and rotation.
     */
    protected void storeBox(BoxInfo info) {
        // Only the box is stored; turn and onBoxChanged write the bar progresses as they change.
        info.setX(getX());
        info.setY(getY());
        info.setWidth(boxWidth);
        info.setHeight(boxHeight);
        info.setRotation(getRotation());
    }

    /**
     * Turns the sticker by x, y and z degrees about those axes and keeps the bars' progress.
     */
    protected void turn(int x, int y, int z, int xProg, int yProg, int zProg) {
        // Angles and progresses are taken as given and not checked against each other. The info's
        // rotation stays as it was until storeBox.
        BoxInfo info = getBoxInfo();
        info.setXRotateProg(xProg);
        info.setYRotateProg(yProg);
        info.setZRotateProg(zProg);
        setRotationX(x);
        setRotationY(y);
        setRotation(z);
    }

    public int getXRotateProg() {
        return getBoxInfo().getXRotateProg();
    }

    public int getYRotateProg() {
        return getBoxInfo().getYRotateProg();
    }

    public int getZRotateProg() {
        return getBoxInfo().getZRotateProg();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs: the box size alone decides the view's size.
        setMeasuredDimension(boxWidth, boxHeight);
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }

    /**
     * Draws the border and handles over what onDrawSticker drew.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        onDrawSticker(canvas);
        if (borderVisible) {
            // Half the stroke in from each edge, so the whole dashed line lies inside the view
            // instead of half of it being clipped.
            float inset = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
            // Both handles are circles of handleRadius centred r in from both edges of their
            // corner, the same points that near tests in onTouchEvent.
            float r = handleRadius;
            // upper left: remove (a cross)
            canvas.drawCircle(r, r, r, handlePaint);
            // Each arm of the cross reaches 0.45 r from the centre; with r = 22 that is about 10px
            // each way.
            float c = r * 0.45f;
            canvas.drawLine(r - c, r - c, r + c, r + c, handleMarkPaint);
            canvas.drawLine(r - c, r + c, r + c, r - c, handleMarkPaint);
            // lower right: resize and turn (a ring)
            float hx = getWidth() - r;
            float hy = getHeight() - r;
            canvas.drawCircle(hx, hy, r, handlePaint);
            canvas.drawCircle(hx, hy, r * 0.5f, handleMarkPaint);
        }
    }

    protected abstract void onDrawSticker(Canvas canvas);

    protected void onStickerDoubleTap() {
    }

    /**
     * The info the sticker is made from.
     */
    protected abstract BoxInfo getBoxInfo();

    /**
     * The listener told about touches and the removal; null for none.
     */
    protected abstract TouchListener getTouchListener();

    /**
     * Called when the box size or the rotation changed by touch. A turn by the handle moves the
     * z bar's progress with it (progress = 180 - angle).
     */
    protected void onBoxChanged() {
        // normalise keeps the rotation in -180..180, so progress stays in 0..360: rotation 0 gives
        // 180, -30 gives 210 and 90 gives 90.
        getBoxInfo().setZRotateProg(Math.round(180 - normalise(getRotation())));
    }

    private static final int KIND_TOUCH = 0;
    private static final int KIND_SCALE = 1;
    private static final int KIND_ROTATE = 2;

    /**
     * Turns a kind into the listener call for the start of a gesture and does nothing without a
     * listener. notifyMove and notifyUp follow the same pattern for moves and ends.
     */
    private void notifyDown(int kind) {
        TouchListener listener = getTouchListener();
        if (listener == null) {
            return;
        }
        if (kind == KIND_SCALE) {
            listener.onScaleDown(this);
        } else if (kind == KIND_ROTATE) {
            listener.onRotateDown(this);
        } else {
            listener.onTouchDown(this);
        }
    }

    private void notifyMove(int kind) {
        TouchListener listener = getTouchListener();
        if (listener == null) {
            return;
        }
        if (kind == KIND_SCALE) {
            listener.onScaleMove(this);
        } else if (kind == KIND_ROTATE) {
            listener.onRotateMove(this);
        } else {
            listener.onTouchMove(this);
        }
    }

    private void notifyUp(int kind) {
        TouchListener listener = getTouchListener();
        if (listener == null) {
            return;
        }
        if (kind == KIND_SCALE) {
            listener.onScaleUp(this);
        } else if (kind == KIND_ROTATE) {
            listener.onRotateUp(this);
        } else {
            listener.onTouchUp(this);
        }
    }

    /**
     * The point of pointer index in the parent's coordinates.
     */
    private float[] toParent(MotionEvent event, int index) {
        // getMatrix holds the view's translation, rotation and 3-D turns. Mapping the local point
        // through it and adding the layout position gives the finger's place in the parent,
        // however the sticker is turned.
        float[] point = {event.getX(index), event.getY(index)};
        getMatrix().mapPoints(point);
        point[0] += getLeft();
        point[1] += getTop();
        return point;
    }

    private float centreX() {
        // The pivot is the box centre, so rotations leave this point fixed, and it can be found
        // from X, Y and the size alone.
        return getX() + boxWidth / 2f;
    }

    private float centreY() {
        return getY() + boxHeight / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the double-tap detector first; its result doesn't change the
        // handling below.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float lx = event.getX();
                float ly = event.getY();
                // The hit tests use the local point, which follows the box's own corners at any
                // rotation; the drag starts from the parent point.
                float[] p = toParent(event, 0);
                lastX = p[0];
                lastY = p[1];
                if (borderVisible && near(lx, ly, handleRadius, handleRadius)) {
                    // Removal ends the handling here, before bringToFront, so a removed sticker is
                    // neither raised nor given a mode.
                    remove();
                    return true;
                }
                // Raises the touched sticker above its siblings before any change, so it draws on
                // top while it moves.
                bringToFront();
                // The handle is live only while the border shows, so the first touch on an
                // unselected sticker starts a drag, even at a corner.
                if (borderVisible && near(lx, ly, getWidth() - handleRadius, getHeight() - handleRadius)) {
                    mode = MODE_HANDLE;
                    // The centre is the fixed point and the finger the moving one, so moving away
                    // from the centre grows the box and circling it turns the box.
                    startTransform(centreX(), centreY(), p[0], p[1]);
                    notifyDown(KIND_ROTATE);
                } else {
                    mode = MODE_DRAG;
                    notifyDown(KIND_TOUCH);
                }
                // Shows the border and handles from now on; nothing in this class hides them
                // again.
                setBorderVisibility(true);
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only the second finger starts a pinch. A third or later finger is ignored, and
                // pinch moves always use pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    if (mode == MODE_DRAG) {
                        // A drag in progress is closed with onTouchUp before onScaleDown, so the
                        // listener sees the drag end before the scale begins.
                        notifyUp(KIND_TOUCH);
                    }
                    float[] p0 = toParent(event, 0);
                    float[] p1 = toParent(event, 1);
                    mode = MODE_PINCH;
                    startTransform(p0[0], p0[1], p1[0], p1[1]);
                    notifyDown(KIND_SCALE);
                    setBorderVisibility(true);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mode == MODE_DRAG) {
                    float[] p = toParent(event, 0);
                    // Moves by the change in parent coordinates; local coordinates would shift as
                    // the view itself moves under the finger.
                    moveBy(p[0] - lastX, p[1] - lastY);
                    lastX = p[0];
                    lastY = p[1];
                    notifyMove(KIND_TOUCH);
                } else if (mode == MODE_HANDLE) {
                    float[] p = toParent(event, 0);
                    transformTo(centreX(), centreY(), p[0], p[1]);
                    notifyMove(KIND_ROTATE);
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float[] p0 = toParent(event, 0);
                    float[] p1 = toParent(event, 1);
                    transformTo(p0[0], p0[1], p1[0], p1[1]);
                    notifyMove(KIND_SCALE);
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting either finger ends the pinch. The finger left down does nothing until it
                // lifts, and the final ACTION_UP then reports nothing because mode is already
                // MODE_NONE.
                if (mode == MODE_PINCH) {
                    mode = MODE_NONE;
                    notifyUp(KIND_SCALE);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The ended mode is read before the reset so that the matching up callback is
                // chosen; a cancel reports the same as a release.
                int ended = mode;
                mode = MODE_NONE;
                if (ended == MODE_DRAG) {
                    notifyUp(KIND_TOUCH);
                } else if (ended == MODE_HANDLE) {
                    notifyUp(KIND_ROTATE);
                } else if (ended == MODE_PINCH) {
                    notifyUp(KIND_SCALE);
                }
                return true;
            }
            default:
                // Every event is consumed, so touches on a sticker never reach the views beneath
                // it.
                return true;
        }
    }

    private boolean near(float x, float y, float cx, float cy) {
        // The hit area is a square reaching 1.6 handle radii from the handle's centre, larger than
        // the drawn circle: with r = 22, a touch within 35.2px on both axes counts.
        float reach = handleRadius * 1.6f;
        return Math.abs(x - cx) <= reach && Math.abs(y - cy) <= reach;
    }

    private void startTransform(float ax, float ay, float bx, float by) {
        // The distance is at least 1, so transformTo never divides by zero when both points start
        // together.
        startDistance = Math.max(1f, (float) Math.hypot(bx - ax, by - ay));
        startAngle = (float) Math.toDegrees(Math.atan2(by - ay, bx - ax));
        startRotation = getRotation();
        startWidth = boxWidth;
        startHeight = boxHeight;
    }

    /**
     * Resizes about the centre by the change in distance between the two points, keeping the
     * aspect ratio, and turns by the change in their angle.
     */
    private void transformTo(float ax, float ay, float bx, float by) {
        float distance = (float) Math.hypot(bx - ax, by - ay);
        float angle = (float) Math.toDegrees(Math.atan2(by - ay, bx - ax));
        // Example: startDistance 100 and distance 150 give scale 1.5, so 200 x 100 becomes 300 x
        // 150.
        float scale = distance / startDistance;
        float smaller = Math.min(startWidth, startHeight);
        // The smaller side may not fall below minSize. With minSize 60, a 200 x 100 box and scale
        // 0.4, the short side would be 40, so scale becomes 0.6 and the box 120 x 60, keeping its
        // ratio.
        if (smaller * scale < minSize) {
            scale = minSize / smaller;
        }
        int width = Math.round(startWidth * scale);
        int height = Math.round(startHeight * scale);
        // The centre is read before the size changes, so the box grows and shrinks about it.
        float cx = centreX();
        float cy = centreY();
        boxWidth = width;
        boxHeight = height;
        setX(cx - width / 2f);
        setY(cy - height / 2f);
        // Turns by how far the line between the two points has turned since the start: start
        // rotation 10, start angle 45 and current angle 90 give 55 degrees.
        setRotation(normalise(startRotation + angle - startAngle));
        requestLayout();
        invalidate();
        onBoxChanged();
    }

    private static float normalise(float degrees) {
        // Java's % keeps the sign, so the result lands in -180..180: 370 gives 10, 200 gives -160
        // and -190 gives 170.
        float d = degrees % 360f;
        if (d > 180f) {
            d -= 360f;
        } else if (d < -180f) {
            d += 360f;
        }
        return d;
    }

    private void moveBy(float dx, float dy) {
        float x = getX() + dx;
        float y = getY() + dy;
        // The centre stays inside the limit area, so a sticker can't be lost off the canvas.
        if (limitWidth > 0) {
            // Example: limit 1000 and width 200 allow x from -100 to 900, so the centre stays in
            // 0..1000.
            x = Math.max(-boxWidth / 2f, Math.min(x, limitWidth - boxWidth / 2f));
        }
        if (limitHeight > 0) {
            y = Math.max(-boxHeight / 2f, Math.min(y, limitHeight - boxHeight / 2f));
        }
        setX(x);
        setY(y);
    }

    private void remove() {
        // The parent may already be gone, in which case only the listener is told.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        TouchListener listener = getTouchListener();
        if (listener != null) {
            listener.hideAllPanelsOnTouch();
        }
    }
}
