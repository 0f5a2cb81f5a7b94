/*
 * Robolectric tests of the suit editor, run against a mock HTTP server whose replies the
 * dispatcher in setUp picks by request path. Each test starts from a freshly written photo holding
 * a two-colour block. It opens the editor either through the home tile and the picker or directly
 * through the application's image list, idles the main looper until the cut-out and the network
 * work are done, and then checks pixels, views, stored files, the requests made and toasts. A test
 * fills the flag sets and the counter before the editor opens, and they decide which requests fail
 * or come back without ids.
 */
package com.Eldero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.application.MyApplication;
import com.calnodor.ScratchActivity;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.TestSupport;
import com.lormeza.neon.photo.editor.activity.ActivityMainScreen;
import com.peltania.activity.ImageSelectionActivity;
import com.peltania.activity.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.adapter.BgAdapter;
import app.bgselect.BgSelectFragment;
import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;
import app.state.SharedState;
import frame.ui.adapter.FrameAdapter;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * Native graphics makes bitmaps and canvases draw real pixels, which the pixel assertions here
 * rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuitEditorActivityTest {

    /** The test photo: a white square with a "person" of 80 x 140 at (60, 40), red left, green right. */
    private static final int PERSON_LEFT = 60, PERSON_TOP = 40, PERSON_W = 80, PERSON_H = 140;

    /** The paths of the web API requests, and the API calls (by name) that get no answer or an entry without its id. */
    private final List<String> apiPaths = new CopyOnWriteArrayList<>();
    /**
     * Holds names of API calls, matched as substrings of the path; a matching request is cut off
     * before any reply.
     */
    private final Set<String> unanswered = ConcurrentHashMap.newKeySet();
    /**
     * A matching API call gets one entry with a name but without the id fields.
     */
    private final Set<String> idless = ConcurrentHashMap.newKeySet();
    /**
     * Counts how many more full-image downloads of the background fail with 500.
     */
    private final AtomicInteger failDownloads = new AtomicInteger();
    private MockWebServer server;
    private File photo;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startApi(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String base = server.url("/").toString();
                // Only API requests are recorded, so image downloads never count in apiPaths; the
                // two failure sets are checked before the normal replies, so they take precedence
                // over them.
                if (path.contains("master/api/")) {
                    apiPaths.add(path);
                    if (unanswered.stream().anyMatch(path::contains)) {
                        return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
                    }
                    if (idless.stream().anyMatch(path::contains)) {
                        return new MockResponse().setBody("{\"data\":[{\"Category_Name\":\"Beach\",\"Img_name\":\"sea\"}]}");
                    }
                }
                if (path.contains("getMainCategoryID")) {
                    return new MockResponse().setBody("{\"data\":[{\"FrameCategory_Id\":7,\"Category_Name\":\"Beach\"}]}");
                }
                // The thumbnail and full-image URLs of the list entry point back at this server,
                // built from base.
                if (path.contains("GetSingleCagoryFrame")) {
                    return new MockResponse().setBody("{\"data\":[{\"Child_Frame_Category_Id\":1,\"FrameCategory_Id\":\"7\","
                            + "\"Status\":\"1\",\"Img_name\":\"sea\",\"thumbnail_img\":\"" + base + "thumb.png\","
                            + "\"Img_full_url\":\"" + base + "sea.png\",\"IsHorizontal\":\"1\"}]}");
                }
                // Tested before the general .png reply, so only the full image fails and the
                // thumbnail still loads; every request lowers the counter, so with 1 the first
                // download fails and every later one succeeds.
                if (path.endsWith("sea.png") && failDownloads.getAndDecrement() > 0) {
                    return new MockResponse().setResponseCode(500);
                }
                if (path.endsWith(".png")) {
                    // Every PNG is solid blue at 40 x 40, so a blue pixel in the effect view shows
                    // that the downloaded background is displayed.
                    return new MockResponse().setBody(new Buffer().write(TestSupport.png(TestSupport.solid(40, 40, Color.BLUE))));
                }
                return new MockResponse().setResponseCode(404);
            }
        });

        // Static fields are reset here so that values left by an earlier test in the same run do
        // not carry over.
        ImageUtils.processing = false;
        ImageUtils.mode = 0;
        SharedState.defaultBitmap = null;
        MyApplication.getInstance().getImages().clear();
        // The download folder is fixed once per run, not per test.
        new File(CategoryStorage.getStorageDir(), "sea.png").delete();

        Bitmap picture = TestSupport.solid(200, 200, Color.WHITE);
        // Columns 60..99 are red and columns 100..139 are green, over rows 40..179; the rest of
        // the 200 x 200 picture stays white.
        for (int x = PERSON_LEFT; x < PERSON_LEFT + PERSON_W; x++) {
            for (int y = PERSON_TOP; y < PERSON_TOP + PERSON_H; y++) {
                picture.setPixel(x, y, x < PERSON_LEFT + PERSON_W / 2 ? Color.RED : Color.GREEN);
            }
        }
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/person.png");
        photo.getParentFile().mkdirs();
        TestSupport.writePng(picture, photo);
    }

    @After
    public void tearDown() {
        TestSupport.stopApi(server);
    }

    @Test
    public void tileAndPickedPhotoOpenTheEditorWhichShowsTheSavedCutOut() {
        // Registers the test media store and the photo in it, so the picker's album list has an
        // entry to tap.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.add(photo, "7", "DCIM");
        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class).setup().get();
        main.findViewById(R.id.rlEldero).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageSelectionActivity.class.getName(), pick.getComponent().getClassName());

        final ImageSelectionActivity picker = Robolectric.buildActivity(ImageSelectionActivity.class, pick).setup().get();
        waitFor(() -> picker.imageAlbumRecycler.getChildCount() > 0);
        picker.imageAlbumRecycler.getChildAt(0).performClick();
        picker.doneButton.performClick();
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(SuitEditorActivity.class.getName(), open.getComponent().getClassName());

        SuitEditorActivity editor = Robolectric.buildActivity(SuitEditorActivity.class, open).setup().get();
        waitForCutOut(editor);

        File saved = new File(ImageUtils.photoPath);
        // The cut-out is written three folder levels below external storage.
        assertEquals(Environment.getExternalStorageDirectory(), saved.getParentFile().getParentFile().getParentFile());
        Bitmap cutOut = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // The saved cut-out is exactly the coloured block: 80 x 140, red at its top-left and green
        // at its bottom-right.
        assertEquals(PERSON_W, cutOut.getWidth());
        assertEquals(PERSON_H, cutOut.getHeight());
        assertEquals(Color.RED, cutOut.getPixel(0, 0));
        assertEquals(Color.GREEN, cutOut.getPixel(PERSON_W - 1, PERSON_H - 1));
        Drawable shown = SuitEditorActivity.backImageView.getDrawable();
        // Checks only the shape, 80 / 140 ≈ 0.571, whatever size the drawable is shown at.
        assertEquals(PERSON_W / (float) PERSON_H, shown.getIntrinsicWidth() / (float) shown.getIntrinsicHeight(), 0.01f);
    }

    @Test
    public void touchMovesScalesAndRotatesTheCutOut() {
        SuitEditorActivity editor = openEditor();
        ImageView cutOut = SuitEditorActivity.backImageView;
        int[] at = new int[2];
        cutOut.getLocationInWindow(at);
        // Touches go to the decor view in window coordinates, so they reach whatever lies under
        // the cut-out's centre, as a real finger would.
        float cx = at[0] + cutOut.getWidth() / 2f;
        float cy = at[1] + cutOut.getHeight() / 2f;
        View window = editor.getWindow().getDecorView();

        touch(window, MotionEvent.ACTION_DOWN, cx, cy);
        touch(window, MotionEvent.ACTION_MOVE, cx + 15, cy + 5);
        touch(window, MotionEvent.ACTION_MOVE, cx + 30, cy + 10);
        touch(window, MotionEvent.ACTION_UP, cx + 30, cy + 10);
        // The drag ends 30 px right of and 10 px below where it began, and the translation must
        // match that offset.
        assertEquals(30f, cutOut.getTranslationX(), 0.5f);
        assertEquals(10f, cutOut.getTranslationY(), 0.5f);

        // Two fingers 100 px apart on a horizontal line end 200 px apart on a vertical one.
        cx += 30;
        cy += 10;
        touch(window, MotionEvent.ACTION_DOWN, cx - 50, cy);
        touch(window, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 50, cy, cx + 50, cy);
        // Step 4 puts the fingers at angle 90° with a half-distance of 100: 200 px apart,
        // vertical, around the same midpoint, so the test expects scale 2, rotation 90 and an
        // unchanged translation.
        for (int step = 1; step <= 4; step++) {
            double angle = Math.toRadians(90 * step / 4.0);
            float half = 50 + 50 * step / 4f;
            float dx = (float) (half * Math.cos(angle));
            float dy = (float) (half * Math.sin(angle));
            touch(window, MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy);
        }
        assertEquals(2f, cutOut.getScaleX(), 0.05f);
        assertEquals(90f, cutOut.getRotation(), 1f);
        assertEquals(30f, cutOut.getTranslationX(), 2f);
        assertEquals(10f, cutOut.getTranslationY(), 2f);
    }

    @Test
    public void eraseShowsTheErasedCutOutAndFlipMirrorsIt() {
        SuitEditorActivity editor = openEditor();
        assertEquals(Color.RED, shownCutOut().getPixel(0, 0));

        editor.findViewById(R.id.erase).performClick();
        // The erase button must start the eraser for a result, with request code 100.
        ShadowActivity.IntentForResult erase = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditImage.class.getName(), erase.intent.getComponent().getClassName());
        assertEquals(100, erase.requestCode);
        EditImage eraser = Robolectric.buildActivity(EditImage.class, erase.intent).setup().get();
        View canvas = ((ViewGroup) eraser.findViewById(R.id.flEditImage)).getChildAt(0);
        float y = canvas.getHeight() / 2f;
        // Draws one stroke across the whole width of the eraser's canvas at mid-height.
        touch(canvas, MotionEvent.ACTION_DOWN, 0, y);
        touch(canvas, MotionEvent.ACTION_MOVE, canvas.getWidth(), y);
        touch(canvas, MotionEvent.ACTION_UP, canvas.getWidth(), y);
        eraser.findViewById(R.id.btnEraseDone).performClick();
        // Hands the eraser's result code back to the editor, as the framework would when the
        // eraser returns.
        shadowOf(editor).receiveResult(erase.intent, shadowOf(eraser).getResultCode(), null);
        // The middle row of the cut-out is cleared.
        waitFor(() -> SuitEditorActivity.backImageView.getDrawable() instanceof BitmapDrawable
                && Color.alpha(shownCutOut().getPixel(shownCutOut().getWidth() / 4, shownCutOut().getHeight() / 2)) == 0);
        assertEquals(Color.RED, shownCutOut().getPixel(0, 0));

        editor.findViewById(R.id.flip).performClick();
        Bitmap flipped = shownCutOut();
        // The image is mirrored left to right: green is now at the top-left and red at the
        // top-right, and the erased spot, mirrored into the right half, stays clear.
        assertEquals(Color.GREEN, flipped.getPixel(0, 0));
        assertEquals(Color.RED, flipped.getPixel(flipped.getWidth() - 1, 0));
        assertEquals(0, Color.alpha(flipped.getPixel(flipped.getWidth() - 1 - flipped.getWidth() / 4, flipped.getHeight() / 2)));
    }

    @Test
    public void aServerBackgroundIsDownloadedOnTapAndShownBehindTheCutOut() {
        SuitEditorActivity editor = openEditor();
        FrameAdapter.FrameViewHolder item = firstBackground(editor);
        assertEquals("Beach", ((TextView) editor.tabLayout.getTabAt(0).getCustomView()
                .findViewById(R.id.tvThemeName)).getText().toString());
        // Before any tap the background is not stored yet, so the item shows the download icon.
        assertEquals(View.VISIBLE, item.downloadIcon.getVisibility());

        // The first tap downloads the background; the second tap, made once the use button shows,
        // applies it.
        item.itemView.performClick();
        assertEquals(View.VISIBLE, item.progressView.getVisibility());
        waitFor(() -> item.useButton.getVisibility() == View.VISIBLE);
        assertEquals(100, item.progressView.getProgress());
        assertTrue(new File(CategoryStorage.getStorageDir(), "sea.png").exists());

        item.itemView.performClick();
        waitFor(() -> SuitEditorActivity.effectImageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) SuitEditorActivity.effectImageView.getDrawable()).getBitmap().getPixel(0, 0) == Color.BLUE);

        // Within the hour a new editor takes the categories and the list from the cache, and the
        // background is ready to use.
        int requests = apiPaths.size();
        SuitEditorActivity again = openEditor();
        FrameAdapter.FrameViewHolder cached = firstBackground(again);
        waitFor(() -> cached.useButton.getVisibility() == View.VISIBLE);
        // The second editor must make no API request at all.
        assertEquals(requests, apiPaths.size());
    }

    @Test
    public void aFailedDownloadCanBeTappedAgain() {
        // Only the first download of the full image fails.
        failDownloads.set(1);
        FrameAdapter.FrameViewHolder item = firstBackground(openEditor());
        item.itemView.performClick();
        waitFor(() -> item.downloadIcon.getVisibility() == View.VISIBLE);
        // After the failure the item returns to its not-downloaded state and no file is left
        // behind.
        assertEquals(View.GONE, item.progressView.getVisibility());
        assertFalse(new File(CategoryStorage.getStorageDir(), "sea.png").exists());

        item.itemView.performClick();
        waitFor(() -> item.useButton.getVisibility() == View.VISIBLE);
        assertTrue(new File(CategoryStorage.getStorageDir(), "sea.png").exists());
    }

    @Test
    public void saveHandsTheComposedPictureToScratchActivity() {
        SuitEditorActivity editor = openEditor();
        // The save control is the action view of the menu item, so the test clicks that view
        // directly.
        editor.toolbar.getMenu().findItem(R.id.action_save_image).getActionView().performClick();

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ScratchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("isFrom", -1));
        Bitmap picture = ImageUtils.cachedBitmap;
        View first = editor.findViewById(R.id.first);
        assertEquals(first.getWidth(), picture.getWidth());
        assertEquals(first.getHeight(), picture.getHeight());
        int[] at = new int[2];
        SuitEditorActivity.backImageView.getLocationInWindow(at);
        int[] origin = new int[2];
        first.getLocationInWindow(origin);
        Bitmap shown = shownCutOut();
        // Fit scale of the cut-out inside its view, as with centre fitting: for a 400 x 700 view
        // and the 80 x 140 image it is 5.
        float scale = Math.min(SuitEditorActivity.backImageView.getWidth() / (float) shown.getWidth(),
                SuitEditorActivity.backImageView.getHeight() / (float) shown.getHeight());
        // Takes the centre of the cut-out relative to R.id.first and moves left by a quarter of
        // its shown width; at scale 5 that is 100 px into the 400 px wide image, inside the red
        // half.
        int x = at[0] - origin[0] + SuitEditorActivity.backImageView.getWidth() / 2 - (int) (shown.getWidth() * scale / 4);
        int y = at[1] - origin[1] + SuitEditorActivity.backImageView.getHeight() / 2;
        assertEquals(Color.RED, picture.getPixel(x, y));
    }

    @Test
    public void repliesThatCannotBeStoredAreFetchedOnceAndReported() {
        // The main category reply lacks its ids, so nothing from it can be stored.
        idless.add("getMainCategoryID");
        SuitEditorActivity editor = openEditor();
        // Idles while watching for a second request, which must never come.
        TestSupport.idleUntil(50, 100, 20, () -> calls("getMainCategoryID") > 1);
        assertEquals(1, calls("getMainCategoryID"));
        assertEquals(View.GONE, editor.progressBar.getVisibility());
        assertEquals("Something went wrong try again later", ShadowToast.getTextOfLatestToast());

        idless.clear();
        idless.add("GetSingleCagoryFrame");
        // Reset so that the toast checked next comes from the second editor.
        ShadowToast.reset();
        SuitEditorActivity again = openEditor();
        TestSupport.idleUntil(50, 100, 20, () -> calls("GetSingleCagoryFrame") > 1);
        assertEquals(1, calls("GetSingleCagoryFrame"));
        assertEquals(View.GONE, page(again).progressBar.getVisibility());
        assertEquals("Something went wrong try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unansweredRequestsShowTheRetryMessageOrTheStoredLists() {
        // Only the page's list request fails, so the categories load and the page shows its own
        // message.
        unanswered.add("GetSingleCagoryFrame");
        SuitEditorActivity editor = openEditor();
        waitFor(() -> page(editor) != null && page(editor).messageLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(editor).progressBar.getVisibility());

        unanswered.add("getMainCategoryID");
        // commit writes synchronously, so the next editor finds no stored lists to fall back on
        // and shows the editor-level message.
        CategoryStorage.store(editor).edit().clear().commit();
        SuitEditorActivity again = openEditor();
        waitFor(() -> again.messageLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.progressBar.getVisibility());
        unanswered.clear();
        // With the server answering again, retry fills the list.
        again.retryButton.performClick();
        firstBackground(again);

        // Lists stored an hour ago, and no answer: the stored lists are shown, with the page's message.
        PreferenceStore.getInstance(editor).saveString("pref_last_load_time", "1570007491990");
        unanswered.add("getMainCategoryID");
        unanswered.add("GetSingleCagoryFrame");
        int requests = apiPaths.size();
        SuitEditorActivity offline = openEditor();
        firstBackground(offline);
        // Exactly two more requests: each of the two calls is tried once, with no retries, before
        // the stored lists are used.
        assertEquals(requests + 2, apiPaths.size());
        assertEquals(View.VISIBLE, page(offline).messageLayout.getVisibility());
    }

    @Test
    public void aCutOutThatCannotBeWrittenIsReportedAndNotLoaded() throws Exception {
        // A file where the folder of the cut-outs goes.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.address_file)).createNewFile());
        // Cleared so that a path left by an earlier test is not taken as this editor's save.
        ImageUtils.photoPath = null;
        // Uses startEditor, not openEditor, because no cut-out will ever appear to wait for.
        SuitEditorActivity editor = startEditor();
        waitFor(() -> !editor.saveDialog.isShowing());
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ImageUtils.photoPath);
        editor.findViewById(R.id.flip).performClick();
        // With nothing loaded, flip has no drawable to mirror.
        assertEquals(null, SuitEditorActivity.backImageView.getDrawable());
    }

    private SuitEditorActivity openEditor() {
        SuitEditorActivity editor = startEditor();
        waitForCutOut(editor);
        return editor;
    }

    /** Starts the editor the way the picker leaves it: the photo is the application's one image. */
    private SuitEditorActivity startEditor() {
        com.lormeza.neon.photo.editor.model.ImageData image = new com.lormeza.neon.photo.editor.model.ImageData();
        image.setImagePath(photo.getAbsolutePath());
        MyApplication.getInstance().addImage(image);
        // Built with no intent, so the editor reads the photo from the application's image list.
        return Robolectric.buildActivity(SuitEditorActivity.class).setup().get();
    }

    private int calls(String name) {
        return (int) apiPaths.stream().filter(path -> path.contains(name)).count();
    }

    private static Bitmap shownCutOut() {
        // Throws ClassCastException if the shown drawable is not a BitmapDrawable.
        return ((BitmapDrawable) SuitEditorActivity.backImageView.getDrawable()).getBitmap();
    }

    private static FrameAdapter.FrameViewHolder firstBackground(SuitEditorActivity editor) {
        waitFor(() -> pageList(editor) != null && pageList(editor).getChildCount() > 0);
        RecyclerView list = pageList(editor);
        // The cast below relies on BgAdapter's holders being FrameAdapter.FrameViewHolder.
        assertTrue(list.getAdapter() instanceof BgAdapter);
        FrameAdapter.FrameViewHolder holder = (FrameAdapter.FrameViewHolder) list.getChildViewHolder(list.getChildAt(0));
        // Waits for the thumbnail, so the item is fully bound before a test uses it.
        waitFor(() -> holder.frameImage.getDrawable() != null);
        return holder;
    }

    private static RecyclerView pageList(SuitEditorActivity editor) {
        BgSelectFragment page = page(editor);
        return page == null ? null : page.recyclerView;
    }

    private static BgSelectFragment page(SuitEditorActivity editor) {
        for (Fragment page : editor.getSupportFragmentManager().getFragments()) {
            // Returns null until a background page exists with its view created; callers wait
            // until it does.
            if (page instanceof BgSelectFragment && page.getView() != null) {
                return (BgSelectFragment) page;
            }
        }
        return null;
    }

    /** Sends one touch event with one or two pointers at window (or view) coordinates, and runs what it posts. */
    private static void touch(View target, int action, float... xy) {
        TestSupport.touch(target, action, xy);
        TestSupport.idle();
    }

    private static void waitForCutOut(SuitEditorActivity editor) {
        // The editor counts as ready once the cut-out is shown and the save dialog has closed.
        waitFor(() -> SuitEditorActivity.backImageView.getDrawable() != null && !editor.saveDialog.isShowing());
    }

    private static void waitFor(BooleanSupplier condition) {
        TestSupport.idleUntil(300, 100, 10, condition);
        // One more idle runs any work posted by whatever met the condition, and the final check
        // fails the test if the wait ran out.
        TestSupport.idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
