/*
 * Base listener for the detectors' three callbacks: begin once, then updates while the gesture
 * runs, then end. Subclasses override only the callbacks they need.
 */
package app.gesture;

/**
 * Callbacks of a gesture of {@link DragDetector}, {@link MoveDetector} or {@link RotationDetector};
 * the defaults accept the gesture and consume every delta.
 *
 * @param <D> the detector that reports the gesture
 */
public class GestureListener<D extends FocusDetector> {

    /** Whether to accept the gesture; a refused gesture ends at once, with no onEnd. */
    public boolean onBegin(D detector) {
        return true;
    }

    /** Whether the delta was consumed: then the reference moves to the current values. */
    public boolean onUpdate(D detector) {
        return true;
    }

    public void onEnd(D detector) {
    }
}
