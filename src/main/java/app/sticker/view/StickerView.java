/*
 * Draws a picture sticker scaled to fit and centred in its box, with one Paint that carries its
 * tint or hue filter and its opacity. setComponentInfo loads the bitmap from the info itself, an
 * asset or a file, places the box and reapplies the stored scale and opacity. Every setter records
 * its progress in that same StickerInfo object, and getComponentInfo writes the current box back
 * into it, so the caller's object follows every later change. setBounds gives fallback move limits
 * until setSize supplies the canvas size.
 */
package app.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import app.sticker.graphics.AssetBitmapLoader;
import app.sticker.model.BoxInfo;
import app.sticker.model.StickerInfo;

/**
 * An image sticker: the picture of its StickerInfo drawn centred inside its box. The controls of
 * the editor set its colour tint, hue, opacity (0..100), scale (progress / 10) and its turns about
 * the x, y and z axes; the progress values of those bars are kept so they can be shown again.
 */
public class StickerView extends BaseStickerView {

    /**
     * Told about presses, moves and releases on the body (touch), by two fingers (scale) and on
     * the resize handle (rotate), and about its removal with its remove handle
     * (hideAllPanelsOnTouch).
     */
    public interface Listener extends TouchListener {
    }

    /**
     * An empty default lets the getters and setters work before setComponentInfo, which replaces
     * it with the caller's object rather than a copy.
     */
    private StickerInfo info = new StickerInfo();
    private Bitmap bitmap;
    private Listener listener;
    /**
     * The single paint for the picture: setColor and setHueProg each replace its colour filter,
     * and setAlphaProg sets its alpha.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF drawRect = new RectF();
    private int color = Color.WHITE;
    /**
     * Set by setColor and never cleared; once true, setHueProg turns the tint colour instead of
     * the picture's own colours.
     */
    private boolean tinted;
    /**
     * boundWidth and boundHeight are kept so setSize can fall back to them when it is given a zero
     * or negative canvas side.
     */
    private float boundWidth;
    private float boundHeight;

    public StickerView(Context context) {
        super(context);
    }

    /**
     * The largest area the sticker may be moved in, used until setSize gives the canvas size.
     */
    public void setBounds(float width, float height) {
        boundWidth = width;
        boundHeight = height;
        // Only fills limits not yet set, so a canvas size already given by setSize is not
        // overwritten by a later setBounds.
        if (limitWidth <= 0) {
            limitWidth = width;
        }
        if (limitHeight <= 0) {
            limitHeight = height;
        }
    }

    /**
     * The size of the canvas the sticker lies on; its centre is kept inside it.
     */
    public void setSize(int canvasWidth, int canvasHeight) {
        // A non-positive canvas side falls back to the bounds, e.g. setBounds(500, 500) then
        // setSize(0, 800) gives limits of 500 x 800.
        limitWidth = canvasWidth > 0 ? canvasWidth : boundWidth;
        limitHeight = canvasHeight > 0 ? canvasHeight : boundHeight;
    }

    public void setComponentInfo(StickerInfo stickerInfo) {
        info = stickerInfo;
        // The bitmap is loaded before the box is placed, and scale and opacity are reapplied from
        // the new info so the view matches it.
        bitmap = loadBitmap(stickerInfo);
        placeBox(stickerInfo, stickerInfo.getWidth(), stickerInfo.getHeight());
        setScaleViewProg(stickerInfo.getScaleProg());
        setAlphaProg(stickerInfo.getOpacity());
    }

    /**
     * The info, brought up to date with the sticker's place, size and rotation.
     */
    public StickerInfo getComponentInfo() {
        storeBox(info);
        return info;
    }

    /**
     * The info's own bitmap, else its name or path as an asset, else its path as a file.
     */
    private Bitmap loadBitmap(StickerInfo stickerInfo) {
        if (stickerInfo.getBitmap() != null) {
            return stickerInfo.getBitmap();
        }
        // The thumbnail is asked for at the larger side of the box, e.g. 300 for a 300 x 200
        // sticker.
        int size = Math.max(stickerInfo.getWidth(), stickerInfo.getHeight());
        Bitmap result = null;
        String name = stickerInfo.getName();
        if (name != null && !name.equals("")) {
            // The name is tried first; the path is tried as an asset only when the name gave
            // nothing, and then as a file. If all fail the result is null and onDrawSticker draws
            // nothing.
            result = AssetBitmapLoader.loadThumbnail(getContext(), name, size);
        }
        String path = stickerInfo.getPath();
        if (result == null && path != null && !path.equals("")) {
            result = AssetBitmapLoader.loadThumbnail(getContext(), path, size);
            if (result == null) {
                result = BitmapFactory.decodeFile(path);
            }
        }
        return result;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Tints the picture with the colour (it keeps the picture's transparency).
     */
    public void setColor(int color) {
        this.color = color;
        tinted = true;
        // SRC_ATOP puts the colour only where the picture has pixels, keeping its alpha. This
        // replaces any hue filter set before.
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public String getColorType() {
        return info.getColorType();
    }

    public int getAlphaProg() {
        return info.getOpacity();
    }

    /**
     * Opacity of the picture in percent; the border stays opaque.
     */
    public void setAlphaProg(int progress) {
        info.setOpacity(progress);
        // Percent to 0..255 with integer division, e.g. 50 gives 127; out-of-range values are
        // clamped, so 120 gives 306 and then 255.
        bitmapPaint.setAlpha(Math.max(0, Math.min(255, progress * 255 / 100)));
        invalidate();
    }

    public int getHueProg() {
        return info.getHueProgress();
    }

    /**
     * Turns the hue of the picture, or of its tint, by progress degrees (the hue bar runs from 0
     * to 360) and keeps its lightness. A colour set later is shown as set.
     */
    public void setHueProg(int progress) {
        info.setHueProgress(progress);
        ColorMatrix matrix = new ColorMatrix();
        // When tinted, the first matrix maps every pixel to the tint colour through its translate
        // column, and the hue turn is concatenated after it, so the tint is what turns.
        if (tinted) {
            // The tint of setColor: each pixel takes the colour and keeps its own transparency.
            matrix.set(new float[]{0, 0, 0, 0, Color.red(color), 0, 0, 0, 0, Color.green(color), 0, 0, 0, 0, Color.blue(color), 0, 0, 0, 1, 0});
        }
        // At progress 0 cos is 1 and sin is 0, so the rotation matrix reduces to the identity and
        // the colours stay unchanged.
        float cos = (float) Math.cos(Math.toRadians(progress));
        float sin = (float) Math.sin(Math.toRadians(progress));
        // The usual turn about the grey axis, with the luminance weights 0.213, 0.715 and 0.072.
        matrix.postConcat(new ColorMatrix(new float[]{
                0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f, 0.072f - cos * 0.072f + sin * 0.928f, 0, 0,
                0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f, 0.072f - cos * 0.072f - sin * 0.283f, 0, 0,
                0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f, 0.072f + cos * 0.928f + sin * 0.072f, 0, 0,
                0, 0, 0, 1, 0}));
        // This replaces the SRC_ATOP filter of setColor; the tint lives on only through the matrix
        // above.
        bitmapPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        invalidate();
    }

    public int getScaleProg() {
        return info.getScaleProg();
    }

    /**
     * Scales the whole sticker by progress / 10, so 10 is its own size.
     */
    public void setScaleViewProg(int progress) {
        info.setScaleProg(progress);
        // For example, progress 15 gives 1.5 times the size; progress 0 gives a scale of 0.
        float scale = progress / 10f;
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Turns the sticker by x, y and z degrees about those axes and keeps the bars' progress.
     */
    public void setRotations(int x, int y, int z, int xProg, int yProg, int zProg) {
        turn(x, y, z, xProg, yProg, zProg);
        // Only the z angle is stored as the info's rotation; turn receives all three angles and
        // the bar progress.
        info.setRotation(z);
    }

    @Override
    protected void onBoxChanged() {
        super.onBoxChanged();
        // Keeps the info's rotation in step after the base class changes the box, e.g. through the
        // rotate handle.
        info.setRotation(getRotation());
    }

    @Override
    protected void onDrawSticker(Canvas canvas) {
        // Without a bitmap, or with a recycled one, nothing is drawn; drawing a recycled bitmap
        // would throw.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Fit inside the view: for a 400 x 200 view and a 100 x 100 bitmap the scale is min(4, 2)
        // = 2, so a 200 x 200 picture is drawn from left 100, top 0.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        drawRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        canvas.drawBitmap(bitmap, null, drawRect, bitmapPaint);
    }

    @Override
    protected BoxInfo getBoxInfo() {
        // The info is the BoxInfo the base class reads for placing the box and writes through
        // storeBox.
        return info;
    }

    @Override
    protected TouchListener getTouchListener() {
        // Null until setListener is called.
        return listener;
    }
}
