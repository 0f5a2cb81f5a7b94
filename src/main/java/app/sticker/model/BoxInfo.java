/*
 * Plain holder of a sticker's box: its upper-left corner and size in the sticker layer's pixels,
 * its in-plane rotation in degrees, and the three bar progresses. BaseStickerView fills it from
 * the view through storeBox and turn, and turns the progresses into angles when it places the box.
 */
package app.sticker.model;

/**
 * What StickerInfo and TextInfo share: the sticker's place and size on the canvas, its rotation
 * and the progress of the bars that turn it about the x, y and z axes.
 */
public class BoxInfo {
    private float x;
    private float y;
    private int width;
    private int height;
    private float rotation;
    /**
     * 45 is the neutral x bar: placeBox turns by 45 - progress, so 45 gives 0 degrees, 0 gives 45
     * and 90 gives -45. The y bar works the same way.
     */
    private int xRotateProg = 45;
    private int yRotateProg = 45;
    /**
     * 180 is the neutral z bar: progress is kept as 180 - rotation, so rotation 0 gives 180 and
     * -30 gives 210.
     */
    private int zRotateProg = 180;

    public BoxInfo() {
    }

    /**
     * A copy of the other's place, size, rotation and bars.
     */
    public BoxInfo(BoxInfo other) {
        // Copies field by field; a field added to this class must be added here too, or copies
        // will keep its default.
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
        rotation = other.rotation;
        xRotateProg = other.xRotateProg;
        yRotateProg = other.yRotateProg;
        zRotateProg = other.zRotateProg;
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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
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
}
