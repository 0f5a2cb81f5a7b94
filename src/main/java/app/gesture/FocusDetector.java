/*
 * Subclasses feed every MotionEvent to handle, fill in the pointer steps, moveReference and
 * release, and call begin, update and end. Every step reaches the listener through callbacks, so a
 * constructor must set it before the first event. inProgress becomes true only through begin and
 * false only through end, and end calls release every time, even when no gesture ran. DragDetector
 * follows the usual path: a pointer going down sets the anchor, moves go through followPastSlop,
 * and up or cancel reach stop.
 */
package app.gesture;

import android.view.MotionEvent;

/**
 * What the detectors of this package share: the focus point of the last event, whether a gesture
 * is in progress, and the flow of a gesture with its listener. A begin the listener refuses ends
 * the gesture at once; an update the listener consumes (returns true for) moves the reference the
 * next delta runs from to the current values; the end is reported only for a gesture that began.
 * Each detector takes the events through {@link #handle}, which hands every action to its step.
 */
public abstract class FocusDetector {

    /** What the detector tells its listener. */
    interface Callbacks {

        boolean notifyBegin();

        boolean notifyUpdate();

        void notifyEnd();
    }

    /** Set by each detector's constructor. */
    Callbacks callbacks;
    /**
     * This is true from a begin the listener accepted until end.
     */
    boolean inProgress;
    float focusX;
    float focusY;

    FocusDetector() {
    }

    /** Callbacks that report the detector's gestures to the listener. */
    static <D extends FocusDetector> Callbacks reportTo(final GestureListener<D> listener,
                                                        final D detector) {
        return new Callbacks() {
            @Override
            public boolean notifyBegin() {
                return listener.onBegin(detector);
            }

            @Override
            public boolean notifyUpdate() {
                return listener.onUpdate(detector);
            }

            @Override
            public void notifyEnd() {
                listener.onEnd(detector);
            }
        };
    }

    /** Hands the event to the step of its action; always true, as every event is taken. */
    final boolean handle(MotionEvent event) {
        // Other actions fall through without a step but are still reported as taken.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel are handled the same way, so a cancelled gesture reports onEnd
                // just like a finished one.
                stop();
                break;
        }
        return true;
    }

    /** The first pointer goes down: by default, whatever ran before stops. */
    void onDown(MotionEvent event) {
        // A new first pointer starts a new touch stream, so anything left from the last one is
        // ended.
        stop();
    }

    abstract void onPointerDown(MotionEvent event);

    abstract void onMove(MotionEvent event);

    abstract void onPointerUp(MotionEvent event);

    /** On the first pointer down, the last pointer up and a cancel: ends any gesture. */
    void stop() {
        end();
    }

    /** Asks the listener to begin the gesture; a refusal ends it. Returns whether it runs. */
    final boolean begin() {
        // inProgress is set before end runs, so after a refusal end sees false and only releases:
        // the listener never gets onEnd for a gesture it refused.
        inProgress = callbacks.notifyBegin();
        if (!inProgress) {
            end();
        }
        return inProgress;
    }

    /** Reports the current values; the reference moves to them when the listener consumed them. */
    final void update() {
        // If the listener returns false, the old reference stays and deltas add up. With a
        // reference of 100, a refused update at 105 and then one at 110 reports 10.
        if (callbacks.notifyUpdate()) {
            moveReference();
        }
    }

    /** Reports the end of a gesture in progress, then lets go of the pointers it follows. */
    final void end() {
        if (inProgress) {
            // inProgress is cleared before the listener is told, so the listener sees isInProgress
            // false, and a second end does not report twice.
            inProgress = false;
            callbacks.notifyEnd();
        }
        // This runs whether or not a gesture was in progress, so pointers are let go even after a
        // refused begin.
        release();
    }

    /**
     * For a gesture that starts by moving: nothing while the focus stays within the touch slop
     * around where the anchor started; past it the listener is asked to begin, and every move of
     * the running gesture is an update.
     */
    final void followPastSlop(FocusAnchor anchor) {
        // The slop is checked only before the gesture runs. Outside the slop, begin is asked once,
        // and a refusal returns without an update. Once the gesture runs, every call goes straight
        // to update.
        if (!inProgress && (anchor.isWithinSlop(focusX, focusY) || !begin())) {
            return;
        }
        update();
    }

    /** Makes the current values the reference the next delta runs from. */
    abstract void moveReference();

    /** Lets go of the pointers the gesture follows. */
    abstract void release();

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Focus of the last event: the midpoint of the two pointers for a two-pointer detector, the
     * mean position of the pointers down for {@link MoveDetector}.
     */
    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }
}
