/*
 * When the second pointer goes down, the pair is taken and its span and midpoint are recorded: the
 * midpoint goes to the anchor as both start and reference. Each move then reads the pair again.
 * Before the drag begins, a span change of the touch slop or more ends it. Otherwise the move goes
 * to followPastSlop, which asks the listener to begin and then reports updates. moveReference
 * hands the current midpoint to the anchor, and the drag deltas are read against it.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects a two-finger drag: two pointers moving together while the distance between them stays
 * about the same. The gesture begins once their midpoint has moved past the touch slop with the
 * distance changed by less than the slop. The delta reported to {@link GestureListener#onUpdate}
 * runs from the reference midpoint, which moves to the current midpoint whenever onUpdate returns
 * true.
 */
public class DragDetector extends PointerPairDetector {

    /** Callbacks of a drag gesture. */
    public static class Listener extends GestureListener<DragDetector> {
    }

    private final FocusAnchor anchor;

    private float startSpan;
    private float span;

    public DragDetector(Context context, Listener listener) {
        this.callbacks = reportTo(listener, this);
        this.anchor = new FocusAnchor(context);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return handle(event);
    }

    /** Pairs the second pointer down; the drag begins only once the pair has moved. */
    @Override
    void onPointerDown(MotionEvent event) {
        // A third finger while a pair is already tracked does not restart the gesture.
        if (!hasPair() && event.getPointerCount() >= 2) {
            trackNewPair(event);
            // The span current when the pair is taken is the baseline for the pinch test.
            startSpan = span;
            anchor.restart(focusX, focusY);
        }
    }

    @Override
    void onMove(MotionEvent event) {
        if (!hasPair() || !readPairOrEnd(event)) {
            return;
        }
        // This test applies only before the drag begins. Once it is in progress, span changes no
        // longer end it. For example, with a slop of 8 and a starting span of 200, a span of 209
        // ends the pair.
        if (!inProgress && Math.abs(span - startSpan) >= anchor.touchSlop) {
            // The fingers pinch or spread: not a drag.
            end();
            return;
        }
        followPastSlop(anchor);
    }

    @Override
    void readSpan(float spanX, float spanY) {
        // The two spans become one distance: spans of 30 and 40 give 50.
        span = (float) Math.hypot(spanX, spanY);
    }

    @Override
    void moveReference() {
        anchor.moveReference(focusX, focusY);
    }

    /** Horizontal movement of the midpoint since the reference. */
    public float getDragDeltaX() {
        // With a reference of 100 and a focus of 112, this returns 12.
        return anchor.deltaX(focusX);
    }

    /** Vertical movement of the midpoint since the reference. */
    public float getDragDeltaY() {
        return anchor.deltaY(focusY);
    }
}
