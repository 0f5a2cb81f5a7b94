/*
 * A FrameLayout that keeps itself square: both measurement and size-change handling use the width
 * it is given for the height as well.
 */
package com.calnodor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomSquareFrameLayout extends FrameLayout {


    public CustomSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height is given the same value as the width argument, so the parent sees a square.
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);

    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The width is passed for both new dimensions, so the superclass's size handling runs on a
        // square.
        super.onSizeChanged(w, w, oldw, oldh);
    }


}
