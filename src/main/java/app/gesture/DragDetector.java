package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects a two-finger drag: two pointers moving together while the distance between them stays
 * about the same. The gesture begins once their midpoint has moved past the touch slop with the
 * distance changed by less than the slop. The delta reported to {@link Listener#onDrag} runs from
 * the reference midpoint, which moves to the current midpoint whenever onDrag returns true.
 */
public class DragDetector {

    private static final int INVALID_POINTER_ID = MotionEvent.INVALID_POINTER_ID;

    /** Callbacks of a drag gesture; the defaults accept the gesture and consume every delta. */
    public static class Listener {

        public boolean onDragBegin(DragDetector detector) {
            return true;
        }

        public boolean onDrag(DragDetector detector) {
            return true;
        }

        public void onDragEnd(DragDetector detector) {
        }
    }

    private final Listener listener;
    private final float touchSlop;

    private boolean inProgress;
    private int firstPointerId = INVALID_POINTER_ID;
    private int secondPointerId = INVALID_POINTER_ID;
    private float startSpan;
    private float startFocusX;
    private float startFocusY;
    private float refFocusX;
    private float refFocusY;
    private float span;
    private float focusX;
    private float focusY;

    public DragDetector(Context context, Listener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                end();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (firstPointerId == INVALID_POINTER_ID && event.getPointerCount() >= 2) {
                    int newIndex = event.getActionIndex();
                    int otherIndex = newIndex == 0 ? 1 : 0;
                    firstPointerId = event.getPointerId(otherIndex);
                    secondPointerId = event.getPointerId(newIndex);
                    readPointers(event, otherIndex, newIndex);
                    startSpan = span;
                    startFocusX = refFocusX = focusX;
                    startFocusY = refFocusY = focusY;
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                if (firstPointerId == INVALID_POINTER_ID) {
                    break;
                }
                int firstIndex = event.findPointerIndex(firstPointerId);
                int secondIndex = event.findPointerIndex(secondPointerId);
                if (firstIndex < 0 || secondIndex < 0) {
                    end();
                    break;
                }
                readPointers(event, firstIndex, secondIndex);
                if (!inProgress) {
                    if (Math.abs(span - startSpan) >= touchSlop) {
                        // The fingers pinch or spread: not a drag.
                        end();
                        break;
                    }
                    if (Math.hypot(focusX - startFocusX, focusY - startFocusY) < touchSlop) {
                        break;
                    }
                    inProgress = listener.onDragBegin(this);
                    if (!inProgress) {
                        end();
                        break;
                    }
                }
                if (listener.onDrag(this)) {
                    refFocusX = focusX;
                    refFocusY = focusY;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                int upId = event.getPointerId(event.getActionIndex());
                if (upId == firstPointerId || upId == secondPointerId) {
                    end();
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                end();
                break;
        }
        return true;
    }

    private void end() {
        if (inProgress) {
            inProgress = false;
            listener.onDragEnd(this);
        }
        firstPointerId = secondPointerId = INVALID_POINTER_ID;
    }

    private void readPointers(MotionEvent event, int firstIndex, int secondIndex) {
        float x0 = event.getX(firstIndex);
        float y0 = event.getY(firstIndex);
        float x1 = event.getX(secondIndex);
        float y1 = event.getY(secondIndex);
        span = (float) Math.hypot(x1 - x0, y1 - y0);
        focusX = (x0 + x1) / 2f;
        focusY = (y0 + y1) / 2f;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /** Horizontal movement of the midpoint since the reference. */
    public float getDragDeltaX() {
        return focusX - refFocusX;
    }

    /** Vertical movement of the midpoint since the reference. */
    public float getDragDeltaY() {
        return focusY - refFocusY;
    }
}
