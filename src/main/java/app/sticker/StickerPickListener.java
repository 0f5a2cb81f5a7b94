package app.sticker;

public interface StickerPickListener {
    void onStickerPicked(String str, String str2, String str3);
}
