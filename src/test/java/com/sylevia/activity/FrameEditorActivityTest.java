/*
 * Drives FrameEditorActivity under Robolectric. Before each test, pickPhotoAndFrame writes a
 * two-colour photo, makes it the only image in MyApplication and points ImageUtils.frameUrl at the
 * test server. A newly built editor starts a crop of that photo for a result, and crop() plays the
 * cropper's part by running CropImageActivity on that intent and handing its result back. The
 * tests then check dragging and pinching, flipping, the style panel, re-picking and saving into
 * ImageUtils.cachedBitmap, as well as swapping frames from the frame panel, cancelled crops and
 * picks, and a crop that cannot be read.
 */
package com.sylevia.activity;

import static com.lormeza.neon.photo.editor.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.MyApplication;
import com.calnodor.ScratchActivity;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.TestSupport;
import com.lormeza.neon.photo.editor.model.ImageData;
import com.peltania.activity.ImageSelectionActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import app.photo.util.ImageUtils;
import frame.ui.fragment.FrameListFragment;

public class FrameEditorActivityTest extends FrameServerTestBase {

    /**
     * JUnit runs the api rule's before() ahead of this method, so api.url already refers to a
     * started server.
     */
    @Before
    public void pickPhotoAndFrame() throws Exception {
        // A 180x200 photo, blue on the left and green on the right, as the picker leaves it.
        Bitmap photo = TestSupport.solid(180, 200, Color.BLUE);
        // Columns 90 to 179 turn green, so a horizontal flip moves the green half to the left; the
        // pixel checks after tvFlip depend on this split.
        for (int y = 0; y < 200; y++) {
            for (int x = 90; x < 180; x++) {
                photo.setPixel(x, y, Color.GREEN);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        file.getParentFile().mkdirs();
        TestSupport.writePng(photo, file);
        MyApplication.getInstance().reset();
        ImageData picked = new ImageData();
        picked.setImagePath(file.getPath());
        MyApplication.getInstance().addImage(picked);
        // frameUrl is static, so each test sets it again. The editor's frame overlay is loaded
        // from this URL, which is why the test waits on frameImageView below.
        ImageUtils.frameUrl = api.url("/frames/heart.png");
    }

    @Test
    public void cropsFramesMovesFlipsAndSavesThePhoto() {
        final FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class).setup().get();
        crop(editor);
        Bitmap shown = ((BitmapDrawable) editor.photoImageView.getDrawable()).getBitmap();
        // 90 % of the 320x470 screen's width; the photo keeps its 0.9 aspect ratio.
        assertEquals(288, shown.getWidth());
        // The height follows from the aspect ratio: 288 / (180 / 200) = 320.
        assertEquals(320, shown.getHeight());
        // The frame image arrives from the server in the background, so the main looper is idled
        // until the overlay has a drawable.
        FrameTestServer.waitUntil(() -> editor.frameImageView.getDrawable() != null);

        // A one-finger drag from (100, 100) to (130, 120) must move the view by exactly the
        // finger's travel, 30 px right and 20 px down.
        touch(editor.photoImageView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(editor.photoImageView, MotionEvent.ACTION_MOVE, 130, 120);
        touch(editor.photoImageView, MotionEvent.ACTION_UP, 130, 120);
        assertEquals(30f, editor.photoImageView.getTranslationX(), 0.5f);
        assertEquals(20f, editor.photoImageView.getTranslationY(), 0.5f);
        touch(editor.photoImageView, MotionEvent.ACTION_DOWN, 100, 100);
        // Pointer index 1 is shifted into the action bits so the event reads as a second finger
        // going down. The fingers start 40 px apart (100 and 140), the move puts them 80 px apart
        // (80 and 160), so the expected scale is 80 / 40 = 2.
        touch(editor.photoImageView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 140, 100);
        touch(editor.photoImageView, MotionEvent.ACTION_MOVE, 80, 100, 160, 100);
        assertEquals(2f, editor.photoImageView.getScaleX(), 0.01f);
        touch(editor.photoImageView, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                80, 100, 160, 100);
        touch(editor.photoImageView, MotionEvent.ACTION_UP, 80, 100);
        // Only the scale is put back by hand, and the 30, 20 px translation from the drag stays
        // for the rest of the test.
        editor.photoImageView.setScaleX(1f);
        editor.photoImageView.setScaleY(1f);

        editor.findViewById(R.id.tvFlip).performClick();
        Bitmap flipped = ((BitmapDrawable) editor.photoImageView.getDrawable()).getBitmap();
        // In the flipped bitmap, which is 288 px wide, x = 10 comes from the green right half and
        // x = 278 from the left blue half, since 287 − 278 = 9.
        assertTrue(isGreen(flipped.getPixel(10, 160)));
        assertTrue(isBlue(flipped.getPixel(278, 160)));

        // Each click on tvFrameStyle toggles backgroundsLayout: the first hides it and the second
        // shows it again.
        editor.findViewById(R.id.tvFrameStyle).performClick();
        assertEquals(View.GONE, editor.backgroundsLayout.getVisibility());
        editor.findViewById(R.id.tvFrameStyle).performClick();
        assertEquals(View.VISIBLE, editor.backgroundsLayout.getVisibility());

        editor.findViewById(R.id.tvImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ImageSelectionActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("DP_MAKER_Editor", pick.intent.getStringExtra("isFrom"));
        // An OK result from the picker, even one with an empty intent, makes the editor start a
        // new crop, which crop() then completes.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        crop(editor);

        // The looper is idled so that the toolbar menu is built before the save item's action view
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView save = (TextView) editor.toolbar.getMenu().findItem(R.id.menu_save).getActionView();
        assertEquals(Color.WHITE, save.getCurrentTextColor());
        // A save starts ScratchActivity with isFrom 0, finishes the editor and leaves the composed
        // image in ImageUtils.cachedBitmap.
        save.performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ScratchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("isFrom", -1));
        assertTrue(editor.isFinishing());
        Bitmap saved = ImageUtils.cachedBitmap;
        assertEquals(320, saved.getWidth());
        assertEquals(320, saved.getHeight());
        // The frame's red border lies over the photo, which shows through its window.
        assertEquals(Color.RED, saved.getPixel(2, 160));
        assertTrue(isBlue(saved.getPixel(100, 200)));
    }

    @Test
    public void theFramePanelSwapsTheFrame() {
        // With a fresh stored list, the editor's frame panel shows only the Birthday tab, and that
        // tab's frame reply names the cake frame.
        FrameTestServer.storeBirthdayCategory(true);
        final FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class).setup().get();
        assertEquals(1, editor.tabLayout.getTabCount());
        final FrameListFragment page = (FrameListFragment) editor.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FrameListFragment).findFirst().get();
        // A visible download icon on the first row shows that the cake frame is listed but not yet
        // on disk.
        FrameTestServer.waitUntil(() -> page.adapter != null && page.adapter.getItemCount() == 1
                && SyleViaMainCategoryActivityTest.row(page.recyclerView).downloadIcon.getVisibility() == View.VISIBLE);

        // The first tap downloads the frame. Only once it is downloaded does the second tap make
        // it the editor's frame.
        SyleViaMainCategoryActivityTest.row(page.recyclerView).itemView.performClick();
        FrameTestServer.waitUntil(() -> page.frameList.get(0).isDownloaded());
        SyleViaMainCategoryActivityTest.row(page.recyclerView).itemView.performClick();
        assertEquals(api.url("/frames/cake.png"), ImageUtils.frameUrl);
        // Once by the download, then by the editor's frame overlay.
        FrameTestServer.waitUntil(() -> Collections.frequency(api.paths, "/frames/cake.png") == 2);
    }

    @Test
    public void cancellingTheFirstCropClosesTheEditorButNotALaterPick() {
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class).setup().get();
        crop(editor);
        editor.findViewById(R.id.tvImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // 151 is the request code the editor uses for the photo picker. Cancelling that pick
        // leaves the editor open with its current photo.
        assertEquals(151, pick.requestCode);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(editor.isFinishing());

        FrameEditorActivity other = Robolectric.buildActivity(FrameEditorActivity.class).setup().get();
        // A fresh editor's first request is the crop of its starting photo, and cancelling that
        // crop finishes the editor.
        ShadowActivity.IntentForResult firstCrop = shadowOf(other).getNextStartedActivityForResult();
        shadowOf(other).receiveResult(firstCrop.intent, Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void aCropThatCannotBeReadIsReported() {
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // gone.png is never written, so the returned URI points at a missing file and the editor
        // shows its image_not_load toast.
        Intent result = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_URI,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/gone.png")));
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(editor.getString(R.string.image_not_load), ShadowToast.getTextOfLatestToast());
    }

    /** Lets the cropper the editor started crop its photo, and hands its result back. */
    private static void crop(FrameEditorActivity editor) {
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, started.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertNotNull(editor.photoImageView.getDrawable());
    }

    /**
     * The loose thresholds allow for colours blended by scaling: one channel must be above 200 and
     * the others below 60.
     */
    private static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 200 && Color.green(pixel) < 60 && Color.red(pixel) < 60;
    }

    private static boolean isGreen(int pixel) {
        return Color.green(pixel) > 200 && Color.blue(pixel) < 60 && Color.red(pixel) < 60;
    }
}
