package app.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import app.sticker.graphics.AssetBitmapLoader;
import app.sticker.model.StickerInfo;

/**
 * An image sticker: the picture of its StickerInfo drawn centred inside its box. The controls of
 * the editor set its colour tint, opacity (0..100), scale (progress / 10) and its turns about the
 * x, y and z axes; the progress values of those bars are kept so they can be shown again.
 */
public class StickerView extends BaseStickerView {

    /**
     * Told about presses, moves and releases on the body (touch), by two fingers (scale) and on
     * the resize handle (rotate).
     */
    public interface Listener {
        void onTouchDown(android.view.View view);

        void onTouchMove(android.view.View view);

        void onTouchUp(android.view.View view);

        void onScaleDown(android.view.View view);

        void onScaleMove(android.view.View view);

        void onScaleUp(android.view.View view);

        void onRotateDown(android.view.View view);

        void onRotateMove(android.view.View view);

        void onRotateUp(android.view.View view);

        /**
         * The sticker was removed with its remove handle.
         */
        void hideAllPanelsOnTouch();
    }

    private StickerInfo info = new StickerInfo();
    private Bitmap bitmap;
    private Listener listener;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF drawRect = new RectF();
    private int color = Color.WHITE;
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
        limitWidth = canvasWidth > 0 ? canvasWidth : boundWidth;
        limitHeight = canvasHeight > 0 ? canvasHeight : boundHeight;
    }

    public void setComponentInfo(StickerInfo stickerInfo) {
        info = stickerInfo;
        bitmap = loadBitmap(stickerInfo);
        setBox(stickerInfo.getX(), stickerInfo.getY(), stickerInfo.getWidth(), stickerInfo.getHeight());
        setRotation(stickerInfo.getRotation());
        setRotationX(45 - stickerInfo.getXRotateProg());
        setRotationY(45 - stickerInfo.getYRotateProg());
        setScaleViewProg(stickerInfo.getScaleProg());
        setAlphaProg(stickerInfo.getOpacity());
    }

    /**
     * The info, brought up to date with the sticker's place, size and rotation.
     */
    public StickerInfo getComponentInfo() {
        info.setX(getX());
        info.setY(getY());
        info.setWidth(boxWidth);
        info.setHeight(boxHeight);
        info.setRotation(getRotation());
        return info;
    }

    /**
     * The info's own bitmap, else its name or path as an asset, else its path as a file.
     */
    private Bitmap loadBitmap(StickerInfo stickerInfo) {
        if (stickerInfo.getBitmap() != null) {
            return stickerInfo.getBitmap();
        }
        int size = Math.max(stickerInfo.getWidth(), stickerInfo.getHeight());
        Bitmap result = null;
        String name = stickerInfo.getName();
        if (name != null && !name.equals("")) {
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

    public boolean getBorderVisbilty() {
        return borderVisible;
    }

    /**
     * Same as setBorderVisibility: a sticker in edit shows its border and handles.
     */
    public void setInEdit(boolean inEdit) {
        setBorderVisibility(inEdit);
    }

    /**
     * Tints the picture with the colour (it keeps the picture's transparency).
     */
    public void setColor(int color) {
        this.color = color;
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
        bitmapPaint.setAlpha(Math.max(0, Math.min(255, progress * 255 / 100)));
        invalidate();
    }

    public int getHueProg() {
        return info.getHueProgress();
    }

    public int getXRotateProg() {
        return info.getXRotateProg();
    }

    public int getYRotateProg() {
        return info.getYRotateProg();
    }

    public int getZRotateProg() {
        return info.getZRotateProg();
    }

    public int getScaleProg() {
        return info.getScaleProg();
    }

    /**
     * Scales the whole sticker by progress / 10, so 10 is its own size.
     */
    public void setScaleViewProg(int progress) {
        info.setScaleProg(progress);
        float scale = progress / 10f;
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Turns the sticker by x, y and z degrees about those axes and keeps the bars' progress.
     */
    public void setRotations(int x, int y, int z, int xProg, int yProg, int zProg) {
        info.setXRotateProg(xProg);
        info.setYRotateProg(yProg);
        info.setZRotateProg(zProg);
        setRotationX(x);
        setRotationY(y);
        setRotation(z);
        info.setRotation(z);
    }

    @Override
    protected void onBoxChanged() {
        // A turn by the handle moves the z bar's progress with it (progress = 180 - angle).
        info.setZRotateProg(Math.round(180 - normalise(getRotation())));
        info.setRotation(getRotation());
    }

    @Override
    protected void onDrawSticker(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        drawRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        canvas.drawBitmap(bitmap, null, drawRect, bitmapPaint);
    }

    @Override
    protected void notifyDown(int kind) {
        if (listener == null) {
            return;
        }
        if (kind == KIND_SCALE) {
            listener.onScaleDown(this);
        } else if (kind == KIND_ROTATE) {
            listener.onRotateDown(this);
        } else {
            listener.onTouchDown(this);
        }
    }

    @Override
    protected void notifyMove(int kind) {
        if (listener == null) {
            return;
        }
        if (kind == KIND_SCALE) {
            listener.onScaleMove(this);
        } else if (kind == KIND_ROTATE) {
            listener.onRotateMove(this);
        } else {
            listener.onTouchMove(this);
        }
    }

    @Override
    protected void notifyUp(int kind) {
        if (listener == null) {
            return;
        }
        if (kind == KIND_SCALE) {
            listener.onScaleUp(this);
        } else if (kind == KIND_ROTATE) {
            listener.onRotateUp(this);
        } else {
            listener.onTouchUp(this);
        }
    }

    @Override
    protected void onRemoved() {
        if (listener != null) {
            listener.hideAllPanelsOnTouch();
        }
    }
}
