/*
 * Draws a row or column of equal color swatches and lets the user pick one by touch. The
 * constructor reads the orientation, a palette resource and an initial index from XML attributes.
 * onSizeChanged computes swatchSize from the view size and palette length, and both the draw
 * methods and colorAt step along the axis in swatchSize units, so drawing and hit-testing agree.
 * Touch moves and releases go through colorAt into setSelectedColor, which repaints and notifies
 * the listener only when the selection actually changes. The selected color and the selection flag
 * survive state save and restore through a nested Parcelable.
 */
package com.telmevio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lormeza.neon.photo.editor.R;

public class LineColorPicker extends View {

    /**
     * Outside edit mode this starts as a one-element array holding 0 until a palette is set.
     */
    public int[] colors;
    /**
     * 0 lays the swatches out horizontally; any other value lays them out vertically.
     */
    public int orientation;
    public int selectedColor;
    /**
     * False until something is picked, so no swatch is drawn enlarged even though selectedColor
     * already holds colors[0].
     */
    public boolean hasSelection;
    public Paint paint;
    /**
     * Rounded length in pixels of each swatch along the layout axis; 0 until the first size
     * change.
     */
    public int swatchSize;
    public Rect swatchRect;
    /**
     * Set on ACTION_DOWN and cleared on cancel or outside, and it gates performClick on release.
     */
    public boolean touchPressed;
    public int viewWidth;
    public int viewHeight;
    public OnColorChangedListener colorChangedListener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            // In IDE, use the default palette.
            colors = Palette.DEFAULT;
        } else {
            // Otherwise, will be set below or using setter.
            colors = new int[1];
        }
        swatchRect = new Rect();
        hasSelection = false;
        // Defaults to the first palette entry, which is 0 outside edit mode, without marking it as
        // selected.
        selectedColor = colors[0];
        orientation = 0;
        touchPressed = false;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        // Load attributes
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.LineColorPicker, 0, 0);
        try {
            orientation = attributes.getInteger(R.styleable.LineColorPicker_orientation, 0);
            if (!isInEditMode()) {
                int colorsResId = attributes.getResourceId(R.styleable.LineColorPicker_colors, -1);
                // getResourceId gives -1 when the attribute is absent, so only a real resource id
                // replaces the placeholder palette.
                if (colorsResId > 0) {
                    setColors(context.getResources().getIntArray(colorsResId));
                }
            }
            int selectedPos = attributes.getInteger(R.styleable.LineColorPicker_selectedColorIndex, -1);
            // The index is applied after the palette so that it refers to the loaded colors;
            // missing or out-of-range values are ignored.
            if (selectedPos != -1 && getColors() != null && selectedPos < getColors().length) {
                setSelectedColorPosition(selectedPos);
            }
        } finally {
            // Typed arrays must be recycled after use, and finally does this even if reading
            // throws.
            attributes.recycle();
        }
    }

    /**
     * Kiểm tra mảng có chứa checkColor hay không
     */
    public final boolean contains(final int[] array, final int checkColor) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == checkColor) {
                return true;
            }
        }
        return false;
    }

    /**
     * Vẽ màu dọc theo trục X
     */
    public final void drawHorizontal(Canvas canvas) {
        int thickness;

        // Reset rectangle
        swatchRect.top = swatchRect.left = swatchRect.right = 0;
        swatchRect.bottom = getHeight();
        // Unselected swatches are inset by 8% of the height at top and bottom; for example, a 50
        // px tall view gives round(4.0) = 4, so they span 4 to 46 while the selected one fills 0
        // to 50.
        thickness = Math.round(getHeight() * .08f);

        for (int i = 0; i < colors.length; ++i) {
            paint.setColor(colors[i]);

            // Move over to the next location.
            swatchRect.left = swatchRect.right;
            swatchRect.right = swatchRect.left + swatchSize;

            // If selected, ignore thickness and use full view.
            if (hasSelection && colors[i] == selectedColor) {
                swatchRect.top = 0;
                swatchRect.bottom = getHeight();
            } else {
                swatchRect.top = thickness;
                swatchRect.bottom = getHeight() - thickness;
            }
            canvas.drawRect(swatchRect, paint);
        }
    }

    /**
     * Vẽ màu dọc theo trục Y
     */
    public final void drawVertical(Canvas canvas) {
        int thickness;

        // Reset rectangle
        swatchRect.top = swatchRect.left = 0;
        swatchRect.right = getWidth();
        swatchRect.bottom = 0;
        // Same inset scheme as drawHorizontal, but taken from the width and applied to left and
        // right.
        thickness = Math.round(getWidth() * .08f);

        for (int i = 0; i < colors.length; ++i) {
            paint.setColor(colors[i]);

            // Move over to the next location.
            swatchRect.top = swatchRect.bottom;
            swatchRect.bottom = swatchRect.top + swatchSize;

            // If selected, ignore thickness and use full view.
            if (hasSelection && colors[i] == selectedColor) {
                swatchRect.left = 0;
                swatchRect.right = getWidth();
            } else {
                swatchRect.left = thickness;
                swatchRect.right = getWidth() - thickness;
            }

            canvas.drawRect(swatchRect, paint);
        }
    }

    public final int colorAt(float x, float y) {
        // Find the swatch under the touch position; keep the current color otherwise.
        if (orientation == 0) {
            // Horizontal
            int left = 0;
            for (int i = 0; i < colors.length; ++i) {
                int right = left + swatchSize;
                // Both edges are inclusive, so a touch exactly on a border picks the earlier
                // swatch; with swatchSize 40, x = 40 returns colors[0].
                if (left <= x && right >= x) {
                    return colors[i];
                }
                left = right;
            }
        } else {
            // Vertical
            int top = 0;
            for (int i = 0; i < colors.length; ++i) {
                int bottom = top + swatchSize;
                if (y >= top && y <= bottom) {
                    return colors[i];
                }
                top = bottom;
            }
        }
        // Points past the last swatch, such as pixels left over by rounding, keep the current
        // color.
        return selectedColor;
    }

    /**
     * Thông báo cho người nhận rằng màu đã thay đổi.
     */
    public final void notifyColorChanged(int color) {
        if (colorChangedListener != null) {
            colorChangedListener.onColorChanged(color);
        }
    }

    /**
     * Tính kích thước mỗi ô màu
     */
    public final int calculateSwatchSize() {
        float size;
        if (orientation == 0) {
            // Horizontal
            size = (float) viewWidth / colors.length;
        } else {
            size = (float) viewHeight / colors.length;
        }

        swatchSize = Math.round(size);
        return swatchSize;
    }


    /**
     * @return Màu được chọn
     */
    public int getColor() {
        return selectedColor;
    }

    /**
     * @return Danh sách màu
     */
    public int[] getColors() {
        return colors;
    }

    //region View Lifecycle
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (orientation == 0) {
            drawHorizontal(canvas);
        } else {
            drawVertical(canvas);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state of any other type goes straight to the superclass.
        if (!(state instanceof LineColorPickerSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        LineColorPickerSavedState savedState = (LineColorPickerSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only the selection is restored here; the listener is not notified and no repaint is
        // requested.
        selectedColor = savedState.savedColor;
        hasSelection = savedState.savedHasSelection;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        LineColorPickerSavedState state = new LineColorPickerSavedState(parcelable);
        state.savedColor = selectedColor;
        state.savedHasSelection = hasSelection;
        return (state);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // Swatch size depends on the view size, so it is recomputed whenever layout changes that
        // size.
        calculateSwatchSize();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPressed = true;
                break;
            case MotionEvent.ACTION_UP:
                // Release selects the swatch under the finger, then clicks only if the gesture
                // began with a down that was not cancelled.
                setSelectedColor(colorAt(event.getX(), event.getY()));
                if (touchPressed) {
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touchPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging updates the selection live, and each change of swatch fires the
                // listener.
                setSelectedColor(colorAt(event.getX(), event.getY()));
                break;
        }
        // Returning true for every event keeps the gesture's later MOVE and UP events coming to
        // this view.
        return (true);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
    //endregion

    //region Public
    /**
     * @param newColors Danh sách màu
     */
    public void setColors(int[] newColors) {
        // Stored as given, so later writes to the caller's array show up here.
        colors = newColors;
        // Needs at least one color, since newColors[0] is read; a selection missing from the new
        // palette falls back to the first entry, with hasSelection left unchanged and no listener
        // call.
        if (!contains(newColors, selectedColor)) {
            selectedColor = newColors[0];
        }
        calculateSwatchSize();
        invalidate();
    }

    /**
     * @param listener Listener for color changed events
     */
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    /**
     * Đặt selectedColor thành color. Color phải là một trong các mảng của colors,
     * nếu không việc gọi sẽ không có tác dụng.
     */
    public void setSelectedColor(int color) {
        if (!contains(colors, color)) {
            return;
        }

        // Repaints and notifies only on the first selection or a real change, so repeated MOVE
        // events over the same swatch stay silent; if the palette holds a color twice, both
        // swatches are drawn as selected.
        if (!hasSelection || selectedColor != color) {
            selectedColor = color;
            hasSelection = true;
            invalidate();
            notifyColorChanged(color);
        }
    }

    /**
     * Đặt vị trí của selectedColor trong mảng màu.
     */
    public void setSelectedColorPosition(int position) {
        // Expects 0 <= position < colors.length; the constructor checks the upper bound before
        // calling this.
        setSelectedColor(colors[position]);
    }

    /**
     * Carries the selection across state save and restore; the Parcel constructor must read fields
     * in the same order that writeToParcel writes them.
     */
    public static class LineColorPickerSavedState extends BaseSavedState {
        public static final Creator<LineColorPickerSavedState> CREATOR =
                new Creator<LineColorPickerSavedState>() {
                    @Override
                    public LineColorPickerSavedState createFromParcel(Parcel in) {
                        return new LineColorPickerSavedState(in);
                    }

                    @Override
                    public LineColorPickerSavedState[] newArray(int size) {
                        return new LineColorPickerSavedState[size];
                    }
                };

        public int savedColor;
        public boolean savedHasSelection;

        public LineColorPickerSavedState(Parcelable superState) {
            super(superState);
        }

        public LineColorPickerSavedState(Parcel in) {
            super(in);
            savedColor = in.readInt();
            // The boolean travels as an int, with 1 meaning true.
            savedHasSelection = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedColor);
            dest.writeInt(savedHasSelection ? 1 : 0);
        }
    }
}
