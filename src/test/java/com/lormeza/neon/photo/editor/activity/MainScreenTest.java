/*
 * Robolectric tests for the main screen and the drip art category screen. Network answers come
 * either from ApiServer, which serves the stubs/server folder, or from an OkHttp MockWebServer
 * whose dispatcher decides each reply. Robolectric shadows stand in for connectivity, toasts,
 * started activities and permission prompts. Static state is shared across tests, so setUp resets
 * it and tearDown stops whichever server ran and drops the Retrofit client. A server must be
 * chosen, or the network switched off, before an activity is built, because the screens fetch and
 * read their caches while they are being set up.
 */
package com.lormeza.neon.photo.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DripThemeAdapter;
import app.adapters.SliderAdapter;
import app.adapters.ThemeAdapter;
import app.frame.tabs.ExitDialogFragment;
import app.frame.tabs.GridFrameFragment;
import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;

import com.application.MyApplication;
import com.dalbetia.facebook.activity.FacebookMainActivity;
import com.dalbetia.insatgram.activity.MainActivitySaverInstagram;
import com.dalbetia.whtsapp.activity.WhtsappStatusMainActivity;
import com.google.android.material.tabs.TabLayout;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.TestSupport;
import com.lormeza.neon.photo.editor.model.DripTheme;
import com.network.RetrofitClient;
import com.peltania.activity.ImageSelectionActivity;
import com.smarteist.autoimageslider.SliderView;
import com.sylevia.activity.SyleViaMainCategoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import server.ApiServer;

/** The main screen's jobs and the drip art template screen, against the web API replacement or a mock server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Application context shared by every test; preference, cache and connectivity changes made
     * through it are what the activities see.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by useReplacementServer, so tearDown stops it only in tests that used the
     * replacement server.
     */
    private ApiServer api;
    /**
     * Set by tests that script replies through TestSupport.startApi; tearDown stops it through
     * TestSupport.
     */
    private MockWebServer mock;

    /**
     * These statics outlive a single activity, so each test first clears what an earlier test may
     * have left behind.
     */
    @Before
    public void setUp() {
        // Dropping the singleton makes PreferenceStore.getInstance build a new store on this
        // test's application, so old load times are not reused.
        PreferenceStore.instance = null;
        // A flag left true by an unfinished download would make every tap answer with the
        // downloading toast instead of starting a download.
        MyApplication.themeDownloadRunning = false;
        // Downloaded archives land under external storage, so zip paths asserted below, such as
        // tempZipDir + "/x/x.zip" for a theme named x, are built from this folder.
        ImageUtils.tempZipDir = new File(Environment.getExternalStorageDirectory(), "zips");
    }

    /**
     * Runs after every test, so a failed test still frees its port.
     */
    @After
    public void tearDown() throws Exception {
        if (api != null) {
            api.stop();
        }
        if (mock != null) {
            TestSupport.stopApi(mock);
        }
        // Clearing the client keeps the next test from calling a server that has already stopped.
        RetrofitClient.retrofit = null;
    }

    @Test
    public void sliderShowsTheFiveBannersAndATapOpensTheStorePage() throws Exception {
        // Offline, the screen makes no fetch, and the test sees only the slider's own five items.
        goOffline();
        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class).setup().get();
        SliderView slider = main.findViewById(R.id.imageSlider);
        assertEquals(5, slider.getSliderAdapter().getCount());
        ImageView banner = slider.findViewById(R.id.iv_auto_image_slider);
        // Banner images load asynchronously, so the test polls rather than asserting right after
        // setup.
        waitUntil("the first banner shows", () -> banner.getDrawable() != null);
        String first = ((SliderAdapter) slider.getSliderAdapter()).items.get(0).getDescription();

        ((View) banner.getParent()).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + first, store.getDataString());
    }

    @Test
    public void dripArtTemplatesComeFromTheServerAndATappedThemeDownloadsThenOpensThePicker() throws Exception {
        // The replacement server answers both the category and the theme requests that setup
        // triggers.
        useReplacementServer();
        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.rvDripArt);
        waitUntil("the grid lists a category's themes", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // The category list is cached under "DripArtCategoryName", and the stub serves two
        // categories.
        assertEquals(2, CategoryStorage.parseFrameCategories(CategoryStorage.loadJson(main, "DripArtCategoryName")).size());
        DripTheme theme = ((DripThemeAdapter) grid.getAdapter()).themes.get(0);
        // Theme bundle URLs are expected to be absolute and rooted at the running server's base
        // address.
        assertTrue(theme.getThemeBundle().startsWith(api.base + "files/themes/"));

        DripThemeAdapter.ThemeViewHolder row = (DripThemeAdapter.ThemeViewHolder) grid.findViewHolderForAdapterPosition(0);
        waitUntil("the thumbnail shows", () -> row.frameImage.getDrawable() != null);
        // Before the download, the row shows the download icon. After it, the row shows the use
        // button.
        assertEquals(View.VISIBLE, row.downloadIcon.getVisibility());
        row.itemView.performClick();
        // Runs straight after the first tap, while themeDownloadRunning is still true, so the
        // second tap falls on a running download.
        assertTappedAgainWhileDownloading(main, row.itemView);
        waitUntil("the download ends", () -> !MyApplication.themeDownloadRunning);
        // The archive path is tempZipDir, then the theme name as a folder, then the name plus
        // ".zip".
        assertEquals(ImageUtils.tempZipDir + "/" + theme.getThemeName() + "/" + theme.getThemeName() + ".zip", theme.getZipFileLocationDrip());
        assertTrue(new File(theme.getZipFileLocationDrip()).isFile());
        assertTrue(theme.isAvailableOffline());
        assertEquals(View.VISIBLE, row.downloadedUseButton.getVisibility());

        // Once the theme is available offline, the same tap unzips it and opens the picker instead
        // of downloading.
        row.itemView.performClick();
        assertOpensThePicker(main);
    }

    @Test
    public void offlineWithoutACacheShowsTheNoInternetPanelAndRetryLoads() throws Exception {
        // The server is up, but the device reports no network, and nothing is cached.
        useReplacementServer();
        // The network returned here is restored before retry, so the retry can reach the server.
        NetworkInfo network = goOffline();
        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class).setup().get();
        View panel = main.findViewById(R.id.relNoInternet);
        assertEquals(View.VISIBLE, panel.getVisibility());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        main.findViewById(R.id.btnRetry).performClick();
        RecyclerView grid = main.findViewById(R.id.rvDripArt);
        waitUntil("the grid lists themes", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // A successful reload hides the panel again.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aFreshCacheIsNotFetchedAgainAStaleOneIsAndOfflineTheStaleOneShows() throws Exception {
        // A QueueDispatcher answers requests in order from enqueued responses, so the enqueue
        // order below must match the fetch order.
        mock = TestSupport.startApi(new QueueDispatcher());
        CategoryStorage.saveJson(app, "[{\"Id\":5,\"Cat_Name\":\"Cached\"}]", "DripArtCategoryName");
        CategoryStorage.saveJson(app, "[{\"Thumnail_Small\":\"t.png\",\"Thumnail_Big\":\"b.png\",\"Theme_Bundle\":\"z/old.zip\","
                + "\"Theme_Name\":\"old\",\"Zip_Location\":\"/nowhere/old.zip\"}]", "Drip_Art_Cached");
        // 59 minutes old counts as fresh and 61 minutes as stale, so the cutoff lies between them.
        setLoadTimes(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(59));
        RecyclerView freshGrid = Robolectric.buildActivity(ActivityMainScreen.class).setup().get().findViewById(R.id.rvDripArt);
        TestSupport.idle(500, 300);
        // No request at all shows that a fresh cache skips the network, and the grid fills from
        // the cached "old" theme.
        assertEquals(0, mock.getRequestCount());
        assertEquals("old", ((DripThemeAdapter) freshGrid.getAdapter()).themes.get(0).getThemeName());

        setLoadTimes(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61));
        mock.enqueue(new MockResponse().setBody("{\"data\":[{\"Id\":5,\"Cat_Name\":\"Cached\"}]}"));
        mock.enqueue(new MockResponse().setBody("{\"data\":[{\"Thumnail_Small\":\"t.png\",\"Thumnail_Big\":\"b.png\","
                + "\"Theme_Bundle\":\"z/new.zip\",\"Theme_Name\":\"New one\"}]}"));
        RecyclerView staleGrid = Robolectric.buildActivity(ActivityMainScreen.class).setup().get().findViewById(R.id.rvDripArt);
        waitUntil("the refetched themes show", () -> staleGrid.getAdapter() != null && staleGrid.getAdapter().getItemCount() == 1
                && "new".equals(((DripThemeAdapter) staleGrid.getAdapter()).themes.get(0).getThemeName()));
        // The categories are fetched first, and only then the themes of the first category's Id,
        // 5.
        assertEquals("/master/api/v1/getAllCategoryOfFullScreenTheme?Application_Id=1", mock.takeRequest().getPath());
        assertEquals("/master/api/v1/GetAllFullScreenTheme?Application_Id=1&Category_Id=5", mock.takeRequest().getPath());

        // The stale refetch above rewrote the cache, so offline the stale cache now holds "new".
        setLoadTimes(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61));
        goOffline();
        RecyclerView offlineGrid = Robolectric.buildActivity(ActivityMainScreen.class).setup().get().findViewById(R.id.rvDripArt);
        // No wait is needed here: offline, the cached list is already in the adapter once setup
        // returns.
        assertEquals("new", ((DripThemeAdapter) offlineGrid.getAdapter()).themes.get(0).getThemeName());
    }

    @Test
    public void anAnswerThatCannotBeSavedIsNotFetchedAgainWithoutEnd() throws Exception {
        // A one-element array lets the anonymous dispatcher see the value swapped in later in the
        // loop.
        String[] categories = {"{\"data\":[{\"Id\":5,\"Cat_Name\":\"Cats\"}]}"};
        mock = TestSupport.startApi(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The themes lack every field but one.
                return new MockResponse().setBody(request.getPath().contains("Category_Id") ? "{\"data\":[{\"Theme_Name\":\"a\"}]}" : categories[0]);
            }
        });
        // Screen 1 gets categories with names and themes that cannot be saved. Screen 2 gets
        // nameless categories and no cache.
        for (int screen = 1; screen <= 2; screen++) {
            ShadowToast.reset();
            Robolectric.buildActivity(ActivityMainScreen.class).setup();
            waitUntil("the failure shows", () -> "Something went wrong try again later".equals(ShadowToast.getTextOfLatestToast()));
            // Extra idle time gives any repeated fetch a chance to happen before the count is
            // checked.
            TestSupport.idle(500, 300);
            // Screen 1 makes two requests, one for categories and one for themes. Screen 2 adds
            // only one categories request, giving 3, so neither failure leads to another fetch.
            assertEquals(screen == 1 ? 2 : 3, mock.getRequestCount());
            // Next, the categories lack their name, with nothing cached.
            categories[0] = "{\"data\":[{\"Id\":5}]}";
            // Clearing the category store leaves the second screen nothing to fall back on.
            CategoryStorage.store(app).edit().clear().commit();
        }
    }

    @Test
    public void anUnreachableServerShowsTheRetryPanel() throws Exception {
        // A mutable holder for the dispatcher. While false, every request is cut at connect. Once
        // true, only the theme requests fail.
        boolean[] answerCategories = {false};
        mock = TestSupport.startApi(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answerCategories[0] && !request.getPath().contains("Category_Id")
                        ? new MockResponse().setBody("{\"data\":[{\"Id\":5,\"Cat_Name\":\"Cats\"}]}")
                        : new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            }
        });
        // Screen 1 fails on the categories, and screen 2 fails on the themes after categories
        // arrive. Both must end on the retry panel.
        for (int screen = 1; screen <= 2; screen++) {
            View panel = Robolectric.buildActivity(ActivityMainScreen.class).setup().get().findViewById(R.id.relNoInternet);
            waitUntil("the retry panel shows", () -> panel.getVisibility() == View.VISIBLE);
            // Next, the categories come and the themes fail.
            answerCategories[0] = true;
        }
    }

    @Test
    public void aStoragePromptDeniedOnceIsNotAskedAgainOnTheNextResume() throws Exception {
        goOffline();
        ActivityController<ActivityMainScreen> screen = Robolectric.buildActivity(ActivityMainScreen.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        // The screen asks for storage on setup with request code 123.
        assertEquals(123, asked.requestCode);
        // Reporting that a rationale should be shown, together with the denial, is the case where
        // the screen must not ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Both requested permissions are denied in the answer.
        screen.get().onRequestPermissionsResult(123, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        screen.pause().resume();
        // The same request object after resume proves that no new permission request was made.
        assertSame(asked, shadowOf(screen.get()).getLastRequestedPermission());
    }

    @Test
    public void eachTileOpensItsTool() throws Exception {
        goOffline();
        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class).setup().get();
        // tiles and tools are parallel arrays. Index i pairs a view with the activity its click
        // must start, and two pairs each share a target.
        int[] tiles = {R.id.imgSetting, R.id.rlSuit, R.id.tvDripArtSeeAll, R.id.ivCreate, R.id.tvMyCreationSeeAll,
                R.id.imgMycreation, R.id.clFacebookSaver, R.id.clInstaSaver, R.id.clWpSaver, R.id.rlEldero};
        Class<?>[] tools = {SettingsActivity.class, SyleViaMainCategoryActivity.class, DripArtCategoryActivity.class,
                DripArtCategoryActivity.class, MyCreationCategory.class, MyCreationCategory.class, FacebookMainActivity.class,
                MainActivitySaverInstagram.class, WhtsappStatusMainActivity.class, ImageSelectionActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // Each click starts exactly one activity, so the next started intent belongs to this
            // tile.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(tools[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void myCreationsStripListsTheSavedImagesAndItsTilesOpenTheViewerOrMyCreations() throws Exception {
        goOffline();
        File dir = new File(Environment.getExternalStorageDirectory(),
                app.getString(R.string.folder_name) + "/" + app.getString(R.string.folder_name_drip_maker));
        // mkdirs must create the folder, so no earlier files are mixed in with the seven below.
        assertTrue(dir.mkdirs());
        for (int i = 0; i < 7; i++) {
            new FileOutputStream(new File(dir, "DpPhoto-" + i + ".png")).close();
        }
        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class).setup().get();
        RecyclerView strip = main.findViewById(R.id.rvCreatedImage);
        waitUntil("the strip is filled", () -> strip.getAdapter() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llCreatedImages).getVisibility());
        // All seven files are listed, but the strip shows six tiles. Tile 0 opens the viewer, and
        // the last tile, at position 5, opens My Creations.
        assertEquals(7, ActivityMainScreen.createdImagePaths.size());
        assertEquals(6, strip.getAdapter().getItemCount());

        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(CreationViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("id", -1));
        // The viewer gets the tapped index as "id", plus a flag saying it came from the main
        // screen.
        assertTrue(viewer.getBooleanExtra("isFromMain", false));

        // Position 5 may not be laid out after setup, so the strip scrolls to it before the holder
        // is fetched.
        strip.scrollToPosition(5);
        waitUntil("the more tile is laid out", () -> strip.findViewHolderForAdapterPosition(5) != null);
        strip.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(MyCreationCategory.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsTheExitSheetWhoseNoStaysAndYesEndsTheApp() throws Exception {
        goOffline();
        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class).setup().get();
        // Each call presses back again, so the sheet is shown afresh before Yes.
        exitSheet(main).noButton.performClick();
        // Dismissal runs on the main looper, and idling it lets a wrongful finish show before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        exitSheet(main).yesButton.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void categoryScreenListsTabsWhoseThemesDownloadAndOpenThePicker() throws Exception {
        useReplacementServer();
        DripArtCategoryActivity screen = Robolectric.buildActivity(DripArtCategoryActivity.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // The stub has two categories, so the screen builds one tab per category, and the first
        // tab is titled "Neon".
        waitUntil("a tab per category", () -> tabs.getTabCount() == 2);
        assertEquals("Neon", tabs.getTabAt(0).getText().toString());
        GridFrameFragment page = screen.getCategoryFragments().get(0);
        // Each tab's fragment loads its own themes, so the adapter appears only after that fetch.
        waitUntil("the tab lists its themes", () -> page.adapter != null && page.adapter.getItemCount() == 2);
        DripTheme theme = page.themes.get(0);
        assertEquals("neon_blue", theme.getThemeName());

        ThemeAdapter.ThemeHolder row = (ThemeAdapter.ThemeHolder) page.recyclerView.findViewHolderForAdapterPosition(0);
        waitUntil("the thumbnail shows", () -> row.frameImage.getDrawable() != null);
        row.itemView.performClick();
        assertTappedAgainWhileDownloading(screen, row.itemView);
        waitUntil("the download ends", () -> !MyApplication.themeDownloadRunning);
        assertTrue(new File(theme.getZipFileLocationDrip()).isFile());
        // In this screen, a finished download shows the row's "use" text rather than a button.
        assertEquals(View.VISIBLE, row.downloadedUseText.getVisibility());

        row.itemView.performClick();
        assertOpensThePicker(screen);
    }

    @Test
    public void categoryTabOfflineShowsItsStaleCacheWithRetryAndOutlivesRecreation() throws Exception {
        goOffline();
        File thumb = new File(Environment.getExternalStorageDirectory(), "thumb.png");
        // The thumbnail is a local file, so the cached row can show an image while offline.
        TestSupport.writePng(TestSupport.solid(20, 20, Color.YELLOW), thumb);
        // The theme's archive is there but cut short.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("Bg.png"));
            zip.write(TestSupport.png(TestSupport.solid(60, 80, Color.RED)));
        }
        File archive = new File(ImageUtils.tempZipDir, "cut/cut.zip");
        archive.getParentFile().mkdirs();
        // Keeping only the first 60 bytes cuts the zip short, so the entry cannot be read in full.
        Files.write(archive.toPath(), Arrays.copyOf(bytes.toByteArray(), 60));
        CategoryStorage.saveJson(app, "[{\"Id\":5,\"Cat_Name\":\"Cut\"}]", "DripArtCategoryName");
        CategoryStorage.saveJson(app, "[{\"Thumnail_Small\":\"" + thumb + "\",\"Thumnail_Big\":\"b.png\",\"Theme_Bundle\":\"z/cut.zip\","
                + "\"Theme_Name\":\"cut\",\"Zip_Location\":\"" + archive + "\"}]", "Drip_Art_Cut");
        // Both load times are stale, so the tab shows the cache together with the retry message.
        setLoadTimes(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61));
        ActivityController<DripArtCategoryActivity> controller = Robolectric.buildActivity(DripArtCategoryActivity.class).setup();
        GridFrameFragment page = controller.get().getCategoryFragments().get(0);
        waitUntil("the tab lists its cached theme", () -> page.adapter != null && page.adapter.getItemCount() == 1);
        assertEquals(View.VISIBLE, page.messageLayout.getVisibility());

        ThemeAdapter.ThemeHolder row = (ThemeAdapter.ThemeHolder) page.recyclerView.findViewHolderForAdapterPosition(0);
        waitUntil("the thumbnail shows", () -> row.frameImage.getDrawable() != null);
        // Clearing started activities first means a null afterwards proves that the tap started
        // nothing.
        shadowOf(controller.get()).clearNextStartedActivities();
        row.itemView.performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(app.getString(R.string.download_files_failed), ShadowToast.getTextOfLatestToast());
        // A theme file that is no zip at all opens nothing either.
        TestSupport.writePng(TestSupport.solid(20, 20, Color.YELLOW), archive);
        ShadowToast.reset();
        row.itemView.performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(app.getString(R.string.download_files_failed), ShadowToast.getTextOfLatestToast());

        // After recreation, the new fragment must still know its category name and list the cached
        // theme again.
        controller.recreate();
        GridFrameFragment again = controller.get().getCategoryFragments().get(0);
        assertEquals("Cut", again.categoryName);
        waitUntil("the recreated tab lists its theme", () -> again.adapter != null && again.adapter.getItemCount() == 1);
    }

    @Test
    public void categoryTabWithoutACacheTellsOfAFailedOrUnreadableFetchOnce() throws Exception {
        // Counts the theme requests for category 1, which is how the test checks that the
        // unreadable answer is not fetched again and again.
        AtomicInteger unreadable = new AtomicInteger();
        mock = TestSupport.startApi(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("getAllCategoryOfFullScreenTheme")) {
                    // Category 1 gets themes missing most fields, and category 2's requests are
                    // cut at connect.
                    return new MockResponse().setBody("{\"data\":[{\"Id\":1,\"Cat_Name\":\"Unreadable\"},{\"Id\":2,\"Cat_Name\":\"Down\"}]}");
                }
                if (path.contains("Category_Id=1")) {
                    unreadable.incrementAndGet();
                    return new MockResponse().setBody("{\"data\":[{\"Thumnail_Small\":\"t.png\"}]}");
                }
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            }
        });
        DripArtCategoryActivity screen = Robolectric.buildActivity(DripArtCategoryActivity.class).setup().get();
        waitUntil("both tabs", () -> screen.getCategoryFragments().size() == 2);
        GridFrameFragment down = screen.getCategoryFragments().get(1);
        assertEquals("Down", down.categoryName);
        waitUntil("the failed fetch shows the retry message", () -> down.messageLayout.getVisibility() == View.VISIBLE);
        waitUntil("the unreadable answer is told", () -> ShadowToast.showedToast("Something went wrong try again later"));
        // Idle time for any repeated request to show up before the counter is checked.
        TestSupport.idle(500, 300);
        // Exactly one request means the unreadable answer was neither retried nor refetched.
        assertEquals(1, unreadable.get());
    }

    /**
     * Must be called right after the first tap, while the download flag is still set.
     */
    private void assertTappedAgainWhileDownloading(android.app.Activity from, View row) {
        shadowOf(from).clearNextStartedActivities();
        row.performClick();
        assertNull(shadowOf(from).getNextStartedActivity());
        assertEquals(app.getString(R.string.downloading_msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The four layer files are checked after the start, so the archive must already be unpacked
     * when the picker opens.
     */
    private void assertOpensThePicker(android.app.Activity from) {
        Intent picker = shadowOf(from).getNextStartedActivity();
        assertEquals(ImageSelectionActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("DripMainActivity", picker.getStringExtra("isFrom"));
        for (String layer : new String[]{ImageUtils.bgLayerPath, ImageUtils.neonLayerPath, ImageUtils.cutLayerPath, ImageUtils.maskLayerPath}) {
            assertTrue(layer + " unzipped", new File(layer).isFile());
        }
    }

    /**
     * Presses back and idles the main looper so the sheet's fragment transaction commits before
     * the lookup by tag.
     */
    private ExitDialogFragment exitSheet(ActivityMainScreen main) {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ExitDialogFragment sheet = (ExitDialogFragment) main.getSupportFragmentManager().findFragmentByTag("ExitBottomSheet");
        assertNotNull(sheet);
        return sheet;
    }

    private void useReplacementServer() throws Exception {
        // Port 0 lets the system choose a free port. api.base carries the real address, which the
        // Retrofit client and asserted URLs use.
        api = ApiServer.start("http://127.0.0.1:0/", new File("stubs/server"));
        RetrofitClient.retrofit = RetrofitClient.create(api.base);
    }

    /**
     * Both keys are written as epoch milliseconds in string form, so the category cache and the
     * template cache age together.
     */
    private void setLoadTimes(long millis) {
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        prefs.saveString("pref_last_load_time", String.valueOf(millis));
        prefs.saveString("pref_last_load_time_template", String.valueOf(millis));
    }

    /** Switches the network off; returns the network that was active. */
    private NetworkInfo goOffline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        // A null active network is the state the screens treat as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        return active;
    }

    /**
     * Every wait goes through TestSupport with the same timing arguments, and the message says
     * what was being waited for.
     */
    static void waitUntil(String what, BooleanSupplier condition) {
        TestSupport.waitUntil("timed out waiting until " + what, 400, 20, 25, condition);
    }
}
