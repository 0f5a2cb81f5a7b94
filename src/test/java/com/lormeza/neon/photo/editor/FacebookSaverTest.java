/*
 * Tests the downloader screen opened from the main screen's Facebook tile: downloading a post's
 * video, falling back to the web tab when the page has no video, the preview player, and the
 * empty-link error. setUp builds one key store that serves both as the mock server's TLS identity
 * and as the client's trust roots. It then installs a JVM-wide proxy selector and default HTTPS
 * socket factory, which tearDown puts back. The dispatcher answers each request from site and
 * appends its URL to asked, so a test fills site before the screen fetches and reads asked
 * afterwards. FakeMediaStore.files is static, so setUp clears it before the provider is
 * registered.
 */
package com.lormeza.neon.photo.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.facebook.ui.FacebookFragment;

import com.dalbetia.facebook.activity.FacebookMainActivity;
import com.dalbetia.facebook.activity.FacebookPreviewActivity;
import com.lormeza.neon.photo.editor.activity.ActivityMainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * The Facebook saver from the main screen's tile. The paste tab only takes https://www.facebook.com/... links and
 * fetches them with a plain HttpURLConnection, so the test routes every connection of the JVM through MockWebServer
 * as an HTTPS proxy (ProxySelector + a certificate for the two host names, trusted by the default socket factory):
 * the code asks for the real addresses, the mock server answers, nothing leaves the machine.
 * Robolectric has no media provider, so FakeMediaStore stands in for it: it indexes the files the app scans.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FacebookSaverTest {
    /**
     * The link under test; it is also the key of the post page in site, so the rebuilt request URL
     * must match it exactly.
     */
    static final String POST = "https://www.facebook.com/watch/?v=1042";
    /**
     * The query holds an "&", which the first test writes into the page as "&amp;", so the exact
     * URL asserted in asked shows the entity was undone.
     */
    static final String VIDEO = "https://video.xx.fbcdn.net/v/t42/clip.mp4?efg=1&oh=ab";
    // Self-signed for DNS:www.facebook.com and DNS:video.xx.fbcdn.net, valid 2000-2147 (keytool, EC P-256).
    static final String CERT = "MIIBgDCCASagAwIBAgIIZLxLv3t0NCMwCgYIKoZIzj0EAwIwGzEZMBcGA1UEAxMQd3d3LmZhY2Vib29rLmNvbTAgFw0w"
            + "MDAxMDExNjE2MjNaGA8yMTQ3MTEwNjE2MTYyM1owGzEZMBcGA1UEAxMQd3d3LmZhY2Vib29rLmNvbTBZMBMGByqGSM49AgEGCCqGSM49"
            + "AwEHA0IABKUDqkaJ8AHn/ORXdXKymYSsAOnS1CUPE0Aiztjf+nRNArpfTxVVOhC0bnGpSIKAecNZCC7K4lZ6ML1GJ6i3guKjUjBQMB0G"
            + "A1UdDgQWBBTDuJBHqs9/9oJlVdG60LkjoSiR8DAvBgNVHREEKDAmghB3d3cuZmFjZWJvb2suY29tghJ2aWRlby54eC5mYmNkbi5uZXQw"
            + "CgYIKoZIzj0EAwIDSAAwRQIgKnHM2EvyhRMJ7r9tEkodiSWgcAzxKJbyKaCe9fJi4XACIQDAllOVvfk9dZBxrYsBhBWGnUR+X0Yt0FSJ"
            + "VYN7itrp7w==";
    /**
     * PKCS#8 bytes read with KeyFactory "EC" in setUp and stored beside CERT in the same key
     * entry.
     */
    static final String KEY = "MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCArCJf+Epzjs5d+oNlPTQ8hhhegW12GzpSZRtw7T1IG4Q==";

    /**
     * Maps full request URL to the canned answer; concurrent because the dispatcher reads it on
     * the server's threads while the test thread writes it.
     */
    final Map<String, MockResponse> site = new ConcurrentHashMap<>();
    /**
     * Request URLs in arrival order; copy-on-write because the server thread adds while the test
     * thread reads.
     */
    final List<String> asked = new CopyOnWriteArrayList<>();
    MockWebServer server;
    /**
     * The previous default, restored in tearDown.
     */
    ProxySelector savedProxies;
    /**
     * The previous default, restored in tearDown.
     */
    SSLSocketFactory savedSockets;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, so openFromMainScreen reports both as granted when it
        // answers the screen's request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The list is static, so a previous test's indexed videos would otherwise be listed again.
        FakeMediaStore.files.clear();
        // Registered under the media authority, so the app's queries and its "scan_file" calls
        // reach FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        // Loading with nulls makes an empty store; setKeyEntry throws on a store that was never
        // loaded.
        keys.load(null, null);
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new Buffer().write(decode(CERT)).inputStream());
        PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(decode(KEY)));
        // The empty password here must match the one given to kmf.init below, or the key cannot be
        // recovered.
        keys.setKeyEntry("site", key, new char[0], new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, new char[0]);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Built from the same store, so the client accepts the one certificate the server
        // presents.
        tmf.init(keys);
        SSLContext serverTls = SSLContext.getInstance("TLS");
        // The server needs only key material; null trust managers and random source take the
        // defaults.
        serverTls.init(kmf.getKeyManagers(), null, null);
        SSLContext clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, tmf.getTrustManagers(), null);

        server = new MockWebServer();
        // The second argument makes the server act as a tunnelling proxy: plain HTTP until a
        // CONNECT, then TLS on the same socket.
        server.useHttps(serverTls.getSocketFactory(), true);
        // After this answer to CONNECT the server switches the socket to TLS, so the app's next
        // request arrives encrypted for the proxied host.
        final MockResponse tunnel = new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // CONNECT is only the tunnel set-up; it is neither recorded nor looked up.
                if (request.getMethod().equals("CONNECT")) {
                    return tunnel;
                }
                String url = "https://" + request.getHeader("Host") + request.getPath();
                asked.add(url);
                MockResponse answer = site.get(url);
                // Anything not put in site gets a 404, so an unexpected fetch fails rather than
                // succeeding by chance.
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }

            @Override
            public MockResponse peek() {
                return tunnel;
            }
        });
        server.start();
        // Read before setUp replaces it.
        savedSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Every host goes through the mock server, so no connection of the test leaves the
        // machine; unknown hosts get the 404 above.
        savedProxies = TestSupport.proxyThrough(server, host -> true);
        // Only connections created from here on use this factory and so trust the test
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
    }

    @After
    public void tearDown() throws IOException {
        // Both defaults are JVM-wide, so later tests in the same JVM would still route through a
        // stopped server without this.
        ProxySelector.setDefault(savedProxies);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedSockets);
        server.shutdown();
    }

    @Test
    public void aPostWithAVideoIsDownloadedIntoTheFolderAndListed() throws Exception {
        // One non-zero byte at index 7, so the byte comparison tells the download from an all-zero
        // file of the same length.
        byte[] clip = new byte[3000];
        clip[7] = 42;
        // The page names the video only in og:video:url, HTML-escaped as an attribute value would
        // be.
        site.put(POST, new MockResponse().setBody("<html><head>\n<meta property=\"og:video:url\" content=\""
                + VIDEO.replace("&", "&amp;") + "\" /><meta property=\"og:title\" content=\"Clip\" />\n</head></html>\n"));
        site.put(VIDEO, new MockResponse().setBody(new Buffer().write(clip)));
        // Put on the clipboard before the screen opens, which is when the test expects it to be
        // pasted.
        copy(POST);

        FacebookMainActivity screen = openFromMainScreen().get();
        // Two pages: the paste tab and the web tab that the second test lands on.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount());
        EditText link = screen.findViewById(R.id.et_search);
        assertEquals("the clipboard link is pasted", POST, link.getText().toString());
        screen.findViewById(R.id.rtDownload).performClick();

        File folder = downloadFolder();
        RecyclerView list = screen.findViewById(R.id.rvFbVideo);
        // Up to 100 rounds of 100 ms looper time plus 20 ms sleep; done once a row is listed and
        // the link field has been cleared.
        TestSupport.idleUntil(100, 100, 20, () -> list.getAdapter().getItemCount() > 0 && link.length() == 0);
        // asked[0] is the post page; after it only the unescaped video URL, exactly once.
        assertEquals("the page's og:video:url, unescaped, is downloaded", Collections.singletonList(VIDEO), asked.subList(1, asked.size()));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // Expected name: "Facebook_", eight digits, "_", six digits, ".mp4".
        assertTrue(saved[0].getName().matches("Facebook_\\d{8}_\\d{6}\\.mp4"));
        assertArrayEquals(clip, Files.readAllBytes(saved[0].toPath()));
        assertEquals("Download Sucesss", ShadowToast.getTextOfLatestToast());
        FacebookFragment paste = (FacebookFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertEquals(100, ((ProgressBar) paste.downloadDialog.findViewById(R.id.donut_progress)).getProgress());

        // The list binds no rows until measured and laid out: 480 px wide and unbounded height, so
        // row 0 gets a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(saved[0].getName(), ((TextView) row.findViewById(R.id.video_name)).getText().toString());
        // FakeMediaStore reports 65000 ms for every video: 65 s shows as 1 min 5 s.
        assertEquals("1:05", ((TextView) row.findViewById(R.id.time)).getText().toString());
        // 3000 bytes is 2.93 KB, and the expected label shows 2.
        assertEquals("2 KB", ((TextView) row.findViewById(R.id.video_size)).getText().toString());

        row.findViewById(R.id.ivShare).performClick();
        // Sharing starts a chooser; the share intent itself travels as its EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Queried the way a receiving app would, through the display name and size columns.
        try (Cursor shared = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue("a receiver can open the shared video", shared.moveToFirst());
            assertEquals(saved[0].getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3000, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        row.performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(FacebookPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the file's full path in the "pos" extra.
        assertEquals(saved[0].getPath(), preview.getStringExtra("pos"));

        // Delete asks first; only the positive button removes the file.
        row.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 10 ms of looper time plus a 20 ms sleep lets the deletion and the list update finish.
        idle(10);
        assertFalse(saved[0].exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aPostWithoutAVideoOpensTheSecondTabWithTheLink() throws Exception {
        // A page with no og:video:url, as a login page would be.
        site.put(POST, new MockResponse().setBody("<html><head><title>Log in</title></head></html>\n"));
        ActivityController<FacebookMainActivity> controller = openFromMainScreen();
        FacebookMainActivity screen = controller.get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        ((EditText) screen.findViewById(R.id.et_search)).setText(POST);
        screen.findViewById(R.id.rtDownload).performClick();
        // Waits until the pager leaves the paste tab.
        TestSupport.idleUntil(100, 100, 20, () -> pager.getCurrentItem() != 0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Private Post Please Login First..", ShadowToast.getTextOfLatestToast());
        WebView page = screen.findViewById(R.id.fbWebView);
        // The web tab loads the same link so the user can log in there.
        assertEquals(POST, shadowOf(page).getLastLoadedUrl());

        // Coming back with a post link on the clipboard selects the paste tab again.
        copy(POST);
        // Pausing and resuming makes the screen read the clipboard again.
        controller.pause().resume();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void thePreviewPlaysPausesAndDeletesTheVideo() throws Exception {
        File folder = downloadFolder();
        // mkdirs returns true only if the folder was created here, proving the storage starts
        // empty.
        assertTrue(folder.mkdirs());
        File video = new File(folder, "Facebook_20240101_101010.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        // The file was written directly rather than scanned by the app, so it is indexed by hand
        // to be listed.
        FakeMediaStore.files.add(video);
        FacebookMainActivity screen = openFromMainScreen().get();
        RecyclerView list = screen.findViewById(R.id.rvFbVideo);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Opening the preview finishes the list screen.
        assertTrue(screen.isFinishing());

        // The preview is built from the intent the row click started, as the system would do.
        FacebookPreviewActivity preview = Robolectric.buildActivity(FacebookPreviewActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        VideoView player = preview.findViewById(R.id.videoview);
        ImageView playPause = preview.findViewById(R.id.ivVideo);
        // Playback starts as soon as the preview is set up.
        assertTrue(player.isPlaying());
        playPause.performClick();
        assertFalse(player.isPlaying());
        // While paused, the button shows the play drawable.
        assertEquals(R.drawable.vdo_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(player.isPlaying());

        preview.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(video.exists());
        // A further 600 ms lets the preview's delayed finish run and restart the list screen.
        idle(600);
        assertTrue(preview.isFinishing());
        assertEquals(FacebookMainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyLinkShowsTheError() throws Exception {
        FacebookMainActivity screen = openFromMainScreen().get();
        EditText link = screen.findViewById(R.id.et_search);
        screen.findViewById(R.id.rtDownload).performClick();
        assertEquals("Empty Value Not Allowed", link.getError().toString());
        // An empty link is rejected before any request is made.
        assertTrue(asked.isEmpty());
    }

    /** Main screen, Facebook tile, and the system's answer to the storage request (both granted in setUp). */
    ActivityController<FacebookMainActivity> openFromMainScreen() throws InterruptedException {
        // Main screen first, then the tile's intent, so the downloader starts with the extras the
        // tile sends.
        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class).setup().get();
        main.findViewById(R.id.clFacebookSaver).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<FacebookMainActivity> controller = Robolectric.buildActivity(FacebookMainActivity.class, next).setup();
        FacebookMainActivity screen = controller.get();
        // This local asked names the permissions the screen requested and hides the field of
        // request URLs.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Answers from the real grant state: 0 is PERMISSION_GRANTED and -1 is
            // PERMISSION_DENIED.
            results[i] = screen.checkSelfPermission(asked[i]) == PackageManager.PERMISSION_GRANTED ? 0 : -1;
        }
        // Robolectric does not deliver the answer itself, so it is passed back with the same
        // request code.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked, results);
        // Lets work posted after the grant, such as listing the folder, run.
        idle(100);
        return controller;
    }

    /**
     * The clip label is empty; the screen is expected to read only the text.
     */
    void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    File downloadFolder() {
        // External storage, the address_file string, then "/Facebook Downloader": where downloads
        // are expected.
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.address_file) + "/Facebook Downloader");
    }

    /**
     * Every idle here also sleeps 20 ms for worker threads.
     */
    static void idle(long millis) {
        TestSupport.idle(millis, 20);
    }

    /**
     * Android's Base64 under Robolectric; DEFAULT accepts the strings above as written.
     */
    static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * Stands in for the device's media provider: scan_file indexes a file (every video is taken to last 65 s, the
     * metadata a real scanner reads from the file), and queries on _data LIKE answer the indexed files still present.
     */
    public static class FakeMediaStore extends TestSupport.FakeProvider {
        /**
         * Static because Robolectric creates the provider instance; tests reach the index through
         * the class.
         */
        static final List<File> files = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only "scan_file" is served; any other method gets null.
            if (!method.equals("scan_file")) {
                return null;
            }
            // Appended without a duplicate check, so a file scanned twice is listed twice.
            files.add(new File(arg));
            Bundle out = new Bundle();
            // The URI ends in the list size after the add, so the first scanned file gets .../1.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/" + files.size()));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection, so the app gets exactly the columns it
            // named.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : files) {
                // args[0] with its % wildcards removed becomes a plain substring test on the path;
                // deleted files drop out here, which is why the list empties after a delete.
                if (!file.exists() || !file.getPath().contains(args[0].replace("%", ""))) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.MediaColumns.DATA: row[i] = file.getPath(); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                        case MediaStore.MediaColumns.SIZE: row[i] = file.length(); break;
                        // Every video lasts 65000 ms.
                        case MediaStore.MediaColumns.DURATION: row[i] = 65000; break;
                        // _ID is the file's position in files.
                        case MediaStore.MediaColumns._ID: row[i] = files.indexOf(file); break;
                        // Columns not named above stay null.
                        default: break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }
}
