/*
 * Base for two-finger detectors that remember their pair by pointer id, because indices shift as
 * other pointers go down or up. In the default flow, a pointer going down pairs and begins, each
 * move while running reads the pair and updates, and the gesture ends when a pair pointer lifts or
 * is missing from an event. Subclasses receive the span vector through readSpan and keep it, so
 * that moveReference can copy it. hasPair tests only the first id, since trackPair sets both ids
 * and release clears both.
 */
package app.gesture;

import android.view.MotionEvent;

/**
 * A detector that follows one pair of pointers, by id, from the event that paired them until one
 * of them lifts or is gone. Its focus is the pair's midpoint; what else it measures it takes from
 * the vector between them ({@link #readSpan}). By default a gesture begins when the second pointer
 * goes down and ends when one of the pair goes up.
 */
public abstract class PointerPairDetector extends FocusDetector {

    private static final int INVALID_POINTER_ID = MotionEvent.INVALID_POINTER_ID;

    private int firstPointerId = INVALID_POINTER_ID;
    private int secondPointerId = INVALID_POINTER_ID;

    PointerPairDetector() {
    }

    /** Takes the vector from the first pointer of the pair to the second. */
    abstract void readSpan(float spanX, float spanY);

    final boolean hasPair() {
        return firstPointerId != INVALID_POINTER_ID;
    }

    /** Pairs the pointers at these indices and reads them. */
    final void trackPair(MotionEvent event, int firstIndex, int secondIndex) {
        firstPointerId = event.getPointerId(firstIndex);
        secondPointerId = event.getPointerId(secondIndex);
        // Reading comes after the ids are stored, so beginWithPair's moveReference takes these
        // positions as the reference.
        readPointers(event, firstIndex, secondIndex);
    }

    /** On a pointer going down: pairs the new pointer, as the second, with the first other one. */
    final void trackNewPair(MotionEvent event) {
        int newIndex = event.getActionIndex();
        // With the new pointer at index 0, its partner is index 1; otherwise it is index 0. For
        // example, with pointers at indices 0, 1 and 2 and the new one at 2, index 0 is paired
        // with 2.
        int otherIndex = newIndex == 0 ? 1 : 0;
        trackPair(event, otherIndex, newIndex);
    }

    /** Takes the pair just tracked as the reference and asks the listener to begin. */
    final void beginWithPair() {
        // The reference is set before begin, so the first update measures from the positions that
        // started the gesture.
        moveReference();
        begin();
    }

    /**
     * Unless a gesture runs, pairs the pointer going down with the first other pointer and asks
     * the listener to begin.
     */
    @Override
    void onPointerDown(MotionEvent event) {
        // Two pointers are required because trackNewPair needs another pointer besides the new
        // one.
        if (!inProgress && event.getPointerCount() >= 2) {
            trackNewPair(event);
            beginWithPair();
        }
    }

    /** Each move of the running gesture is an update. */
    @Override
    void onMove(MotionEvent event) {
        if (inProgress && readPairOrEnd(event)) {
            update();
        }
    }

    /** A pointer of the pair going up ends the gesture. */
    @Override
    void onPointerUp(MotionEvent event) {
        if (liftsPairPointer(event)) {
            end();
        }
    }

    /** Reads the pair; when one of its pointers is gone, ends the gesture and returns false. */
    final boolean readPairOrEnd(MotionEvent event) {
        int firstIndex = event.findPointerIndex(firstPointerId);
        int secondIndex = event.findPointerIndex(secondPointerId);
        // findPointerIndex gives a negative index for an id this event no longer holds.
        if (firstIndex < 0 || secondIndex < 0) {
            end();
            return false;
        }
        readPointers(event, firstIndex, secondIndex);
        return true;
    }

    /** Whether the pointer going up in this event is one of the pair. */
    final boolean liftsPairPointer(MotionEvent event) {
        int upId = event.getPointerId(event.getActionIndex());
        return upId == firstPointerId || upId == secondPointerId;
    }

    @Override
    final void release() {
        // Both ids are cleared together, so hasPair turns false.
        firstPointerId = secondPointerId = INVALID_POINTER_ID;
    }

    private void readPointers(MotionEvent event, int firstIndex, int secondIndex) {
        float x0 = event.getX(firstIndex);
        float y0 = event.getY(firstIndex);
        float x1 = event.getX(secondIndex);
        float y1 = event.getY(secondIndex);
        readSpan(x1 - x0, y1 - y0);
        focusX = (x0 + x1) / 2f;
        focusY = (y0 + y1) / 2f;
    }
}
