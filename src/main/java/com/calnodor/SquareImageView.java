/*
 * An image view that keeps itself square and draws an extra foreground drawable over its image. It
 * attaches that drawable as its callback, keeps its bounds equal to the view, passes on the view's
 * drawable state and draws it after the image, so the overlay animates, reacts to pressed and
 * other states, and covers the whole square.
 */
package com.calnodor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

public class SquareImageView extends AppCompatImageView {
    /**
     * While set, this drawable has the view as its callback and is detached again when replaced.
     */
    public Drawable foreground;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a super-measured 300x180 becomes 300x300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

        if (this.foreground != null) {
            // Bounds are reset on every measure so the overlay always covers the full square.
            this.foreground.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            invalidate();
        }
    }

    public void setForegroundResource(int resId) {
        setForeground(ContextCompat.getDrawable(getContext(), resId));
    }

    @Override
    public void setForeground(Drawable foreground) {
        // The same instance returns early, so its callback and state are not reset for nothing.
        if (this.foreground == foreground) {
            return;
        }
        Drawable drawable = this.foreground;
        if (drawable != null) {
            // Detaching the old drawable stops its invalidations and scheduled frames from
            // reaching this view.
            drawable.setCallback(null);
            unscheduleDrawable(this.foreground);
        }
        this.foreground = foreground;
        if (foreground != null) {
            foreground.setCallback(this);
            if (foreground.isStateful()) {
                foreground.setState(getDrawableState());
            }
        }
        // Requesting layout makes onMeasure run again, which sets the new drawable's bounds.
        requestLayout();
        invalidate();
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Accepting the foreground lets its invalidate and scheduling requests through to this
        // view.
        return super.verifyDrawable(who) || who == this.foreground;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.foreground != null && this.foreground.isStateful()) {
            this.foreground.setState(getDrawableState());
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.foreground != null) {
            this.foreground.jumpToCurrentState();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.foreground != null) {
            // Drawn after the image so the foreground lies on top.
            this.foreground.draw(canvas);
        }
    }
}
