/*
 * A GradientDrawable whose setColor override only forwards to the parent and adds no behaviour.
 */
package app.pager.indicator;

import android.graphics.drawable.GradientDrawable;

public final class ColorDotDrawable extends GradientDrawable {
    public ColorDotDrawable() {
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
    }
}
