/*
 * A one-method callback that receives the new colour as an int.
 */
package com.telmevio;

/**
 * Told by LineColorPicker when its selected colour changes.
 */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
