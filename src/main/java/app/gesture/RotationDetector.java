package app.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects the turning of the line through two pointers. The angle reported to
 * {@link Listener#onRotation} runs from the reference line, which moves to the current line
 * whenever onRotation returns true. Positive angles are clockwise on screen.
 */
public class RotationDetector {

    private static final int INVALID_POINTER_ID = MotionEvent.INVALID_POINTER_ID;

    /** Callbacks of a rotation gesture; the defaults accept the gesture and consume every delta. */
    public static class Listener {

        public boolean onRotationBegin(RotationDetector detector) {
            return true;
        }

        public boolean onRotation(RotationDetector detector) {
            return true;
        }

        public void onRotationEnd(RotationDetector detector) {
        }
    }

    private final Listener listener;

    private boolean inProgress;
    private int firstPointerId = INVALID_POINTER_ID;
    private int secondPointerId = INVALID_POINTER_ID;
    private double refAngle;
    private double currAngle;
    private float focusX;
    private float focusY;

    public RotationDetector(Context context, Listener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                end();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (!inProgress && event.getPointerCount() >= 2) {
                    int newIndex = event.getActionIndex();
                    int otherIndex = newIndex == 0 ? 1 : 0;
                    firstPointerId = event.getPointerId(otherIndex);
                    secondPointerId = event.getPointerId(newIndex);
                    readPointers(event, otherIndex, newIndex);
                    refAngle = currAngle;
                    inProgress = listener.onRotationBegin(this);
                    if (!inProgress) {
                        firstPointerId = secondPointerId = INVALID_POINTER_ID;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    int firstIndex = event.findPointerIndex(firstPointerId);
                    int secondIndex = event.findPointerIndex(secondPointerId);
                    if (firstIndex < 0 || secondIndex < 0) {
                        end();
                        break;
                    }
                    readPointers(event, firstIndex, secondIndex);
                    if (listener.onRotation(this)) {
                        refAngle = currAngle;
                    }
                }
                break;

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
            listener.onRotationEnd(this);
        }
        firstPointerId = secondPointerId = INVALID_POINTER_ID;
    }

    private void readPointers(MotionEvent event, int firstIndex, int secondIndex) {
        float x0 = event.getX(firstIndex);
        float y0 = event.getY(firstIndex);
        float x1 = event.getX(secondIndex);
        float y1 = event.getY(secondIndex);
        currAngle = Math.atan2(y1 - y0, x1 - x0);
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

    /** Degrees turned since the reference line, within [-180, 180]. */
    public float getRotationDegreesDelta() {
        double degrees = Math.toDegrees(currAngle - refAngle);
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees < -180) {
            degrees += 360;
        }
        return (float) degrees;
    }
}
