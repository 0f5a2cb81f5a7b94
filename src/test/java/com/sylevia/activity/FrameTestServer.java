/*
 * Answers the app's frame API from a MockWebServer. answer() records every request path and counts
 * category and frame-list requests, and the tests read these counts to tell a cache hit from a
 * fetch. Setting reply replaces both of those answers, for example with a dropped connection,
 * while PNG requests still get the frame image. before() resets the app's static state before the
 * server starts. storeBirthdayCategory and waitUntil are static helpers that the tests call
 * directly.
 */
package com.sylevia.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.TestSupport;

import app.photo.util.AppConfig;
import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The frame web API for the tests, on an ephemeral port, started before each test and stopped after it (a JUnit
 * rule): two frame categories (Love = 5, Birthday = 6), one frame in each ("heart", "cake") whose thumbnail and full
 * image are PNGs served here. The app's Retrofit client is pointed at it; other requests get 404.
 */
public class FrameTestServer extends ExternalResource {

    /**
     * Null until before() runs, so url() can only be used after the rule has started.
     */
    public MockWebServer server;
    /**
     * Counted once per test by answer(), and compared by the tests against expected totals to show
     * whether a list came from the cache.
     */
    public int categoryRequests;
    public int frameRequests;
    /**
     * The server's dispatcher thread adds to this list while the test thread reads it, which
     * CopyOnWriteArrayList allows without locking.
     */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    /** When set, the category and frame requests get this answer instead. */
    public volatile MockResponse reply;
    /**
     * Built once per rule, and the same bytes answer every .png path, thumbnails and full frames
     * alike.
     */
    private final byte[] png = framePng();

    @Override
    protected void before() throws IOException {
        // The app's statics outlive a test: start from fresh preferences, no download running, and frames
        // downloaded into this test's own storage.
        PreferenceStore.instance = null;
        ImageUtils.processing = false;
        ImageUtils.appDir = new File(Environment.getExternalStorageDirectory(), AppConfig.appFolderName);
        server = TestSupport.startApi(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    @Override
    protected void after() {
        TestSupport.stopApi(server);
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        paths.add(path);
        // Requests are matched by a substring of the path, so query strings and prefixes do not
        // matter.
        if (path.contains("getMainCategoryID")) {
            categoryRequests++;
            return reply != null ? reply : json("{\"data\":[{\"FrameCategory_Id\":5,\"Category_Name\":\"Love\"},"
                    + "{\"FrameCategory_Id\":6,\"Category_Name\":\"Birthday\"}]}");
        }
        if (path.contains("GetSingleCagoryFrame")) {
            frameRequests++;
            if (reply != null) {
                return reply;
            }
            // The frame-list request names its category in the form body: FrameCategory_Id=5 gets
            // the heart frame and any other id gets the cake.
            String name = request.getBody().readUtf8().contains("FrameCategory_Id=5") ? "heart" : "cake";
            // The thumbnail and full-image URLs point back at this server, so the app's later
            // image fetches are answered and logged here too.
            return json("{\"data\":[{\"Child_Frame_Category_Id\":1,\"FrameCategory_Id\":\"5\",\"Status\":\"1\","
                    + "\"Img_name\":\"" + name + "\",\"thumbnail_img\":\"" + url("/thumb/" + name + ".png") + "\","
                    + "\"Img_full_url\":\"" + url("/frames/" + name + ".png") + "\",\"IsHorizontal\":\"1\"}]}");
        }
        if (path.endsWith(".png")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png));
        }
        return new MockResponse().setResponseCode(404);
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** A 100x100 frame: a red border 10 px wide around a transparent window. */
    public static byte[] framePng() {
        Bitmap frame = TestSupport.solid(100, 100, Color.RED);
        // Rows and columns 10 to 89 are cleared, which leaves an 80x80 transparent window inside a
        // 10 px border.
        for (int y = 10; y < 90; y++) {
            for (int x = 10; x < 90; x++) {
                frame.setPixel(x, y, Color.TRANSPARENT);
            }
        }
        return TestSupport.png(frame);
    }

    /** Stores the Birthday category alone as the category list; fresh, it counts as fetched just now. */
    public static void storeBirthdayCategory(boolean fresh) {
        // When fresh is false, the load time is not written, so the stored list does not count as
        // recently fetched and the app tries a fetch.
        if (fresh) {
            PreferenceStore.getInstance(MyApplication.getInstance()).putString("pref_last_load_time",
                    String.valueOf(System.currentTimeMillis()));
        }
        CategoryStorage.saveJson(MyApplication.getInstance(),
                "[{\"FrameCategory_Id\":6,\"Category_Name\":\"Birthday\"}]", "DPCategoryName");
    }

    /** Idles the main looper until the background work the app started has posted its result. */
    public static void waitUntil(BooleanSupplier done) {
        TestSupport.waitUntil("timed out", 250, 20, 20, done);
    }
}
