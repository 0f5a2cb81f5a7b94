/*
 * Runs the post saver end to end under Robolectric. A clipboard service reacts to a copied post
 * link by fetching the page, downloading the media named in its og meta tags and storing the post
 * in the database. MainActivitySaverInstagram and InstagramPreviewActivity then read that post
 * back and show it. Every request for instagram.com goes to a MockWebServer, routed there in the
 * @Before method and undone in restore, so the two must stay paired. Tests seed posts through the
 * clipboard or directly with savePost, and idle the main looper before reading rows because layout
 * and binding run as queued work. Several checks read static fields of the activities, so they
 * reflect the most recently built instance.
 */
package com.dalbetia.insatgram.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.instagram.adapter.InstagramPostAdapter;
import app.instagram.adapter.PostAdapter;
import app.instagram.database.DatabaseHelper;
import app.model2.DownloadItem;
import app.model2.MediaItem;
import app.prefs.AppPreferences;
import app.ui.dialog.InputDialog;

import com.dalbetia.insatgram.support.ServiceClipBoard;
import com.google.gson.Gson;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class InstagramSaverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Answers in the order responses are enqueued, so each test queues the post page before the
     * media file that page links to.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds what proxyThrough returned; restore installs it again as the default selector so the
     * routing does not outlive the test.
     */
    private ProxySelector direct;

    @Before
    public void routeInstagramToTheMockServer() throws IOException {
        server.start();
        // instagram.com is never reached: requests for it go to the mock server as their proxy.
        direct = TestSupport.proxyThrough(server, host -> host.endsWith("instagram.com"));
    }

    @After
    public void restore() throws IOException {
        // The selector is restored before shutdown so nothing is left routed to a server that is
        // no longer listening.
        ProxySelector.setDefault(direct);
        server.shutdown();
    }

    @Test
    public void copiedPostLinkIsSavedAndListed() throws Exception {
        // A folder name of "Saved" must end up under "Neon Photo Editor/Saved" on external
        // storage, as checked further down.
        new AppPreferences(app).edit().putString("app_folder_path", "Saved").apply();
        // The og:image URL carries "&amp;", and the second request's path must be "?a=1&b=2", so
        // the saver has to unescape the attribute before downloading.
        server.enqueue(new MockResponse().setBody("<html><head>\n<meta property=\"og:title\" content=\"jane\" />\n"
                + "<meta property=\"og:image\" content=\"" + server.url("/m/1.jpg") + "?a=1&amp;b=2\" />\n"
                + "<meta property=\"og:description\" content=\"A caption\" /></head></html>"));
        // Second response: the media bytes, which must be written unchanged into the saved file.
        server.enqueue(new MockResponse().setBody("JPEG"));
        // The service is created and also given a start command before anything is copied.
        Robolectric.buildService(ServiceClipBoard.class).create().startCommand(0, 1);

        copy("http://www.instagram.com/p/ABC/?igshid=x");
        // Polls instead of idling once, because the post is stored only after both network round
        // trips finish.
        List<DownloadItem> posts = waitForPosts(1);

        // The absolute URL in the request line shows the page request reached the mock server as a
        // proxy request for the original link, query string included.
        assertEquals("GET http://www.instagram.com/p/ABC/?igshid=x HTTP/1.1", server.takeRequest().getRequestLine());
        assertEquals("/m/1.jpg?a=1&b=2", server.takeRequest().getPath());
        DownloadItem post = posts.get(0);
        // The stored link drops the "?igshid=x" query that the request still carried.
        assertEquals("http://www.instagram.com/p/ABC/", post.getPath());
        // og:description is stored as the title and og:title as the url field, so the field names
        // do not match their contents.
        assertEquals("A caption", post.getTitle());
        assertEquals("jane", post.getUrl());
        File media = new File(post.getItems().get(0).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Neon Photo Editor/Saved"), media.getParentFile());
        assertEquals("JPEG", new String(Files.readAllBytes(media.toPath())));

        MainActivitySaverInstagram main = Robolectric.buildActivity(MainActivitySaverInstagram.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows for one single-image post: row 0 is the header holding the list and grid
        // switches, and row 1 is the one media cell.
        assertEquals(2, main.postsList.getAdapter().getItemCount());
        assertTrue(MainActivitySaverInstagram.contentLayout.isShown());
    }

    @Test
    public void copiesThatAreNoSavablePostAreLeft() throws Exception {
        // Only created here, not started, yet it must still react to the clips below without any
        // request reaching the server.
        Robolectric.buildService(ServiceClipBoard.class).create();
        // A profile link is not a post, so it must be ignored even with auto download on.
        copy("http://www.instagram.com/jane/");
        new AppPreferences(app).edit().putBoolean("auto_download", false).apply();
        // A real post link with auto_download switched off must also trigger no request.
        copy("http://www.instagram.com/p/ABC/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.getRequestCount());

        new AppPreferences(app).edit().putBoolean("auto_download", true).apply();
        // A page that has og:title but no og:image: the fetch happens, yet there is nothing to
        // download.
        server.enqueue(new MockResponse().setBody("<meta property=\"og:title\" content=\"jane\" />"));
        copy("http://www.instagram.com/p/ABC/");
        TestSupport.idleUntil(100, 0, 50, () -> ShadowToast.getLatestToast() != null);
        // The failure shows as a toast, and the empty database proves no half-saved post was
        // stored.
        assertEquals(app.getString(R.string.download_files_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());
        assertTrue(new DatabaseHelper(app).getAllPosts().isEmpty());
    }

    @Test
    public void mainScreenShowsEmptyThenSwitchesGridAndList() throws Exception {
        ActivityController<MainActivitySaverInstagram> controller = Robolectric.buildActivity(MainActivitySaverInstagram.class).setup();
        MainActivitySaverInstagram main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivitySaverInstagram.emptyLayout.isShown());
        assertFalse(MainActivitySaverInstagram.contentLayout.isShown());
        // Opening the main screen must also start ServiceClipBoard.
        assertEquals(ServiceClipBoard.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // Two settings rows: the storage folder at position 0 and the notification switch at
        // position 1, as the later tests use them.
        assertEquals(2, main.settingsList.getAdapter().getItemCount());

        savePost("http://www.instagram.com/p/ONE/", "one.jpg");
        // The post was added behind the activity's back, so the list has to be reloaded on resume
        // to show it.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivitySaverInstagram.contentLayout.isShown());
        assertFalse(MainActivitySaverInstagram.emptyLayout.isShown());

        // Row 0 is the header; its list switch replaces the grid adapter, and row 1 then shows the
        // post's caption.
        row(main.postsList, 0).findViewById(R.id.lltList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.postsList.getAdapter() instanceof PostAdapter);
        assertEquals("caption", ((TextView) row(main.postsList, 1).findViewById(R.id.tvCaption)).getText().toString());
        row(main.postsList, 0).findViewById(R.id.lltGrid).performClick();
        assertTrue(main.postsList.getAdapter() instanceof InstagramPostAdapter);
    }

    @Test
    public void deleteRemovesTheRowAndTheFiles() throws Exception {
        DownloadItem post = savePost("http://www.instagram.com/p/TWO/", "a.jpg", "b.jpg");
        MainActivitySaverInstagram main = Robolectric.buildActivity(MainActivitySaverInstagram.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Rows are header 0, a.jpg 1 and b.jpg 2, so the menu on the post's second media cell must
        // still delete the whole post.
        row(main.postsList, 2).findViewById(R.id.ivMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Deletion happens only after the confirmation dialog's positive button is pressed.
        menu.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new DatabaseHelper(app).getAllPosts().isEmpty());
        // Each media file on disk must be removed along with the database row.
        for (MediaItem item : post.getItems()) {
            assertFalse(new File(item.getPath()).exists());
        }
        // With no posts left, the screen has to fall back to the empty layout.
        assertTrue(MainActivitySaverInstagram.emptyLayout.isShown());
    }

    @Test
    public void previewOpensOnTheTappedPage() throws Exception {
        savePost("http://www.instagram.com/p/OLD/", "old1.jpg", "old2.jpg");
        // Advances the looper clock a second so the two posts are saved at distinct times and the
        // newer one sorts first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        savePost("http://www.instagram.com/p/NEW/", "new.jpg");
        MainActivitySaverInstagram main = Robolectric.buildActivity(MainActivitySaverInstagram.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Grid cells: the newest post's media, then the older post's two.
        row(main.postsList, 3).findViewById(R.id.ivPreviewMedia).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Row 3 is header 0, NEW at 1, then OLD's cells at 2 and 3, so the tap lands on OLD's
        // second media and the extra must be 1.
        assertEquals(1, intent.getIntExtra("imgpos", -1));
        // Built from the exact intent the grid started, so the post and page the preview opens
        // come from that intent alone.
        InstagramPreviewActivity preview = Robolectric.buildActivity(InstagramPreviewActivity.class, intent).setup().get();
        assertEquals("http://www.instagram.com/p/OLD/", InstagramPreviewActivity.currentPost.getPath());
        assertEquals(1, preview.viewPager.getCurrentItem());
    }

    @Test
    public void previewPlaysAndRepostsTheVisibleVideo() throws Exception {
        DownloadItem post = savePost("http://www.instagram.com/p/VID/", "a.mp4", "b.mp4");
        for (MediaItem item : post.getItems()) {
            item.setVideo(true);
        }
        // The preview also accepts its posts as a Gson JSON list under "array"; the items were
        // flagged as videos before encoding.
        Intent intent = new Intent(app, InstagramPreviewActivity.class).putExtra("array", new Gson().toJson(Collections.singletonList(post)));
        ActivityController<InstagramPreviewActivity> controller = Robolectric.buildActivity(InstagramPreviewActivity.class, intent).setup();
        InstagramPreviewActivity preview = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Pages 0 (shown) and 1 (built ahead of time): only the shown one plays, and its own icon answers.
        VideoView shown = preview.viewPager.getChildAt(0).findViewById(R.id.vvPreviewMedia);
        VideoView next = preview.viewPager.getChildAt(1).findViewById(R.id.vvPreviewMedia);
        ImageView shownIcon = preview.viewPager.getChildAt(0).findViewById(R.id.ivVideo);
        assertTrue(shown.isPlaying());
        assertFalse(next.isPlaying());
        // Tapping the shown page's play icon pauses that video and must leave the next page
        // untouched.
        shownIcon.performClick();
        assertFalse(shown.isPlaying());
        assertFalse(next.isPlaying());
        // A down touch at (1, 1) on the shown video must hide its play icon.
        shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, shownIcon.getVisibility());
        // Pausing and resuming the activity restarts only the visible page's video.
        controller.pause().resume();
        assertTrue(shown.isPlaying());
        assertFalse(next.isPlaying());

        preview.repostLayout.performClick();
        assertEquals("video/*", shadowOf(app).getNextStartedActivity().getType());

        // Switching pages must stop the old page's video and start the new one's.
        preview.viewPager.setCurrentItem(1, false);
        assertFalse(shown.isPlaying());
        assertTrue(next.isPlaying());
    }

    @Test
    public void notificationSwitchAndActionPostAndCancel() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ServiceClipBoard.class);
        // Reports ServiceClipBoard as running through the shadow ActivityManager, so the settings
        // screen sees a live service.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MainActivitySaverInstagram main = Robolectric.buildActivity(MainActivitySaverInstagram.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View toggle = row(main.settingsList, 1).findViewById(R.id.stNotificationBarInstagram);

        toggle.performClick();
        // Each click flips the switch: on posts one notification, and off cancels it and stores
        // false.
        assertEquals(1, shadowOf(notifications).size());
        toggle.performClick();
        assertEquals(0, shadowOf(notifications).size());
        // The default passed is true, so reading false proves the setting was actually written.
        assertFalse(new AppPreferences(app).getBoolean("notification_bar", true));

        toggle.performClick();
        // The first action's pending intent is unwrapped and replayed into
        // InstagramNotificationActivity, which must cancel the notification and turn the setting
        // off.
        Intent action = shadowOf(shadowOf(notifications).getNotification(0).actions[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(InstagramNotificationActivity.class, action).create();
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(new AppPreferences(app).getBoolean("notification_bar", true));
    }

    @Test
    public void storageFolderIsSavedAndShown() {
        MainActivitySaverInstagram main = Robolectric.buildActivity(MainActivitySaverInstagram.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        row(main.settingsList, 0).findViewById(R.id.lltStorageFolder).performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        // With nothing stored, the folder dialog must start from "InstaSaver".
        assertEquals("InstaSaver", dialog.etValue.getText().toString());
        dialog.etValue.setText("Mine");
        dialog.tvConfirm.performClick();
        assertEquals("Mine", new AppPreferences(app).getString("app_folder_path", null));

        // A fresh activity must show the stored name expanded to its full path under "Neon Photo
        // Editor".
        MainActivitySaverInstagram again = Robolectric.buildActivity(MainActivitySaverInstagram.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView folder = row(again.settingsList, 0).findViewById(R.id.storage_txt_Folder);
        assertEquals(Environment.getExternalStorageDirectory() + "/Neon Photo Editor/Mine", folder.getText().toString());
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    private List<DownloadItem> waitForPosts(int count) {
        // Waits until at least count posts exist, then asserts exactly count, so an extra stored
        // post still fails the test.
        TestSupport.idleUntil(100, 0, 50, () -> new DatabaseHelper(app).getAllPosts().size() >= count);
        List<DownloadItem> posts = new DatabaseHelper(app).getAllPosts();
        assertEquals(count, posts.size());
        return posts;
    }

    /**
     * Skips the service and the network: writes empty files into the default "InstaSaver" folder
     * and inserts the post straight into the database.
     */
    private DownloadItem savePost(String link, String... files) throws IOException {
        DownloadItem post = new DownloadItem();
        post.setPath(link);
        // Fixed caption and url values that the list test checks later.
        post.setTitle("caption");
        post.setUrl("jane");
        File dir = new File(Environment.getExternalStorageDirectory(), "Neon Photo Editor/InstaSaver");
        dir.mkdirs();
        for (String name : files) {
            File file = new File(dir, name);
            new FileOutputStream(file).close();
            // Each item uses the file path for both path arguments and is marked as not a video.
            post.getItems().add(new MediaItem(link, "", file.getPath(), null, file.getPath(), false));
        }
        new DatabaseHelper(app).addPost(post);
        return post;
    }

    private static View row(RecyclerView list, int position) {
        // Returns null for a position that is not laid out, hence the assertion with a row
        // message.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", holder);
        return holder.itemView;
    }
}
