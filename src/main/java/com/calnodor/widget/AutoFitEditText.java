/*
 * An AppCompatEditText whose only addition is setTextGravity, which turns the sticker alignment
 * codes into view gravity.
 */
package com.calnodor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field of TextActivity; the text is aligned by the same "L", "C" and "R" codes the text
 * stickers use.
 */
public class AutoFitEditText extends AppCompatEditText {

    public AutoFitEditText(Context context) {
        super(context);
    }

    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * "L" aligns left, "R" right, anything else centres.
     */
    public void setTextGravity(String gravity) {
        if ("L".equals(gravity)) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if ("R".equals(gravity)) {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            // Covers "C", null and any unknown code by centring both ways, as TextSticker.alignedX
            // does horizontally.
            setGravity(Gravity.CENTER);
        }
    }
}
