package app.sticker.model;

/**
 * What a text sticker is made from: its place and size on the canvas, the text and its styling.
 * Colours are ARGB ints; the text alpha is a percentage (0..100) and the background alpha a byte
 * (0..255). The gravity is "L", "C" or "R"; the background drawable is a drawable name, "0" for
 * none.
 */
public class TextInfo {
    private float x;
    private float y;
    private int width;
    private int height;
    private String text = "";
    private String fontName = "";
    private int color = 0xFF000000;
    private int alpha = 100;
    private int shadowColor = 0xFF000000;
    private int shadowProg;
    private int bgColor;
    private String bgDrawable = "0";
    private int bgAlpha = 255;
    private float rotation;
    private String gravity = "C";
    private int xRotateProg = 45;
    private int yRotateProg = 45;
    private int zRotateProg = 180;
    private int curveRotateProg;

    public TextInfo() {
    }

    /**
     * A copy, so two stickers never share one info.
     */
    public TextInfo(TextInfo other) {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
        text = other.text;
        fontName = other.fontName;
        color = other.color;
        alpha = other.alpha;
        shadowColor = other.shadowColor;
        shadowProg = other.shadowProg;
        bgColor = other.bgColor;
        bgDrawable = other.bgDrawable;
        bgAlpha = other.bgAlpha;
        rotation = other.rotation;
        gravity = other.gravity;
        xRotateProg = other.xRotateProg;
        yRotateProg = other.yRotateProg;
        zRotateProg = other.zRotateProg;
        curveRotateProg = other.curveRotateProg;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getGravity() {
        return gravity;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
    }

    public int getXRotateProg() {
        return xRotateProg;
    }

    public void setXRotateProg(int xRotateProg) {
        this.xRotateProg = xRotateProg;
    }

    public int getYRotateProg() {
        return yRotateProg;
    }

    public void setYRotateProg(int yRotateProg) {
        this.yRotateProg = yRotateProg;
    }

    public int getZRotateProg() {
        return zRotateProg;
    }

    public void setZRotateProg(int zRotateProg) {
        this.zRotateProg = zRotateProg;
    }

    public int getCurveRotateProg() {
        return curveRotateProg;
    }

    public void setCurveRotateProg(int curveRotateProg) {
        this.curveRotateProg = curveRotateProg;
    }
}
