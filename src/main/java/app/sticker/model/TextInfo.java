/*
 * Data holder for a text sticker, extending the box with the text and every styling value the
 * editor controls. Its copy constructor chains to BoxInfo's, so one call duplicates the whole
 * state, box and bars included.
 */
package app.sticker.model;

/**
 * What a text sticker is made from: its place and size on the canvas, the text and its styling.
 * Colours are ARGB ints; the text alpha is a percentage (0..100) and the background alpha a byte
 * (0..255). The gravity is "L", "C" or "R"; the background drawable is a drawable name, "0" for
 * none.
 */
public class TextInfo extends BoxInfo {
    private String text = "";
    private String fontName = "";
    /**
     * Opaque black; shadowColor starts the same.
     */
    private int color = 0xFF000000;
    private int alpha = 100;
    private int shadowColor = 0xFF000000;
    private int shadowProg;
    /**
     * 0 is fully transparent in ARGB, so by default the text has no visible background colour.
     */
    private int bgColor;
    private String bgDrawable = "0";
    /**
     * Starts fully opaque, so a background colour set later shows at full strength.
     */
    private int bgAlpha = 255;
    /**
     * Centred by default.
     */
    private String gravity = "C";
    private int curveRotateProg;

    public TextInfo() {
    }

    /**
     * A copy, so two stickers never share one info.
     */
    public TextInfo(TextInfo other) {
        // Copies the place, size, rotation and bars first. Every field below must be listed too,
        // or a copy gets the default instead of the original's value.
        super(other);
        // Strings are immutable, so sharing them keeps the copies independent.
        text = other.text;
        fontName = other.fontName;
        color = other.color;
        alpha = other.alpha;
        shadowColor = other.shadowColor;
        shadowProg = other.shadowProg;
        bgColor = other.bgColor;
        bgDrawable = other.bgDrawable;
        bgAlpha = other.bgAlpha;
        gravity = other.gravity;
        curveRotateProg = other.curveRotateProg;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public String getGravity() {
        return gravity;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
    }

    public int getCurveRotateProg() {
        return curveRotateProg;
    }

    public void setCurveRotateProg(int curveRotateProg) {
        this.curveRotateProg = curveRotateProg;
    }
}
