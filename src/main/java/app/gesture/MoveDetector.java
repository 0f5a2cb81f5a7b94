package app.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects the movement of the focus point (the mean position of all pointers down). The gesture
 * begins once the focus has moved past the touch slop and ends when the last pointer lifts.
 * The delta reported to {@link Listener#onMove} runs from the reference focus, which moves to the
 * current focus whenever onMove returns true.
 */
public class MoveDetector {

    /** Callbacks of a move gesture; the defaults accept the gesture and consume every delta. */
    public static class Listener {

        public boolean onMoveBegin(MoveDetector detector) {
            return true;
        }

        public boolean onMove(MoveDetector detector) {
            return true;
        }

        public void onMoveEnd(MoveDetector detector) {
        }
    }

    private final Listener listener;
    private final float touchSlop;

    private boolean down;
    private boolean inProgress;
    private float startFocusX;
    private float startFocusY;
    private float refFocusX;
    private float refFocusY;
    private float focusX;
    private float focusY;

    public MoveDetector(Context context, Listener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                end();
                down = true;
                readFocus(event, -1);
                startFocusX = refFocusX = focusX;
                startFocusY = refFocusY = focusY;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                // The focus jumps when the pointer set changes: restart the reference there.
                int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                readFocus(event, skip);
                startFocusX = refFocusX = focusX;
                startFocusY = refFocusY = focusY;
                break;
            }

            case MotionEvent.ACTION_MOVE:
                if (!down) {
                    break;
                }
                readFocus(event, -1);
                if (!inProgress) {
                    if (Math.hypot(focusX - startFocusX, focusY - startFocusY) < touchSlop) {
                        break;
                    }
                    inProgress = listener.onMoveBegin(this);
                    if (!inProgress) {
                        down = false;
                        break;
                    }
                }
                if (listener.onMove(this)) {
                    refFocusX = focusX;
                    refFocusY = focusY;
                }
                break;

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
            listener.onMoveEnd(this);
        }
        down = false;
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
        if (count > 0) {
            focusX = sumX / count;
            focusY = sumY / count;
        }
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

    /** Movement of the focus since the reference. */
    public PointF getFocusDelta() {
        return new PointF(focusX - refFocusX, focusY - refFocusY);
    }
}
