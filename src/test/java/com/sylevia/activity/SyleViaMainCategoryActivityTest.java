/*
 * Tests the frame category screen against FrameTestServer. It covers opening the screen from the
 * main screen, the tabs and frame pages built from the category and frame replies, downloading a
 * frame and then going on to the photo picker, the one-hour cache of both lists and its offline
 * behaviour, failed fetches, and keeping pages across recreation. The api counters and path log
 * show whether a list was fetched or read from the cache. open() and row() idle the main looper
 * before reading views, and FrameEditorActivityTest uses row() as well.
 */
package com.sylevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.activity.ActivityMainScreen;
import com.peltania.activity.ImageSelectionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.model.BgItem;
import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;
import frame.ui.adapter.FrameAdapter;
import frame.ui.fragment.FrameListFragment;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

public class SyleViaMainCategoryActivityTest extends FrameServerTestBase {

    @Test
    public void framesComeFromTheServerAndATapDownloadsThenPicksAPhoto() {
        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class).setup().get();
        // The rlSuit tile on the main screen must open SyleViaMainCategoryActivity, which the test
        // then builds from the same intent.
        main.findViewById(R.id.rlSuit).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SyleViaMainCategoryActivity.class.getName(), next.getComponent().getClassName());

        final SyleViaMainCategoryActivity dpMaker =
                Robolectric.buildActivity(SyleViaMainCategoryActivity.class, next).setup().get();
        // The categories arrive in the background, so the test waits for two tabs and checks that
        // they follow the server's order.
        FrameTestServer.waitUntil(() -> dpMaker.tabLayout.getTabCount() == 2);
        assertEquals("Love", dpMaker.tabLayout.getTabAt(0).getText());
        assertEquals("Birthday", dpMaker.tabLayout.getTabAt(1).getText());

        final FrameListFragment love = (FrameListFragment) dpMaker.getSupportFragmentManager().getFragments().get(0);
        FrameTestServer.waitUntil(() -> love.adapter != null && love.adapter.getItemCount() == 1);
        final RecyclerView list = love.recyclerView;
        // The download icon shows that the frame is listed but has no file on disk yet.
        FrameTestServer.waitUntil(() -> row(list).downloadIcon.getVisibility() == View.VISIBLE);
        BgItem heart = love.frameList.get(0);
        assertEquals(api.url("/frames/heart.png"), heart.getUrl());

        // The first tap downloads the full image into CategoryStorage's directory as its Img_name
        // plus .png. Its length must match the served PNG, the progress must reach 100 and the use
        // button must appear.
        row(list).itemView.performClick();
        FrameTestServer.waitUntil(heart::isDownloaded);
        File png = new File(CategoryStorage.getStorageDir(), "heart.png");
        assertEquals(png.getPath(), heart.getLocalPath());
        assertEquals(FrameTestServer.framePng().length, png.length());
        assertEquals(100, row(list).progressView.getProgress());
        assertEquals(View.VISIBLE, row(list).useButton.getVisibility());

        // A second tap on a downloaded frame sets ImageUtils.frameUrl and opens the picker for one
        // image, marked DP_MAKER.
        row(list).itemView.performClick();
        Intent picker = shadowOf(dpMaker).getNextStartedActivity();
        assertEquals(ImageSelectionActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("DP_MAKER", picker.getStringExtra("isFrom"));
        assertEquals(1, picker.getIntExtra("NoOfImages", 0));
        assertEquals(heart.getUrl(), ImageUtils.frameUrl);
    }

    @Test
    public void listsAreCachedForAnHourAndOfflineWithoutCacheOffersRetry() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored later. Setting it to null makes the app
        // see no connection.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Offline with nothing cached, the screen shows llMsg, and no category request reaches the
        // server.
        SyleViaMainCategoryActivity offline = open(0);
        assertEquals(View.VISIBLE, offline.llMsg.getVisibility());
        assertEquals(0, api.categoryRequests);

        shadowOf(network).setActiveNetworkInfo(online);
        offline.findViewById(R.id.btnRetry).performClick();
        FrameTestServer.waitUntil(() -> offline.tabLayout.getTabCount() == 2);
        // Two frame requests are expected, one for each category page.
        FrameTestServer.waitUntil(() -> api.frameRequests == 2);

        // Within the hour both lists come from the cache, and a frame file on disk marks its frame downloaded.
        new File(CategoryStorage.getStorageDir(), "heart.png").createNewFile();
        SyleViaMainCategoryActivity cached = open(2);
        FrameListFragment love = (FrameListFragment) cached.getSupportFragmentManager().getFragments().get(0);
        assertEquals("heart", love.frameList.get(0).getFileName());
        assertTrue(love.frameList.get(0).isDownloaded());
        // The counts stay at 1 and 2, so reopening within the hour sent no request.
        assertEquals(1, api.categoryRequests);
        assertEquals(2, api.frameRequests);

        // An hour later, offline, the categories still come from the cache and a frame page shows its stale
        // frames with a retry, which fetches them once the network is back; online, the categories are fetched
        // again.
        PreferenceStore.getInstance(cached).putString("pref_last_load_time",
                String.valueOf(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61)));
        shadowOf(network).setActiveNetworkInfo(null);
        SyleViaMainCategoryActivity stale = open(2);
        final FrameListFragment stalePage = (FrameListFragment) stale.getSupportFragmentManager().getFragments().get(0);
        assertEquals(View.VISIBLE, stalePage.messageLayout.getVisibility());
        assertEquals(1, stalePage.frameList.size());
        shadowOf(network).setActiveNetworkInfo(online);
        stalePage.retryButton.performClick();
        // The retry adds the third frame request, and the categories stay at one request because
        // this screen opened while offline.
        FrameTestServer.waitUntil(() -> api.frameRequests == 3 && stalePage.progressBar.getVisibility() == View.GONE);
        assertEquals(1, stalePage.frameList.size());
        assertEquals(1, api.categoryRequests);

        // The load time is backdated again, and a screen opened online with it must fetch the
        // categories a second time.
        PreferenceStore.getInstance(cached).putString("pref_last_load_time",
                String.valueOf(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61)));
        Robolectric.buildActivity(SyleViaMainCategoryActivity.class).setup();
        FrameTestServer.waitUntil(() -> api.categoryRequests == 2);
    }

    @Test
    public void aFailedFetchShowsTheStoredListOrOffersRetry() {
        // Every category and frame-list request now gets a dropped connection, while PNG requests
        // are still served.
        api.reply = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
        final SyleViaMainCategoryActivity none = Robolectric.buildActivity(SyleViaMainCategoryActivity.class).setup().get();
        // With nothing stored, a failed fetch shows llMsg and hides the progress bar.
        FrameTestServer.waitUntil(() -> none.llMsg.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.progressBar.getVisibility());

        // A stale stored list is shown, and its frame page, whose fetch fails too, offers a retry.
        FrameTestServer.storeBirthdayCategory(false);
        final SyleViaMainCategoryActivity stale = Robolectric.buildActivity(SyleViaMainCategoryActivity.class).setup().get();
        FrameTestServer.waitUntil(() -> stale.tabLayout.getTabCount() == 1);
        final FrameListFragment page = (FrameListFragment) stale.getSupportFragmentManager().getFragments().get(0);
        FrameTestServer.waitUntil(() -> page.messageLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFrameReplyThatCannotBeCachedIsFetchedOnce() {
        // A fresh stored list means no category fetch, so the only request is the frame list,
        // whose reply carries nothing but Img_name.
        FrameTestServer.storeBirthdayCategory(true);
        api.reply = new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"data\":[{\"Img_name\":\"cake\"}]}");
        Robolectric.buildActivity(SyleViaMainCategoryActivity.class).setup();
        FrameTestServer.waitUntil(() -> "Something went wrong try again later".equals(ShadowToast.getTextOfLatestToast()));
        // The test idles once more after the toast, so that any work posted later is also counted
        // before it checks for a single frame request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, api.frameRequests);
    }

    @Test
    public void aRecreatedScreenKeepsItsFramePages() {
        ActivityController<SyleViaMainCategoryActivity> controller =
                Robolectric.buildActivity(SyleViaMainCategoryActivity.class).setup();
        FrameTestServer.waitUntil(() -> controller.get().tabLayout.getTabCount() == 2);
        // After recreation, the restored first page must still hold Love, id 5 and the MainDP
        // source type.
        controller.recreate();
        FrameListFragment love = (FrameListFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals("Love", love.categoryName);
        assertEquals(5, love.categoryId);
        assertEquals("MainDP", love.sourceType);
    }

    /**
     * Idles once and checks the tab count right away. That suits only screens whose tabs need no
     * network wait, such as offline or cached ones.
     */
    private static SyleViaMainCategoryActivity open(int tabs) {
        SyleViaMainCategoryActivity activity = Robolectric.buildActivity(SyleViaMainCategoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tabs, activity.tabLayout.getTabCount());
        return activity;
    }

    /**
     * Idles so the list lays out, then returns the holder at position 0. The assertion fails if
     * that row has not been laid out.
     */
    static FrameAdapter.FrameViewHolder row(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        assertNotNull(holder);
        return (FrameAdapter.FrameViewHolder) holder;
    }
}
