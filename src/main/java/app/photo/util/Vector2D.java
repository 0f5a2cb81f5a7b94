/*
 * Angle helper on PointF: angleBetween normalizes both arguments in place, then returns v2's atan2
 * angle minus v1's, in degrees; a zero-length vector turns into NaN.
 */
package app.photo.util;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public static float angleBetween(Vector2D v1, Vector2D v2) {
        v1.normalize();
        v2.normalize();

        double angle1;
        double angle2;

        angle1 = Math.atan2(v1.y, v1.x);
        angle2 = Math.atan2(v2.y, v2.x);

        return (float) ((angle2 - angle1) * (180 / Math.PI));
    }

    public void normalize() {
        float distance = (float) Math.sqrt(x * x + y * y);
        this.x = this.x / distance;
        this.y = this.y / distance;
    }

}
