/*
 * Keeps two points. The start is fixed by restart and used only for the slop test. The reference
 * is moved by moveReference and is what the deltas run from.
 */
package app.gesture;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * The focus where a moving gesture started, measured against the touch slop, and the reference
 * focus its deltas run from.
 */
final class FocusAnchor {

    final float touchSlop;

    private float startX;
    private float startY;
    private float refX;
    private float refY;

    FocusAnchor(Context context) {
        // The scaled touch slop is in pixels for this device's density.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Starts again at this focus, which is also the new reference. */
    void restart(float x, float y) {
        startX = refX = x;
        startY = refY = y;
    }

    boolean isWithinSlop(float x, float y) {
        // The test is strict, so a distance equal to the slop counts as outside. A move of 6 and 8
        // gives 10, which is outside a slop of 10.
        return Math.hypot(x - startX, y - startY) < touchSlop;
    }

    void moveReference(float x, float y) {
        refX = x;
        refY = y;
    }

    float deltaX(float x) {
        return x - refX;
    }

    float deltaY(float y) {
        return y - refY;
    }
}
