/*
 * Drives the drip editor end to end with native graphics: picking a photo, the cut-out it saves,
 * dragging and pinching, theme downloads from the mock API, the eraser, the saved cut-outs picker,
 * recreation and failure paths. The tests share static state with the app: ImageUtils paths and
 * bitmaps, MyApplication's flag and image list, and RetrofitClient.retrofit. setUp resets the flag
 * and starts the API server, and tearDown stops it. Most tests lay the local theme "drip1", pick a
 * photo through the image selector and then call waitFor, because decoding, saving and loading run
 * off the test thread.
 */
package com.lormeza.neon.photo.editor.activity;

import static com.lormeza.neon.photo.editor.TestSupport.png;
import static com.lormeza.neon.photo.editor.TestSupport.solid;
import static com.lormeza.neon.photo.editor.TestSupport.touch;
import static com.lormeza.neon.photo.editor.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.TestSupport;
import com.lormeza.neon.photo.editor.model.ImageData;
import com.network.RetrofitClient;
import com.peltania.activity.ImageSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.adapters.DripFrameAdapter;
import app.adapters.ImageSelectAdapter;
import app.frame.tabs.LinearFrameFragment;

import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DripEffectActivityTest {
    /**
     * Layer file names of a theme, used both for the local theme and inside the "neon2" zip the
     * server sends.
     */
    private static final String[] LAYERS = {"Bg.png", "Neon.png", "Cut.png", "Zmask.png"};
    /**
     * Background colour of drip1, looked for in the saved picture.
     */
    private static final int BG = Color.rgb(0, 100, 200);
    /**
     * Colour of the neon stripe, looked for in the saved picture.
     */
    private static final int NEON = Color.rgb(255, 0, 255);
    private Application app;
    private File cutFolder;
    private MockWebServer server;

    @Before
    public void setUp() throws java.io.IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // External storage, then folder_name and address_file_cut joined with no separator between
        // them.
        cutFolder = new File(Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.folder_name)
                + app.getString(R.string.address_file_cut));
        // A static flag, reset so a value left by an earlier test does not carry over.
        MyApplication.themeDownloadRunning = false;
        // A new API server per test, pointed to by the app's client.
        server = TestSupport.startApi(api());
    }

    @After
    public void tearDown() {
        TestSupport.stopApi(server);
    }

    @Test
    public void dripEditorShowsTheCutOutOfThePickedPhoto() throws Exception {
        layTheme(new File(ImageUtils.tempZipDir, "drip1"));
        // An 80x140 blue block on white, so the expected cut-out is the block alone, 80x140.
        DripEffectActivity drip = pickPhotoAndOpenDrip(80, 140);
        // Waits for exactly one cut file, the one photoPath names, and for the editor to show that
        // shape.
        waitFor(() -> cutFolder.listFiles() != null && cutFolder.listFiles().length == 1
                && cutFolder.listFiles()[0].getPath().equals(ImageUtils.photoPath) && shows(drip.mainImageView, 80, 140));

        Bitmap cut = BitmapFactory.decodeFile(ImageUtils.photoPath);
        assertEquals(80, cut.getWidth());
        assertEquals(140, cut.getHeight());
        // (40, 70) is the centre of the block.
        assertEquals(Color.BLUE, cut.getPixel(40, 70));
        waitFor(() -> drip.pipFrame.getMask() != null && drip.backgroundView.getDrawable() != null
                && drip.neonView.getDrawable() != null);

        // A drag from (10, 10) to (40, 30) should move the cut-out by 30 and 20.
        touch(drip.mainImageView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(drip.mainImageView, MotionEvent.ACTION_MOVE, 40, 30);
        assertEquals(30f, drip.mainImageView.getTranslationX(), 0.01f);
        assertEquals(20f, drip.mainImageView.getTranslationY(), 0.01f);
        touch(drip.mainImageView, MotionEvent.ACTION_UP, 40, 30);

        // Two fingers on the screen spread from 100 px to 150 px apart: the cut-out's scale follows them.
        int[] at = new int[2];
        // Window coordinates, because the pinch is sent to the decor view.
        drip.mainImageView.getLocationInWindow(at);
        float cx = at[0] + drip.mainImageView.getWidth() / 2f;
        float cy = at[1] + drip.mainImageView.getHeight() / 2f;
        View window = drip.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, cx - 50, cy);
        // The second finger's index 1 sits in the action's pointer-index bits; the fingers land
        // 100 px apart.
        touch(window, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy);
        // Moves to 110, 120, 130, 140 and 150 px apart; 150 / 100 gives the expected scale of 1.5.
        for (int half = 55; half <= 75; half += 5) {
            touch(window, MotionEvent.ACTION_MOVE, cx - half, cy, cx + half, cy);
        }
        assertEquals(1.5f, drip.mainImageView.getScaleX(), 0.01f);
    }

    @Test
    public void themePanelDownloadsAThemeWithProgressAndReskinsTheEditor() throws Exception {
        layTheme(new File(ImageUtils.tempZipDir, "drip1"));
        DripEffectActivity drip = pickPhotoAndOpenDrip(80, 140);
        // One theme row, with its thumbnail loaded.
        waitFor(() -> page(drip) != null && page(drip).recyclerView.getChildCount() == 1
                && row(drip).frameImage.getDrawable() != null);
        // One tab for the single category, "Neon", that the API lists.
        assertEquals(1, drip.tabLayout.getTabCount());
        DripFrameAdapter.FrameHolder row = row(drip);
        // The download icon shows because neon2 is not yet on the device.
        assertEquals(View.VISIBLE, row.downloadIcon.getVisibility());

        row.itemView.performClick();
        // A second tap while the download runs leaves the editor's theme as it is.
        row.itemView.performClick();
        // Still drip1's background: neither tap has changed the theme yet.
        assertEquals(new File(ImageUtils.tempZipDir, "drip1/Bg.png").getPath(), ImageUtils.bgLayerPath);
        assertEquals(app.getString(R.string.downloading_msg), ShadowToast.getTextOfLatestToast());
        // "Use" shows once the download and unzip have finished.
        waitFor(() -> row.downloadedUseText.getVisibility() == View.VISIBLE);
        assertEquals(100, row.progressView.getProgress());
        // The zip is kept in its own folder under tempZipDir.
        assertTrue(new File(ImageUtils.tempZipDir, "neon2/neon2.zip").isFile());

        // Tapping a downloaded theme applies it: the background now comes from neon2, which is
        // red.
        row.itemView.performClick();
        assertEquals(new File(ImageUtils.tempZipDir, "neon2/Bg.png").getPath(), ImageUtils.bgLayerPath);
        waitFor(() -> drip.backgroundView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) drip.backgroundView.getDrawable()).getBitmap().getPixel(5, 5) == Color.RED);
    }

    @Test
    public void eraserResultReachesTheEditor() throws Exception {
        layTheme(new File(ImageUtils.tempZipDir, "drip1"));
        DripEffectActivity drip = pickPhotoAndOpenDrip(80, 140);
        waitFor(() -> ImageUtils.photoPath.startsWith(cutFolder.getPath()) && shows(drip.mainImageView, 80, 140));

        drip.findViewById(R.id.ivCustomEraser).performClick();
        ShadowActivity.IntentForResult erase = shadowOf(drip).getNextStartedActivityForResult();
        // The editor waits for this request code when the eraser returns.
        assertEquals(3000, erase.requestCode);
        EditImage editor = Robolectric.buildActivity(EditImage.class, erase.intent).setup().get();
        // The erase view is the container's first child.
        ViewGroup container = editor.findViewById(R.id.flEditImage);
        View eraseView = container.getChildAt(0);
        // One stroke across the middle row erases a horizontal band through the centre.
        int y = eraseView.getHeight() / 2;
        touch(eraseView, MotionEvent.ACTION_DOWN, 0, y);
        touch(eraseView, MotionEvent.ACTION_MOVE, eraseView.getWidth(), y);
        touch(eraseView, MotionEvent.ACTION_UP, eraseView.getWidth(), y);
        editor.findViewById(R.id.btnEraseDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The erased picture comes back through ImageUtils.background: clear at the centre (40,
        // 70), still blue near the top at (40, 10).
        assertEquals(0, Color.alpha(ImageUtils.background.getPixel(40, 70)));
        assertEquals(Color.BLUE, ImageUtils.background.getPixel(40, 10));

        // The data is null; the editor reads the result from ImageUtils.background.
        shadowOf(drip).receiveResult(erase.intent, Activity.RESULT_OK, null);
        waitFor(() -> {
            Bitmap shown = shownBitmap(drip.mainImageView);
            // Points are taken relative to the shown bitmap's size, since it may be scaled.
            return shown != null && Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) == 0
                    && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 10) == Color.BLUE;
        });
    }

    @Test
    public void savedCutOutIsListedPickedAndDeleted() throws Exception {
        layTheme(new File(ImageUtils.tempZipDir, "drip1"));
        DripEffectActivity drip = pickPhotoAndOpenDrip(80, 140);
        waitFor(() -> ImageUtils.photoPath.startsWith(cutFolder.getPath()));
        // Two 30x30 files beside the picked photo's cut-out, so the picker lists three.
        File red = new File(cutFolder, "1.png");
        File green = new File(cutFolder, "2.png");
        writePng(solid(30, 30, Color.RED), red);
        writePng(solid(30, 30, Color.GREEN), green);

        drip.findViewById(R.id.ivEraserImages).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(drip).getNextStartedActivityForResult();
        // The editor waits for this request code when a cut-out is picked.
        assertEquals(5000, pick.requestCode);
        ActivityCutImage cuts = Robolectric.buildActivity(ActivityCutImage.class, pick.intent).setup().get();
        RecyclerView grid = cuts.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 3);

        // Select red by a long press; green is tapped twice and then deselected, so only red goes.
        cell(grid, red).previewImage.performLongClick();
        cell(grid, green).previewImage.performClick();
        cell(grid, green).previewImage.performClick();
        cell(grid, green).selectButton.performClick();
        // Delete asks first; the positive button removes the selected files.
        shadowOf(cuts).clickMenuItem(R.id.action_Detele);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(red.exists());
        assertTrue(green.exists());
        waitFor(() -> grid.getChildCount() == 2);

        // With nothing selected, a tap picks the file, sets photoPath and closes the picker.
        cell(grid, green).previewImage.performClick();
        assertTrue(cuts.isFinishing());
        assertEquals(green.getPath(), ImageUtils.photoPath);
        // The data is null; the editor reads the pick from ImageUtils.photoPath.
        shadowOf(drip).receiveResult(pick.intent, Activity.RESULT_OK, null);
        waitFor(() -> shownBitmap(drip.mainImageView) != null && shownBitmap(drip.mainImageView).getPixel(5, 5) == Color.GREEN);
    }

    @Test
    public void themePageOutlivesRecreationAndKeepsItsCacheWhenTheRefetchFails() throws Exception {
        layTheme(new File(ImageUtils.tempZipDir, "drip1"));
        DripEffectActivity drip = pickPhotoAndOpenDrip(80, 140);
        waitFor(() -> page(drip) != null && page(drip).adapter != null && page(drip).adapter.getItemCount() == 1);
        Bundle state = new Bundle();
        // The saved state is passed to a new activity built from the same intent, as after a
        // configuration change.
        drip.onSaveInstanceState(state);
        LinearFrameFragment page = page(Robolectric.buildActivity(DripEffectActivity.class, drip.getIntent()).setup(state).get());
        // The restored page keeps its category.
        assertEquals("Neon", page.categoryName);
        waitFor(() -> page.adapter != null && page.adapter.getItemCount() == 1);

        // An hour on, the refetch fails: the cached theme stays listed, with the retry message.
        PreferenceStore.getInstance(app).saveString("pref_last_load_time", String.valueOf(System.currentTimeMillis() - 3700000));
        // Nothing is expected to listen on port 1 of this machine, so the fetch fails at once.
        RetrofitClient.retrofit = RetrofitClient.create("http://127.0.0.1:1/");
        // Called directly to trigger the refetch.
        page.loadThemes();
        waitFor(() -> page.messageLayout.getVisibility() == View.VISIBLE);
        // The cached theme stays listed after the failure.
        assertEquals(1, page.adapter.getItemCount());
    }

    @Test
    public void anUndecodableCutOutIsNotPicked() throws Exception {
        cutFolder.mkdirs();
        // Three bytes that are not a PNG, so decoding fails.
        Files.write(new File(cutFolder, "1.png").toPath(), new byte[]{1, 2, 3});
        // Built without an intent, so only the folder listing is tested.
        ActivityCutImage cuts = Robolectric.buildActivity(ActivityCutImage.class).setup().get();
        RecyclerView grid = cuts.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 1);
        cell(grid, new File(cutFolder, "1.png")).previewImage.performClick();
        // A failed decode keeps the picker open.
        assertFalse(cuts.isFinishing());
        assertEquals(app.getString(R.string.image_not_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPicksAnotherPhotoAndSaveHandsTheDripPictureToScratch() throws Exception {
        layTheme(new File(ImageUtils.tempZipDir, "drip1"));
        DripEffectActivity first = pickPhotoAndOpenDrip(80, 140);
        waitFor(() -> ImageUtils.photoPath.startsWith(cutFolder.getPath()));

        first.findViewById(R.id.ivGallery).performClick();
        Intent gallery = shadowOf(first).getNextStartedActivity();
        // The gallery button opens the selector tagged as coming from the editor.
        assertEquals("Drip", gallery.getStringExtra("isFrom"));
        // A second photo, 100x60; pickPhoto empties the statuses folder first, so only this one is
        // listed.
        DripEffectActivity drip = pickPhoto(gallery, 100, 60);
        // Two cut files now: the first photo's and this one's.
        waitFor(() -> cutFolder.listFiles().length == 2 && shows(drip.mainImageView, 100, 60)
                && drip.pipFrame.getMask() != null && drip.backgroundView.getDrawable() != null
                && drip.neonView.getDrawable() != null);

        Menu menu = shadowOf(drip).getOptionsMenu();
        // The save item uses an action view, so the view is clicked rather than the menu item.
        menu.findItem(R.id.action_save_image).getActionView().performClick();
        Intent scratch = shadowOf(drip).getNextStartedActivity();
        assertEquals(com.calnodor.ScratchActivity.class.getName(), scratch.getComponent().getClassName());
        assertEquals(1, scratch.getIntExtra("isFrom", 0));
        assertTrue(drip.isFinishing());
        // The picture: the neon stripe on top, the cut-out where the mask is opaque (left), the
        // background where it is not (right).
        Bitmap picture = ImageUtils.cachedBitmap;
        int w = picture.getWidth();
        int h = picture.getHeight();
        // A point in the top rows, where the neon stripe lies.
        assertEquals(NEON, picture.getPixel(w / 2, 2));
        // 30% across is left of the mask's edge at half width, so the cut-out shows there; 70%
        // across is right of it, so the background shows.
        assertEquals(Color.BLUE, picture.getPixel(w * 3 / 10, h / 2));
        assertEquals(BG, picture.getPixel(w * 7 / 10, h / 2));
    }

    @Test
    public void theWaitEndsWithAMessageWhenThePhotoCannotBeReadOrItsCutOutCannotBeSaved() throws Exception {
        layTheme(new File(ImageUtils.tempZipDir, "drip1"));
        // An empty file at the photo path, which cannot be decoded.
        ImageData broken = new ImageData();
        broken.imagePath = new File(Environment.getExternalStorageDirectory(), "broken.png").getPath();
        new File(broken.imagePath).createNewFile();
        MyApplication.imageList.clear();
        MyApplication.imageList.add(broken);
        // Opened without picking, so the editor reads MyApplication.imageList.
        DripEffectActivity drip = openDrip(false);
        // Waits for the wait dialog to close after the failure.
        waitFor(() -> !drip.waitDialog.isShowing());
        assertEquals(app.getString(R.string.please_select_picture), ShadowToast.getTextOfLatestToast());

        // A file holds the cut-out folder's name, so the cut-out cannot be written.
        MyApplication.imageList.clear();
        cutFolder.getParentFile().mkdirs();
        // createNewFile returns true only if nothing was at that path, so the folder cannot exist
        // there afterwards.
        assertTrue(cutFolder.createNewFile());
        DripEffectActivity saving = pickPhotoAndOpenDrip(80, 140);
        // The wait ends with this message when the cut-out cannot be written.
        waitFor(() -> "Couldn't save photo, error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saving.waitDialog.isShowing());
    }

    @Test
    public void anUnreachableServerIsToldOf() throws Exception {
        layTheme(new File(ImageUtils.tempZipDir, "drip1"));
        // The server drops every connection before answering, so the category fetch fails.
        answerAll(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        openDrip(true);
        waitFor(() -> "Something went wrong try again later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void categoriesThatCannotBeSavedAreFetchedOnceAndAStaleCacheGivesTheTabsOffline() throws Exception {
        layTheme(new File(ImageUtils.tempZipDir, "drip1"));
        // The category lacks Cat_Name, so the categories cannot be saved.
        answerAll(new MockResponse().setBody("{\"data\":[{\"Id\":7}]}"));
        openDrip(true);
        waitFor(() -> "Something went wrong try again later".equals(ShadowToast.getTextOfLatestToast()));
        // A further 500 ms of looper time and 300 ms of sleep, to show no second fetch follows.
        TestSupport.idle(500, 300);
        assertEquals(1, server.getRequestCount());

        // A category list saved as the cache under "DripArtCategoryName".
        CategoryStorage.saveJson(app, "[{\"Id\":7,\"Cat_Name\":\"Neon\"}]", "DripArtCategoryName");
        // 61 minutes old, so the cache counts as stale.
        PreferenceStore.getInstance(app).saveString("pref_last_load_time", String.valueOf(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61)));
        // No active network: the stale cache must still give one tab.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(1, openDrip(true).tabLayout.getTabCount());
    }

    // ---- helpers ----

    /** Has the server give every request the same answer. */
    private void answerAll(MockResponse answer) {
        // Replaces api() for the rest of the test; the server and the app's client stay the same.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer;
            }
        });
    }

    private DripEffectActivity openDrip(boolean fromBackPress) {
        Intent intent = new Intent(app, DripEffectActivity.class).putExtra("isFromBackPress", fromBackPress);
        return Robolectric.buildActivity(DripEffectActivity.class, intent).setup().get();
    }

    /** A photo of a blue width x height block on a white ground, picked in ImageSelectionActivity for the editor. */
    private DripEffectActivity pickPhotoAndOpenDrip(int width, int height) throws Exception {
        // Opened as the editor's own picking flow would open it, for one image.
        Intent pick = new Intent(app, ImageSelectionActivity.class).putExtra("isFrom", "DripMainActivity").putExtra("NoOfImages", 1);
        return pickPhoto(pick, width, height);
    }

    private DripEffectActivity pickPhoto(Intent pick, int width, int height) throws Exception {
        // The photo is 120 px wider and 160 px taller than the block; e.g. 80x140 gives a 200x300
        // photo with blue from (60, 80) to (140, 220).
        Bitmap photo = solid(width + 120, height + 160, Color.WHITE);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(60, 80, 60 + width, 80 + height);
        canvas.drawColor(Color.BLUE);
        // The selector is expected to list this folder; it is emptied so that only the new photo
        // appears. listFiles returns null if the folder could not be made, and the loop would then
        // throw.
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        for (File old : statuses.listFiles()) {
            old.delete();
        }
        // The name carries the width, so successive photos have different names.
        writePng(photo, new File(statuses, "person" + width + ".png"));

        ImageSelectionActivity picker = Robolectric.buildActivity(ImageSelectionActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rvImageAlbum);
        // Exactly one listed picture, the one written above.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        picker.findViewById(R.id.btnDone).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(DripEffectActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DripEffectActivity.class, next).setup().get();
    }

    /** A theme's four layers where the theme lists unzip them, chosen as the theme lists do. */
    private static void layTheme(File dir) throws Exception {
        dir.mkdirs();
        for (String layer : LAYERS) {
            writePng(layer(layer), new File(dir, layer));
        }
        // The static paths the editor reads its layers from.
        ImageUtils.bgLayerPath = dir + "/Bg.png";
        ImageUtils.neonLayerPath = dir + "/Neon.png";
        ImageUtils.cutLayerPath = dir + "/Cut.png";
        ImageUtils.maskLayerPath = dir + "/Zmask.png";
    }

    /** Bg is plain, Neon a stripe along the top, Zmask opaque on the left half only. */
    private static Bitmap layer(String name) {
        // 60x80: Bg in BG, Cut in grey, Neon and Zmask clear before their shapes are drawn.
        Bitmap layer = solid(60, 80, name.equals("Bg.png") ? BG : name.equals("Cut.png") ? Color.GRAY : Color.TRANSPARENT);
        Canvas canvas = new Canvas(layer);
        if (name.equals("Neon.png")) {
            // Rows 0 to 3 across the full width.
            canvas.clipRect(0, 0, 60, 4);
            canvas.drawColor(NEON);
        } else if (name.equals("Zmask.png")) {
            // Columns 0 to 29, the left half, opaque; the right half stays clear.
            canvas.clipRect(0, 0, 30, 80);
            canvas.drawColor(Color.BLACK);
        }
        return layer;
    }

    /** Answers the drip category and theme requests, the thumbnail, and the theme "neon2" (red Bg). */
    private static Dispatcher api() {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                try {
                    // One category, Id 7, "Neon".
                    if (path.contains("getAllCategoryOfFullScreenTheme")) {
                        return new MockResponse().setBody("{\"data\":[{\"Id\":7,\"Cat_Name\":\"Neon\"}]}");
                    }
                    if (path.contains("GetAllFullScreenTheme") && path.contains("Category_Id=7")) {
                        // This server's own base URL, so the thumbnail and bundle links point back
                        // to it.
                        String base = request.getRequestUrl().resolve("/").toString();
                        return new MockResponse().setBody("{\"data\":[{\"Thumnail_Small\":\"" + base + "thumb.png\","
                                + "\"Thumnail_Big\":\"" + base + "thumb.png\",\"Theme_Bundle\":\"" + base + "themes/neon2.zip\","
                                + "\"Theme_Name\":\"Neon Two\"}]}");
                    }
                    if (path.equals("/thumb.png")) {
                        return new MockResponse().setBody(new Buffer().write(png(solid(20, 20, Color.YELLOW))));
                    }
                    if (path.equals("/themes/neon2.zip")) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                            for (String layer : LAYERS) {
                                zip.putNextEntry(new ZipEntry(layer));
                                // neon2 differs from drip1 only in its red background.
                                Bitmap bitmap = layer.equals("Bg.png") ? solid(60, 80, Color.RED) : layer(layer);
                                zip.write(png(bitmap));
                                zip.closeEntry();
                            }
                        }
                        return new MockResponse().setBody(new Buffer().write(bytes.toByteArray()));
                    }
                } catch (Exception e) {
                    // Wrapped because dispatch cannot throw checked exceptions.
                    throw new RuntimeException(e);
                }
                // Any other path gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        };
    }

    private static LinearFrameFragment page(DripEffectActivity drip) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; position 0
        // is the first category's page.
        return (LinearFrameFragment) drip.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
    }

    private static DripFrameAdapter.FrameHolder row(DripEffectActivity drip) {
        // Null until row 0 is laid out, which the waits above check for.
        return (DripFrameAdapter.FrameHolder) page(drip).recyclerView.findViewHolderForAdapterPosition(0);
    }

    private static ImageSelectAdapter.ImageViewHolder cell(RecyclerView grid, File file) {
        // The adapter position is the file's index in ActivityCutImage.imagePaths; a file not
        // listed gives -1 and a null holder.
        return (ImageSelectAdapter.ImageViewHolder) grid.findViewHolderForAdapterPosition(ActivityCutImage.imagePaths.indexOf(file.getPath()));
    }

    /** Whether the view shows a picture of the given shape (Glide fits it to the view). */
    private static boolean shows(ImageView view, int width, int height) {
        Bitmap b = shownBitmap(view);
        // Compares aspect ratios by cross-multiplying, allowing 2 × the larger side for rounding;
        // e.g. 80x140 shown as 160x280 gives 160·140 − 280·80 = 0.
        return b != null && Math.abs(b.getWidth() * height - b.getHeight() * width) <= Math.max(width, height) * 2;
    }

    private static Bitmap shownBitmap(ImageView view) {
        Drawable d = view.getDrawable();
        // Any other drawable, such as a placeholder, counts as no picture.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 150 rounds of 100 ms looper time and 20 ms sleep, about 15 s and 3 s, then fails
        // with "timed out".
        TestSupport.waitUntil("timed out", 150, 100, 20, condition);
    }
}
