/*
 * Robolectric tests that drive ScratchActivity through its editing tools and check the results
 * pixel by pixel. Each test seeds ImageUtils.cachedBitmap with a two-colour picture and starts the
 * activity with an isFrom extra. It then clicks views, moves seek bars, sends touch events and
 * round-trips text or colours through TextActivity and PickColorImageActivity. It checks the shown
 * bitmap, the stickers in the text layer, toasts and the intents the activity starts. The
 * TestSupport idle() call follows clicks and bar moves before anything is read back.
 */
package com.calnodor;

import static com.lormeza.neon.photo.editor.TestSupport.idle;
import static com.lormeza.neon.photo.editor.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.activity.ShareImageActivity;
import com.telmevio.LineColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.photo.util.ImageUtils;
import app.sticker.StickerFragment;
import app.sticker.view.StickerView;
import app.sticker.view.TextSticker;

/**
 * Native graphics mode makes Bitmap.setPixel, Canvas drawing and PNG decoding produce real pixels,
 * which every colour assertion below depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchActivityTest {

    /**
     * 120 x 80: red left half, blue right half; the pure colours fall on exact cells of a lookup
     * table.
     */
    private static Bitmap picture() {
        // ARGB_8888 keeps exact channel values, so Color.RED and Color.BLUE compare equal after
        // the effect and save steps.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                // Columns 0 to 59 are red and 60 to 119 are blue, which is why tests sample x = 5
                // or 10 for red and x = 100 for blue.
                bitmap.setPixel(x, y, x < 60 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    private static ScratchActivity start(int isFrom) {
        // This static is set before the activity is built, so each start sees a fresh picture and
        // not one changed by an earlier test.
        ImageUtils.cachedBitmap = picture();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScratchActivity.class).putExtra("isFrom", isFrom);
        // setup() runs the activity through create, start and resume, so its views and menu exist
        // when the test starts clicking.
        ScratchActivity activity = Robolectric.buildActivity(ScratchActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Bitmap shown(ImageView view) {
        // The cast assumes the view holds a BitmapDrawable; any other drawable would end the test
        // with a ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * A down and an up at the same point form a tap, which reaches touch listeners that
     * performClick would bypass.
     */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * Taps swatch index of a palette of ScratchActivity's 30 colours.
     */
    private static void pick(LineColorPicker palette, int index) {
        idle();
        // Aims at the middle of a swatch: with a swatch size of 10, index 15 gives x = 10 × 15.5 =
        // 155, inside the 16th swatch.
        float x = palette.calculateSwatchSize() * (index + 0.5f);
        tap(palette, x, palette.getHeight() / 2f);
    }

    /**
     * Clicks the button that opens TextActivity, types the text there and presses done; when
     * TextActivity takes the text, its result goes back to the editor.
     */
    private static TextActivity typeText(ScratchActivity activity, int button, String typed) {
        activity.findViewById(button).performClick();
        // The intent ScratchActivity started for a result is reused to build TextActivity, so its
        // extras, such as the current text on edit, arrive as in a real launch.
        Intent toText = shadowOf(activity).getNextStartedActivityForResult().intent;
        TextActivity text = Robolectric.buildActivity(TextActivity.class, toText).setup().get();
        idle();
        text.editText.setText(typed);
        shadowOf(text).clickMenuItem(R.id.done);
        // The result goes back only when done finished TextActivity; blank input leaves it open
        // and the editor receives nothing.
        if (text.isFinishing()) {
            // receiveResult matches the intent to its original request, so the editor's result
            // handler sees the matching request code and TextActivity's result data.
            shadowOf(activity).receiveResult(toText, Activity.RESULT_OK, shadowOf(text).getResultIntent());
            idle();
        }
        return text;
    }

    private static Bitmap asset(Activity activity, String path) throws Exception {
        try (InputStream in = activity.getAssets().open(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Without density scaling the table keeps its pixel size, so cells such as (63, 0) and
            // (448, 448) are the exact cells the effect reads.
            options.inScaled = false;
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    @Test
    public void effectMapsThePictureThroughItsLookupTableAndTheFirstShowsItPlain() throws Exception {
        ScratchActivity activity = start(0);
        activity.findViewById(R.id.rlEffect).performClick();
        idle();
        RecyclerView effects = activity.findViewById(R.id.rvEffects);
        // Five entries are listed; entry 0 is the plain picture and entry 1 the first lookup-table
        // effect.
        assertEquals(5, effects.getAdapter().getItemCount());
        assertNotNull(((ImageView) effects.getChildAt(1)).getDrawable());

        effects.getChildAt(1).performClick();
        idle();
        Bitmap lut = asset(activity, "effects/effect_00002.png");
        Bitmap result = shown(activity.findViewById(R.id.ivBackground));
        assertEquals(120, result.getWidth());
        // red (63, 0) in blue tile 0; blue (0, 0) in tile 63, the last of the 8 x 8 grid
        assertEquals(lut.getPixel(63, 0), result.getPixel(10, 10));
        // 7 × 64 = 448 is the top-left pixel of tile (7, 7), the last tile when 64-pixel tiles
        // form an 8 × 8 grid.
        assertEquals(lut.getPixel(7 * 64, 7 * 64), result.getPixel(100, 10));
        assertNotEquals(Color.RED, result.getPixel(10, 10));

        effects.getChildAt(0).performClick();
        idle();
        Bitmap plain = shown(activity.findViewById(R.id.ivBackground));
        // Choosing the plain entry shows a bitmap as wide as thumbWidth rather than the 120-pixel
        // effect result, while its colours stay untouched.
        assertEquals(activity.thumbWidth, plain.getWidth());
        assertTrue(plain.getWidth() > 0);
        assertEquals(Color.RED, plain.getPixel(1, 1));
    }

    @Test
    public void contrastBrightnessAndSaturationBarsChangeThePicture() {
        ScratchActivity activity = start(0);
        ((SeekBar) activity.findViewById(R.id.sbContrast)).setProgress(5);
        // The delta of 1 allows for rounding in the colour matrix.
        assertEquals(128, Color.blue(shown(activity.<ImageView>findViewById(R.id.ivBackground)).getPixel(100, 10)), 1);
        // 25 steps of 5.1 lift every channel by 127.5
        ((SeekBar) activity.findViewById(R.id.sbBrightness)).setProgress(75);
        int blue = shown(activity.<ImageView>findViewById(R.id.ivBackground)).getPixel(100, 10);
        assertEquals(255, Color.blue(blue));
        // Blue, already near 128, is clamped at 255 by the lift, while red, 0 before, rises to
        // about 128.
        assertEquals(128, Color.red(blue), 1);
        ((SeekBar) activity.findViewById(R.id.sbSaturation)).setProgress(0);
        int grey = shown(activity.<ImageView>findViewById(R.id.ivBackground)).getPixel(100, 10);
        // Saturation 0 leaves no hue, so red and blue of the same pixel come out equal.
        assertEquals(Color.red(grey), Color.blue(grey));
    }

    @Test
    public void overlayIsLaidOverThePictureWithItsOpacityAndCancelRemovesIt() {
        ScratchActivity activity = start(0);
        RecyclerView overlays = activity.findViewById(R.id.rvFilter);
        View third = overlays.getChildAt(2);
        // The tap lands 5 pixels inside the third item, going through the list's touch handling
        // rather than a direct click.
        tap(overlays, third.getLeft() + 5, third.getTop() + 5);
        ImageView trans = activity.findViewById(R.id.ivTrans);
        assertEquals("o3", activity.overlayName);
        assertTrue(activity.findViewById(R.id.pip_overlay).isShown());
        assertNotNull(trans.getDrawable());
        ((SeekBar) activity.findViewById(R.id.sbSeek)).setProgress(200);
        // The bar value is used as the overlay's image alpha without scaling.
        assertEquals(200, trans.getImageAlpha());

        activity.findViewById(R.id.btnCancel).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.pip_overlay).getVisibility());
        // Cancel clears the overlay name to the empty string rather than null.
        assertEquals("", activity.overlayName);
    }

    @Test
    public void pickedStickerIsAddedAndMovedTurnedAndSetByItsBars() {
        ScratchActivity activity = start(0);
        activity.findViewById(R.id.rlAddStkr).performClick();
        idle();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(10, tabs.getTabCount());
        assertEquals("Emoji", tabs.getTabAt(2).getText().toString());
        ViewPager pager = activity.findViewById(R.id.imageviewPager);
        tabs.getTabAt(2).select();
        idle();
        StickerFragment page = (StickerFragment) activity.pagerAdapter.getFragment(2);
        assertEquals(2, pager.getCurrentItem());
        GridView grid = page.gridView;
        assertEquals(3, grid.getAdapter().getCount());
        // Item 1 is clicked with a null view, so the grid's click listener must work from the
        // position alone.
        grid.performItemClick(null, 1, 1);
        idle();

        RelativeLayout layer = activity.findViewById(R.id.rlStkrText);
        assertEquals(1, layer.getChildCount());
        StickerView sticker = (StickerView) layer.getChildAt(0);
        assertTrue(sticker.isBorderVisible());
        // Picking a sticker closes the sticker chooser and leaves the new sticker selected with
        // its border.
        assertEquals(View.GONE, activity.findViewById(R.id.rlStkr).getVisibility());

        float x = sticker.getX();
        float y = sticker.getY();
        touch(sticker, MotionEvent.ACTION_DOWN, 100, 100);
        touch(sticker, MotionEvent.ACTION_MOVE, 110, 105);
        touch(sticker, MotionEvent.ACTION_UP, 110, 105);
        // A drag of (10, 5) moves the sticker by the same amount; 0.5 allows for float rounding.
        assertEquals(x + 10, sticker.getX(), 0.5f);
        assertEquals(y + 5, sticker.getY(), 0.5f);
        assertTrue(activity.findViewById(R.id.rlStkrMain).isShown());

        int width = sticker.getWidth();
        // The touch starts 5 pixels inside the right edge, at the same offset down, where the
        // sticker's corner handle is expected.
        float corner = width - 5;
        touch(sticker, MotionEvent.ACTION_DOWN, corner, corner);
        touch(sticker, MotionEvent.ACTION_MOVE, corner + 40, corner);
        touch(sticker, MotionEvent.ACTION_UP, corner + 40, corner);
        idle();
        // Dragging the corner 40 pixels right both enlarges and turns the sticker.
        assertTrue(sticker.getWidth() > width);
        assertNotEquals(0f, sticker.getRotation(), 0.5f);

        ((SeekBar) activity.findViewById(R.id.sbAlphaSeekbar)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.sbXRotateSeekbar)).setProgress(20);
        ((SeekBar) activity.findViewById(R.id.sbScale)).setProgress(5);
        // Swatch 15 of the palette is green, as the colour assertion below shows.
        pick(activity.findViewById(R.id.picker1), 15);
        assertEquals(40, sticker.getAlphaProg());
        assertEquals(25f, sticker.getRotationX(), 0.01f);
        assertEquals(0.5f, sticker.getScaleX(), 0.01f);
        assertEquals(Color.GREEN, sticker.getColor());

        // A turn of 120 degrees takes the green tint towards blue.
        ((SeekBar) activity.findViewById(R.id.sbHueSeekbar)).setProgress(120);
        assertEquals(120, sticker.getHueProg());
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        // The sticker is drawn into an offscreen bitmap so the tint can be read from its centre
        // pixel.
        sticker.draw(new Canvas(drawn));
        int centre = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        assertTrue(Color.blue(centre) > Color.green(centre));
    }

    @Test
    public void textFromTextActivityIsAddedStyledEditedAndDuplicated() {
        ScratchActivity activity = start(0);
        TextActivity empty = typeText(activity, R.id.rlAddText, " ");
        // A text of only a space is rejected: a toast is shown and TextActivity stays open.
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        // Leading and trailing spaces are trimmed and the line break becomes a space, giving
        // "Hello world".
        typeText(activity, R.id.rlAddText, " Hello\nworld ");

        RelativeLayout layer = activity.findViewById(R.id.rlStkrText);
        TextSticker sticker = (TextSticker) layer.getChildAt(0);
        assertEquals("Hello world", sticker.getTextInfo().getText());
        assertTrue(sticker.isBorderVisible());
        assertTrue(activity.findViewById(R.id.rlTextMain).isShown());

        activity.findViewById(R.id.rlFonts).performClick();
        ((GridView) activity.findViewById(R.id.font_gridview)).performItemClick(null, 1, 1);
        activity.findViewById(R.id.rlColors1).performClick();
        pick(activity.findViewById(R.id.picker), 15);
        activity.findViewById(R.id.rlShadow).performClick();
        pick(activity.findViewById(R.id.pickerShadow), 27);
        activity.findViewById(R.id.llBackgrounds).performClick();
        pick(activity.findViewById(R.id.pickerBg), 20);
        // The background swatch's colour is stored along with an alpha of 127 rather than full
        // opacity.
        assertEquals(Color.parseColor("#339999"), sticker.getBgColor());
        assertEquals(127, sticker.getBgAlpha());
        RecyclerView textures = activity.findViewById(R.id.rvBg);
        View texture = textures.getChildAt(3);
        // Tapping the fourth texture sets "btxt3" and resets the background colour to 0, so a
        // texture replaces a plain colour.
        tap(textures, texture.getLeft() + 5, texture.getTop() + 5);
        activity.findViewById(R.id.rlTxtLeft).performClick();
        ((SeekBar) activity.findViewById(R.id.sbYRoateSeekbar)).setProgress(30);
        ((SeekBar) activity.findViewById(R.id.sbCurveTRotate)).setProgress(150);
        ((SeekBar) activity.findViewById(R.id.sbSecond)).setProgress(60);
        // Font item 1 maps to entry 1 of the font name array.
        assertEquals(activity.getResources().getStringArray(R.array.txtfont_array)[1], sticker.getFontName());
        assertEquals(Color.GREEN, sticker.getTextColor());
        assertEquals(Color.parseColor("#ff3333"), sticker.getTextShadowColor());
        assertEquals(5, sticker.getTextShadowProg());
        assertEquals("btxt3", sticker.getBgDrawable());
        assertEquals(0, sticker.getBgColor());
        assertEquals("L", sticker.getTextGravity());
        assertEquals(15f, sticker.getRotationY(), 0.01f);
        assertEquals(100, sticker.getCurveRotateProg());
        assertEquals(60, sticker.getTextAlpha());

        TextActivity edit = typeText(activity, R.id.llEdit, "Bye");
        // Editing hands the current text to TextActivity in the "text" extra.
        assertEquals("Hello world", edit.getIntent().getStringExtra("text"));
        // The edit replaces the text in place, keeping the sticker count at one and keeping the
        // curve setting.
        assertEquals(1, layer.getChildCount());
        assertEquals("Bye", sticker.getTextInfo().getText());
        assertEquals(100, sticker.getCurveRotateProg());

        activity.findViewById(R.id.llDuplicateTxt).performClick();
        // Duplicating appends a copy that takes the selection, so only the copy shows its border.
        assertEquals(2, layer.getChildCount());
        TextSticker copy = (TextSticker) layer.getChildAt(1);
        assertEquals("Bye", copy.getTextInfo().getText());
        assertTrue(copy.isBorderVisible());
        assertFalse(sticker.isBorderVisible());
    }

    @Test
    public void cancelledEditKeepsTheTextAndTheNextTextIsAddedAnew() {
        ScratchActivity activity = start(0);
        typeText(activity, R.id.rlAddText, "One");
        activity.findViewById(R.id.llEdit).performClick();
        Intent toEdit = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled edit returns no data; the next add must still create a new sticker rather
        // than overwrite "One".
        shadowOf(activity).receiveResult(toEdit, Activity.RESULT_CANCELED, null);
        typeText(activity, R.id.rlAddText, "Two");
        RelativeLayout layer = activity.findViewById(R.id.rlStkrText);
        // Two stickers in layer order show the cancelled edit left no edit state behind.
        assertEquals(2, layer.getChildCount());
        assertEquals("One", ((TextSticker) layer.getChildAt(0)).getTextInfo().getText());
        assertEquals("Two", ((TextSticker) layer.getChildAt(1)).getTextInfo().getText());
    }

    @Test
    public void colourPickedFromThePictureReachesTheSticker() {
        ScratchActivity activity = start(0);
        // The sticker is added directly, skipping the chooser panel.
        activity.onStickerPicked("emoji_sticker/emoji_1.png", "colored", "");
        ((SeekBar) activity.findViewById(R.id.sbScale)).setProgress(2);
        StickerView sticker = (StickerView) ((RelativeLayout) activity.findViewById(R.id.rlStkrText)).getChildAt(0);
        activity.findViewById(R.id.ibPicColors).performClick();
        Intent toPicker = shadowOf(activity).getNextStartedActivity();
        // The "stkr" extra tells the picker its colour is meant for the selected sticker.
        assertEquals("stkr", toPicker.getStringExtra("way"));
        PickColorImageActivity picker = Robolectric.buildActivity(PickColorImageActivity.class, toPicker).setup().get();
        idle();
        // (5, 40) lies in the red half of the picture shown by the picker.
        touch(picker.baseImage, MotionEvent.ACTION_DOWN, 5, 40);
        assertEquals(Color.RED, picker.selectedColor);
        shadowOf(picker).clickMenuItem(R.id.done);
        assertTrue(picker.isFinishing());
        // No result is delivered by the test, yet the sticker turns red once done finishes the
        // picker.
        assertEquals(Color.RED, sticker.getColor());
        assertTrue(sticker.isBorderVisible());

        // back hands no colour over: the sticker keeps its colour
        activity.findViewById(R.id.ibPicColors).performClick();
        PickColorImageActivity again = Robolectric.buildActivity(PickColorImageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        touch(again.baseImage, MotionEvent.ACTION_DOWN, 100, 40);
        assertEquals(Color.BLUE, again.selectedColor);
        // Leaving with back instead of done must not pass the sampled blue on.
        again.onBackPressed();
        assertEquals(Color.RED, sticker.getColor());
    }

    @Test
    public void saveWritesThePngInTheFolderOfIsFromAndOpensTheShareScreen() throws Exception {
        // Index matches isFrom: 0, 1 and 2 select these subfolders.
        String[] folders = {"DP_Maker", "DripArt", "Bg_Changer"};
        for (int isFrom = 0; isFrom < 3; isFrom++) {
            ScratchActivity activity = start(isFrom);
            activity.onStickerPicked("emoji_sticker/emoji_1.png", "colored", "");
            ((SeekBar) activity.findViewById(R.id.sbScale)).setProgress(2);
            pick(activity.findViewById(R.id.picker1), 15);
            ((Button) activity.saveMenuItem.getActionView()).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
            assertEquals(isFrom, share.getIntExtra("isFrom", -1));
            File file = new File(share.getStringExtra("imgPath"));
            // The PNG lands in "Text On Photo/<folder>" under external storage.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "Text On Photo/" + folders[isFrom]), file.getParentFile());
            Bitmap saved;
            try (InputStream in = new FileInputStream(file)) {
                saved = BitmapFactory.decodeStream(in);
            }
            int centre = saved.getWidth() / 2;
            // The saved picture keeps red left of centre and blue right of centre, with the green
            // sticker drawn at its middle.
            assertEquals(Color.RED, saved.getPixel(centre - 30, 40));
            assertEquals(Color.BLUE, saved.getPixel(centre + 30, 40));
            assertEquals(Color.GREEN, saved.getPixel(centre, 40));
            // After a successful save the editor finishes itself.
            assertTrue(activity.isFinishing());
        }
        // A file in the folder's place: the save fails, which is said, and the screen stays.
        File folder = new File(Environment.getExternalStorageDirectory(), "Text On Photo/" + folders[0]);
        // The folder is emptied first, because a folder that still holds files cannot be deleted.
        for (File saved : folder.listFiles()) {
            assertTrue(saved.delete());
        }
        // A plain file now occupies the folder's path, so writing the PNG there fails.
        assertTrue(folder.delete() && folder.createNewFile());
        ScratchActivity activity = start(0);
        ((Button) activity.saveMenuItem.getActionView()).performClick();
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        // On failure no share screen is started and the editor stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
