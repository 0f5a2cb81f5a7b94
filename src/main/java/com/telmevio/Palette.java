/*
 * Holds one fixed list of colour ints, parsed once from hex strings when the class is loaded.
 */
package com.telmevio;

import android.graphics.Color;

/**
 * Colours LineColorPicker shows in the layout editor.
 */
public class Palette {
    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot read, which would
     * fail the loading of this class.
     */
    public static final int[] DEFAULT = {
            Color.parseColor("#b8c847"),
            Color.parseColor("#67bb43"),
            Color.parseColor("#41b691"),
            Color.parseColor("#4182b6"),
            Color.parseColor("#4149b6"),
            Color.parseColor("#7641b6"),
            Color.parseColor("#b741a7"),
            Color.parseColor("#c54657"),
            Color.parseColor("#d1694a"),
            Color.parseColor("#d1904a"),
            Color.parseColor("#d1c54a")};
}
