/*
 * Data holder for an image sticker, adding the picture source and the control values to the
 * inherited box. Every field has a default, so a new info can be placed before any control is set;
 * the strings start empty rather than null.
 */
package app.sticker.model;

import android.graphics.Bitmap;

/**
 * What an image sticker is made from: its place and size on the canvas, its picture (an asset
 * name, a path or a bitmap) and the values of its controls.
 */
public class StickerInfo extends BoxInfo {
    private String name = "";
    /**
     * Held by reference only; this class neither copies nor recycles it.
     */
    private Bitmap bitmap;
    private String colorType = "";
    /**
     * Nothing here checks the value against a fixed set of types.
     */
    private String type = "STICKER";
    private int opacity = 100;
    private int spin;
    private String path = "";
    private int hueProgress = 1;
    /**
     * Stored as text, not numbers, so any reader must parse it; the default shows the form it
     * takes.
     */
    private String offset = "0,0";
    /**
     * Like hueProgress and opacity, stored as given with no range check here.
     */
    private int scaleProg = 10;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getSpin() {
        return spin;
    }

    public void setSpin(int spin) {
        this.spin = spin;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getHueProgress() {
        return hueProgress;
    }

    public void setHueProgress(int hueProgress) {
        this.hueProgress = hueProgress;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public int getScaleProg() {
        return scaleProg;
    }

    public void setScaleProg(int scaleProg) {
        this.scaleProg = scaleProg;
    }
}
