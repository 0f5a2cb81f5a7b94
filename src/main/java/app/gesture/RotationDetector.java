/*
 * Measures the angle of the vector between the pointer pair with atan2. readSpan stores the
 * current angle, and moveReference copies it to the reference. getRotationDegreesDelta converts
 * their difference to degrees and wraps it into a half turn either way.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects the turning of the line through two pointers. The angle reported to
 * {@link GestureListener#onUpdate} runs from the reference line, which moves to the current line
 * whenever onUpdate returns true. Positive angles are clockwise on screen.
 */
public class RotationDetector extends PointerPairDetector {

    /** Callbacks of a rotation gesture. */
    public static class Listener extends GestureListener<RotationDetector> {
    }

    private double refAngle;
    private double currAngle;

    public RotationDetector(Context context, Listener listener) {
        this.callbacks = reportTo(listener, this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return handle(event);
    }

    @Override
    void readSpan(float spanX, float spanY) {
        // atan2 gives radians in [-pi, pi]; screen y grows downward, so larger angles turn
        // clockwise.
        currAngle = Math.atan2(spanY, spanX);
    }

    @Override
    void moveReference() {
        refAngle = currAngle;
    }

    /** Degrees turned since the reference line, within [-180, 180]. */
    public float getRotationDegreesDelta() {
        double degrees = Math.toDegrees(currAngle - refAngle);
        // The difference can cross the ±180 boundary. For example, a reference of 170° and a
        // current angle of -170° give -340, which the wrap turns into 20.
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees < -180) {
            degrees += 360;
        }
        return (float) degrees;
    }
}
