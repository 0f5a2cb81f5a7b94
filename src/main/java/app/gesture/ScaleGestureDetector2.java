package app.gesture;

import android.view.MotionEvent;
import android.view.View;

import app.photo.util.Vector2D;

/**
 * Two-pointer scale/rotate detector that hands the touched view to its listener.
 * <p>
 * The gesture is measured against a reference pair of pointer positions, taken when the gesture
 * begins. The reference moves to the current positions only when {@link ScaleGestureListener#onScale}
 * returns true; while it returns false, every value (scale factor, span vector, focus) keeps
 * relating to the positions where the gesture began.
 */
public class ScaleGestureDetector2 {

    private static final int INVALID_POINTER_ID = MotionEvent.INVALID_POINTER_ID;

    /**
     * Callbacks of a two-pointer gesture. The defaults accept the gesture and keep the reference.
     */
    public static class ScaleGestureListener {

        public boolean onScaleBegin(View view, ScaleGestureDetector2 detector) {
            return true;
        }

        public boolean onScale(View view, ScaleGestureDetector2 detector) {
            return false;
        }

        public void onScaleEnd(View view, ScaleGestureDetector2 detector) {
        }
    }

    private final ScaleGestureListener listener;

    private boolean inProgress;
    /** Set when a pointer of the gesture lifts while two or more others stay down. */
    private boolean restartPending;
    private int firstPointerId = INVALID_POINTER_ID;
    private int secondPointerId = INVALID_POINTER_ID;

    private float prevSpanX;
    private float prevSpanY;
    private float currSpanX;
    private float currSpanY;
    private float focusX;
    private float focusY;

    public ScaleGestureDetector2(ScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                reset(view);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (!inProgress && event.getPointerCount() >= 2) {
                    int newIndex = event.getActionIndex();
                    int otherIndex = newIndex == 0 ? 1 : 0;
                    begin(view, event, otherIndex, newIndex);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    int firstIndex = event.findPointerIndex(firstPointerId);
                    int secondIndex = event.findPointerIndex(secondPointerId);
                    if (firstIndex < 0 || secondIndex < 0) {
                        end(view);
                        break;
                    }
                    readPointers(event, firstIndex, secondIndex);
                    if (listener.onScale(view, this)) {
                        prevSpanX = currSpanX;
                        prevSpanY = currSpanY;
                    }
                } else if (restartPending && event.getPointerCount() >= 2) {
                    restartPending = false;
                    begin(view, event, 0, 1);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                int upId = event.getPointerId(event.getActionIndex());
                if (inProgress && (upId == firstPointerId || upId == secondPointerId)) {
                    end(view);
                    // The event still counts the lifting pointer.
                    restartPending = event.getPointerCount() - 1 >= 2;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset(view);
                break;
        }
        return true;
    }

    private void begin(View view, MotionEvent event, int firstIndex, int secondIndex) {
        firstPointerId = event.getPointerId(firstIndex);
        secondPointerId = event.getPointerId(secondIndex);
        readPointers(event, firstIndex, secondIndex);
        prevSpanX = currSpanX;
        prevSpanY = currSpanY;
        inProgress = listener.onScaleBegin(view, this);
        if (!inProgress) {
            firstPointerId = INVALID_POINTER_ID;
            secondPointerId = INVALID_POINTER_ID;
        }
    }

    private void end(View view) {
        if (inProgress) {
            inProgress = false;
            listener.onScaleEnd(view, this);
        }
        firstPointerId = INVALID_POINTER_ID;
        secondPointerId = INVALID_POINTER_ID;
    }

    private void reset(View view) {
        end(view);
        restartPending = false;
    }

    private void readPointers(MotionEvent event, int firstIndex, int secondIndex) {
        float x0 = event.getX(firstIndex);
        float y0 = event.getY(firstIndex);
        float x1 = event.getX(secondIndex);
        float y1 = event.getY(secondIndex);
        currSpanX = x1 - x0;
        currSpanY = y1 - y0;
        focusX = (x0 + x1) / 2f;
        focusY = (y0 + y1) / 2f;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /** Midpoint of the two pointers in the last event. */
    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /** A new vector from the first pointer to the second, in the last event. */
    public Vector2D getCurrentSpanVector() {
        Vector2D vector = new Vector2D();
        vector.set(currSpanX, currSpanY);
        return vector;
    }

    private float getCurrentSpan() {
        return (float) Math.hypot(currSpanX, currSpanY);
    }

    private float getPreviousSpan() {
        return (float) Math.hypot(prevSpanX, prevSpanY);
    }

    /** Current span divided by the reference span; 1 when the reference span is zero. */
    public float getScaleFactor() {
        float previous = getPreviousSpan();
        return previous > 0 ? getCurrentSpan() / previous : 1f;
    }
}
