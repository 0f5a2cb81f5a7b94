/*
 * Draws a text sticker from a TextInfo: first the background, either a colour or a tiled drawable
 * resource, then the text on one straight line or along an arc. Every setter writes into the info
 * and invalidates. onDrawSticker recomputes the text size, colour and shadow from the info on each
 * draw, so the info is the only lasting state. setInfo copies the given info, places the box
 * (200dp a side by default) and loads its font; getTextInfo writes the current box back into the
 * copy. Typefaces are kept in one static map for all stickers.
 */
package app.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

import app.sticker.graphics.AssetFontLoader;
import app.sticker.model.BoxInfo;
import app.sticker.model.TextInfo;

/**
 * A text sticker: one line of text drawn in its box over an optional background colour or tiled
 * background drawable. The text is sized to fill the box, aligned by its gravity ("L", "C", "R"),
 * and bent along an arc by the curve value (0 = straight, positive bends it upwards). A double tap
 * asks the editor to edit the text.
 */
public class TextSticker extends BaseStickerView {

    /**
     * Told about presses, moves and releases on the body (touch), by two fingers (scale) and on
     * the resize handle (rotate), about a double tap (editSelectedText) and about its removal
     * (hideAllPanelsOnTouch).
     */
    public interface Listener extends TouchListener {
        /**
         * Called from onStickerDoubleTap, and only when a callback has been set.
         */
        void editSelectedText();
    }

    /**
     * Shared by every TextSticker and passed to AssetFontLoader.load together with each font name.
     */
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    private TextInfo info = new TextInfo();
    private Listener callback;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path curvePath = new Path();
    /**
     * bgBitmap is the decoded image for bgBitmapName; drawBackground decodes again only when the
     * drawable name changes.
     */
    private Bitmap bgBitmap;
    private String bgBitmapName;

    public TextSticker(Context context) {
        super(context);
    }

    /**
     * Takes a copy of the info, so a duplicate never shares it with its original. The flag is not
     * used.
     */
    public void setInfo(TextInfo textInfo, boolean flag) {
        info = new TextInfo(textInfo);
        // A zero or negative side falls back to 200dp, converted to pixels for this context.
        int width = info.getWidth() > 0 ? info.getWidth() : SizeUtils.dipToPx(getContext(), 200);
        int height = info.getHeight() > 0 ? info.getHeight() : SizeUtils.dipToPx(getContext(), 200);
        placeBox(info, width, height);
        // Reapplies the font so the paint matches the font name of the copied info.
        setTextFont(info.getFontName());
    }

    /**
     * The sticker's own info, brought up to date with its place, size and rotation.
     */
    public TextInfo getTextInfo() {
        storeBox(info);
        return info;
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    /**
     * The size of the canvas the sticker lies on; its centre is kept inside it.
     */
    public void setCanvasSize(int width, int height) {
        // Unlike StickerView.setSize there is no fallback here, so zero is stored as given.
        limitWidth = width;
        limitHeight = height;
    }

    public int getTextColor() {
        return info.getColor();
    }

    public void setTextColor(int color) {
        info.setColor(color);
        invalidate();
    }

    public String getFontName() {
        return info.getFontName();
    }

    /**
     * The font is an asset path; an empty or unreadable one gives the default typeface.
     */
    public void setTextFont(String fontName) {
        // Null is stored as "", so loadFont's equals check never meets null.
        info.setFontName(fontName == null ? "" : fontName);
        textPaint.setTypeface(loadFont(getContext(), info.getFontName()));
        invalidate();
    }

    private static Typeface loadFont(Context context, String fontName) {
        if (fontName.equals("")) {
            return Typeface.DEFAULT;
        }
        return AssetFontLoader.load(context, FONTS, fontName);
    }

    public int getTextShadowColor() {
        return info.getShadowColor();
    }

    public void setTextShadowColor(int color) {
        info.setShadowColor(color);
        invalidate();
    }

    public int getTextShadowProg() {
        return info.getShadowProg();
    }

    /**
     * The shadow's blur radius and offset grow with the progress; 0 means no shadow.
     */
    public void setTextShadowProg(int progress) {
        info.setShadowProg(progress);
        invalidate();
    }

    public int getTextAlpha() {
        return info.getAlpha();
    }

    /**
     * Opacity of the text in percent.
     */
    public void setTextAlpha(int alpha) {
        info.setAlpha(alpha);
        invalidate();
    }

    public int getBgAlpha() {
        return info.getBgAlpha();
    }

    /**
     * Opacity of the background colour or drawable, 0..255.
     */
    public void setBgAlpha(int alpha) {
        info.setBgAlpha(alpha);
        invalidate();
    }

    public int getBgColor() {
        return info.getBgColor();
    }

    /**
     * A background colour replaces any background drawable.
     */
    public void setBgColor(int color) {
        info.setBgColor(color);
        // "0" is the no-drawable value that drawBackground checks, so the colour is drawn.
        info.setBgDrawable("0");
        invalidate();
    }

    public String getBgDrawable() {
        return info.getBgDrawable();
    }

    /**
     * A drawable name ("btxt3"), tiled over the box; "0" for none. It replaces any background
     * colour.
     */
    public void setBgDrawable(String name) {
        info.setBgDrawable(name == null ? "0" : name);
        if (!info.getBgDrawable().equals("0")) {
            // A bgColor of 0 is treated as no colour by drawBackground; the drawable is checked
            // first anyway.
            info.setBgColor(0);
        }
        invalidate();
    }

    public String getTextGravity() {
        return info.getGravity();
    }

    public void setTextGravity(String gravity) {
        info.setGravity(gravity);
        invalidate();
    }

    public int getCurveRotateProg() {
        return info.getCurveRotateProg();
    }

    public void setTextCurveRotateProg(int curve) {
        info.setCurveRotateProg(curve);
        invalidate();
    }

    /**
     * Turns the text by x, y and z degrees about those axes, keeps the bars' progress and sets
     * the curve.
     */
    public void setTextRotations(int x, int y, int z, int xProg, int yProg, int zProg, int curve) {
        // Unlike StickerView.setRotations, the info's rotation is not set here; only the curve is
        // stored before the redraw.
        turn(x, y, z, xProg, yProg, zProg);
        info.setCurveRotateProg(curve);
        invalidate();
    }

    @Override
    protected void onDrawSticker(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The background is drawn even when the text is empty.
        drawBackground(canvas, w, h);

        String text = info.getText() == null ? "" : info.getText();
        if (text.length() == 0) {
            return;
        }
        // 8dp of padding on every side; the available sizes stay at least 1 pixel, so the
        // divisions below never see zero.
        float pad = 8 * density;
        float availableWidth = Math.max(1f, w - 2 * pad);
        float availableHeight = Math.max(1f, h - 2 * pad);
        int curve = info.getCurveRotateProg();

        textPaint.setTextAlign(Paint.Align.LEFT);
        // The starting size is 60% of the available height, e.g. a 300 x 100 box at density 2
        // gives 268 x 68 available and a size of 40.8.
        textPaint.setTextSize(Math.max(1f, availableHeight * 0.6f));
        int color = info.getColor();
        // The alpha percent is multiplied into the colour's own alpha, e.g. 50% of an opaque
        // colour gives 127.
        int alpha = Math.max(0, Math.min(255, info.getAlpha() * 255 / 100));
        textPaint.setColor(Color.argb(alpha * Color.alpha(color) / 255, Color.red(color), Color.green(color), Color.blue(color)));
        int shadow = info.getShadowProg();
        if (shadow > 0) {
            // For example, a shadow of 10 at density 2 gives a blur radius of 10 and an offset of
            // 5 in x and y.
            float radius = shadow * density / 2f;
            textPaint.setShadowLayer(radius, radius / 2f, radius / 2f, info.getShadowColor());
        } else {
            textPaint.clearShadowLayer();
        }

        if (curve == 0) {
            float measured = textPaint.measureText(text);
            if (measured > availableWidth) {
                // Shrinks in proportion to the overflow, e.g. text measuring 400 in 268 of width
                // takes a size of 40.8 to about 27.3.
                textPaint.setTextSize(Math.max(1f, textPaint.getTextSize() * availableWidth / measured));
                measured = textPaint.measureText(text);
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // The ascent is negative, so this puts the middle of the glyph box on the vertical
            // centre of the view.
            float baseline = h / 2f - (fm.ascent + fm.descent) / 2f;
            // Gravity applies only to straight text; curved text is centred on its arc.
            canvas.drawText(text, alignedX(pad, availableWidth, measured), baseline, textPaint);
            return;
        }
        // The text is laid along a circular arc as long as the text; the arc's angle grows with
        // the curve, up to 330 degrees at 250. A positive curve bends it upwards, a negative one
        // downwards. The text size is then scaled so the whole arc fits the box.
        double theta = Math.toRadians(Math.min(250, Math.abs(curve)) / 250.0 * 330.0);
        // At most two passes: each measures the arc shape at the current size and rescales. The
        // radius is text width over the angle, so the arc is as long as the text; the shape is the
        // chord (or the full diameter from 180 degrees) plus text height wide, and the arc's depth
        // plus text height high. For example, a curve of 125 gives 165 degrees.
        for (int pass = 0; pass < 2; pass++) {
            float measured = textPaint.measureText(text);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            double radius = measured / theta;
            double shapeWidth = (theta < Math.PI ? 2 * radius * Math.sin(theta / 2) : 2 * radius) + textHeight;
            double shapeHeight = radius * (1 - Math.cos(theta / 2)) + textHeight;
            float scale = (float) Math.min(availableWidth / shapeWidth, availableHeight / shapeHeight);
            // Stops early when the shape already fits within 1%; the second pass only measures, it
            // does not rescale.
            if (pass == 1 || Math.abs(scale - 1f) < 0.01f) {
                break;
            }
            textPaint.setTextSize(Math.max(1f, textPaint.getTextSize() * scale));
        }
        float measured = textPaint.measureText(text);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Recomputed from the final text size, since the passes may have changed it.
        float radius = (float) (measured / theta);
        float cosHalf = (float) Math.cos(theta / 2);
        float degrees = (float) Math.toDegrees(theta);
        float cx = w / 2f;
        float cy;
        curvePath.reset();
        if (curve > 0) {
            // Positive curve: the circle lies below and the arc is centred at the top (-90
            // degrees), swept clockwise so the text reads left to right. cy puts the midpoint
            // between the text top at the apex and the text bottom at the arc ends on h / 2.
            cy = h / 2f + (radius - fm.ascent + radius * cosHalf - fm.descent) / 2f;
            curvePath.addArc(cx - radius, cy - radius, cx + radius, cy + radius, -90f - degrees / 2f, degrees);
        } else {
            // Negative curve: the arc is centred at the bottom (90 degrees) with a negative sweep,
            // so it still runs left to right. cy centres the shape in the same way.
            cy = h / 2f - (radius * cosHalf + fm.ascent + radius + fm.descent) / 2f;
            curvePath.addArc(cx - radius, cy - radius, cx + radius, cy + radius, 90f + degrees / 2f, -degrees);
        }
        // No offsets are needed: the arc length equals the measured width, so the text fills it
        // from start to end.
        canvas.drawTextOnPath(text, curvePath, 0, 0, textPaint);
    }

    private float alignedX(float start, float available, float measured) {
        String gravity = info.getGravity();
        // Any other gravity, including null and "C", centres.
        if ("L".equals(gravity)) {
            return start;
        }
        if ("R".equals(gravity)) {
            return start + available - measured;
        }
        return start + (available - measured) / 2f;
    }

    private void drawBackground(Canvas canvas, int w, int h) {
        // Clamped to 0..255; 0 skips both kinds of background.
        int bgAlpha = Math.max(0, Math.min(255, info.getBgAlpha()));
        if (bgAlpha == 0) {
            return;
        }
        String drawable = info.getBgDrawable();
        if (drawable != null && !drawable.equals("0")) {
            // Decoded only when the name changes; an unknown name gives id 0 and a null bitmap,
            // which is not retried until the name changes.
            if (!drawable.equals(bgBitmapName)) {
                bgBitmapName = drawable;
                int id = getResources().getIdentifier(drawable, "drawable", getContext().getPackageName());
                bgBitmap = id == 0 ? null : BitmapFactory.decodeResource(getResources(), id);
            }
            if (bgBitmap != null) {
                // Opaque black followed by setAlpha leaves only bgAlpha to fade the tiled shader.
                bgPaint.setColor(Color.BLACK);
                bgPaint.setShader(new BitmapShader(bgBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                bgPaint.setAlpha(bgAlpha);
                canvas.drawRect(0, 0, w, h, bgPaint);
            }
            return;
        }
        int bgColor = info.getBgColor();
        if (bgColor != 0) {
            // The same paint may still hold the drawable's shader from an earlier draw, so it is
            // cleared.
            bgPaint.setShader(null);
            // The colour's own alpha is replaced by bgAlpha.
            bgPaint.setColor(Color.argb(bgAlpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
            canvas.drawRect(0, 0, w, h, bgPaint);
        }
    }

    @Override
    protected void onStickerDoubleTap() {
        if (callback != null) {
            callback.editSelectedText();
        }
    }

    @Override
    protected BoxInfo getBoxInfo() {
        // The copied info is the BoxInfo the base class places and stores.
        return info;
    }

    @Override
    protected TouchListener getTouchListener() {
        // Null until setCallback is called.
        return callback;
    }
}
