/*
 * Tracks the mean position of every pointer down and reports its movement to a move listener. A
 * down, or any pointer going down or up, restarts the anchor at the new focus, so adding or
 * lifting a finger never counts as movement. Each move recomputes the focus and hands the anchor
 * to followPastSlop. The anchor keeps the reference that getFocusDelta measures from, and
 * moveReference advances it to the current focus. The down flag ignores moves until the first
 * down, and release clears it.
 */
package app.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Detects the movement of the focus point (the mean position of all pointers down). The gesture
 * begins once the focus has moved past the touch slop and ends when the last pointer lifts. The
 * delta reported to {@link GestureListener#onUpdate} runs from the reference focus, which moves to
 * the current focus whenever onUpdate returns true.
 */
public class MoveDetector extends FocusDetector {

    /** Callbacks of a move gesture. */
    public static class Listener extends GestureListener<MoveDetector> {
    }

    private final FocusAnchor anchor;

    /**
     * Set on the first down and cleared by release; moves seen while it is false are ignored.
     */
    private boolean down;

    public MoveDetector(Context context, Listener listener) {
        this.callbacks = reportTo(listener, this);
        this.anchor = new FocusAnchor(context);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return handle(event);
    }

    @Override
    void onDown(MotionEvent event) {
        super.onDown(event);
        down = true;
        restartAt(event, -1);
    }

    @Override
    void onPointerDown(MotionEvent event) {
        restartAt(event, -1);
    }

    @Override
    void onMove(MotionEvent event) {
        if (!down) {
            return;
        }
        readFocus(event, -1);
        followPastSlop(anchor);
    }

    @Override
    void onPointerUp(MotionEvent event) {
        // The lifting pointer is still in the event, so its index is skipped. For example, with
        // fingers at x 0, 100 and 200 and the one at 200 lifting, the focus restarts at x 50
        // rather than 100.
        restartAt(event, event.getActionIndex());
    }

    /**
     * Restarts the reference at the focus of the pointers down, less the one at skipIndex (-1 for
     * none). The focus jumps when the pointer set changes.
     */
    private void restartAt(MotionEvent event, int skipIndex) {
        readFocus(event, skipIndex);
        anchor.restart(focusX, focusY);
    }

    private void readFocus(MotionEvent event, int skipIndex) {
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        // With no pointer counted, the focus keeps its last value instead of dividing by zero.
        if (count > 0) {
            focusX = sumX / count;
            focusY = sumY / count;
        }
    }

    @Override
    void moveReference() {
        anchor.moveReference(focusX, focusY);
    }

    @Override
    void release() {
        down = false;
    }

    /** Movement of the focus since the reference. */
    public PointF getFocusDelta() {
        // A new PointF on every call, so the caller may keep or change it.
        return new PointF(anchor.deltaX(focusX), anchor.deltaY(focusY));
    }
}
