/*
 * Adapts the pair detector to a listener that also receives the touched view. Each onTouchEvent
 * stores the view before dispatch, so the callbacks can pass it on. Spans read from the pair go
 * into the current fields, and moveReference copies them to the previous fields, which
 * getScaleFactor divides by. Unlike the base class, a pair pointer lifting while at least two
 * others stay down sets restartPending. The next move then pairs indices 0 and 1 and begins again,
 * and stop clears the flag.
 */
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
public class ScaleRotateDetector extends PointerPairDetector {

    /**
     * Callbacks of a two-pointer gesture. The defaults accept the gesture and keep the reference.
     */
    public static class ScaleGestureListener {

        public boolean onScaleBegin(View view, ScaleRotateDetector detector) {
            return true;
        }

        public boolean onScale(View view, ScaleRotateDetector detector) {
            return false;
        }

        public void onScaleEnd(View view, ScaleRotateDetector detector) {
        }
    }

    /** The view of the event being handled, handed to the listener. */
    private View view;
    /** Set when a pointer of the gesture lifts while two or more others stay down. */
    private boolean restartPending;

    private float prevSpanX;
    private float prevSpanY;
    private float currSpanX;
    private float currSpanY;

    public ScaleRotateDetector(final ScaleGestureListener listener) {
        this.callbacks = new Callbacks() {
            @Override
            public boolean notifyBegin() {
                return listener.onScaleBegin(view, ScaleRotateDetector.this);
            }

            @Override
            public boolean notifyUpdate() {
                return listener.onScale(view, ScaleRotateDetector.this);
            }

            @Override
            public void notifyEnd() {
                listener.onScaleEnd(view, ScaleRotateDetector.this);
            }
        };
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        // Assigned before handle so that the callbacks, which read this field when they run, pass
        // this event's view.
        this.view = view;
        return handle(event);
    }

    /** After a pointer of the pair lifted with two others down, a move begins with the first two. */
    @Override
    void onMove(MotionEvent event) {
        if (inProgress) {
            super.onMove(event);
        } else if (restartPending && event.getPointerCount() >= 2) {
            restartPending = false;
            // The move comes after the pointer-up, so it no longer holds the lifted pointer, and
            // indices 0 and 1 are two remaining fingers.
            trackPair(event, 0, 1);
            beginWithPair();
        }
    }

    @Override
    void onPointerUp(MotionEvent event) {
        if (inProgress && liftsPairPointer(event)) {
            // With three fingers down and one of the pair lifting, 3 minus 1 leaves 2, so a
            // restart is pending; with two fingers it leaves 1, and no restart is pending.
            end();
            // The event still counts the lifting pointer.
            restartPending = event.getPointerCount() - 1 >= 2;
        }
    }

    @Override
    void stop() {
        super.stop();
        // Clearing the flag keeps a later move from starting a new pair after the stop.
        restartPending = false;
    }

    @Override
    void readSpan(float spanX, float spanY) {
        currSpanX = spanX;
        currSpanY = spanY;
    }

    @Override
    void moveReference() {
        prevSpanX = currSpanX;
        prevSpanY = currSpanY;
    }

    /** A new vector from the first pointer to the second, in the last event. */
    public Vector2D getCurrentSpanVector() {
        // A new Vector2D on every call, holding the span in pixels as read.
        Vector2D vector = new Vector2D();
        vector.set(currSpanX, currSpanY);
        return vector;
    }

    private float getCurrentSpan() {
        // hypot gives the span length; for example, a span of (30, 40) has length 50.
        return (float) Math.hypot(currSpanX, currSpanY);
    }

    private float getPreviousSpan() {
        return (float) Math.hypot(prevSpanX, prevSpanY);
    }

    /** Current span divided by the reference span; 1 when the reference span is zero. */
    public float getScaleFactor() {
        float previous = getPreviousSpan();
        // A reference span of 50 and a current span of 100 give 2. A zero reference, with both
        // pointers on one spot, gives 1 instead of dividing by zero.
        return previous > 0 ? getCurrentSpan() / previous : 1f;
    }
}
