/*
 * Receives a picked sticker. StickerFragment passes the asset path as name, its colour type as
 * type, and an empty string as path.
 */
package app.sticker;

public interface StickerPickListener {
    void onStickerPicked(String name, String type, String path);
}
