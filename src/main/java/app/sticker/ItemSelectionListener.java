/*
 * Callback that reports a chosen item by its colour, a type string and its index.
 */
package app.sticker;

public interface ItemSelectionListener {
    void onItemSelected(int selectedColor, String type, int selectedIndex);
}
