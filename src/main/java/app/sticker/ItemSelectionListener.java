package app.sticker;

public interface ItemSelectionListener {
    void onItemSelected(int i, String str, int i2);
}
