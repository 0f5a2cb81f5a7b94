package com.sylevia.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.network.RetrofitClient;

import app.photo.util.AppConfig;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The frame web API for the tests, on an ephemeral port: two frame categories (Love = 5, Birthday = 6), one frame
 * in each ("heart", "cake") whose thumbnail and full image are PNGs served here. The app's Retrofit client is
 * pointed at it; other requests get 404.
 */
public class FrameTestServer extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    public int categoryRequests;
    public int frameRequests;
    public final List<String> paths = new CopyOnWriteArrayList<>();
    private final byte[] png = framePng();

    public FrameTestServer() throws IOException {
        // The app's statics outlive a test: start from fresh preferences, no download running, and frames
        // downloaded into this test's own storage.
        PreferenceStore.instance = null;
        ImageUtils.processing = false;
        ImageUtils.appDir = new File(Environment.getExternalStorageDirectory(), AppConfig.appFolderName);
        server.setDispatcher(this);
        server.start();
        // On a device Retrofit answers on the main thread; on the JVM it must be told to.
        Handler main = new Handler(Looper.getMainLooper());
        RetrofitClient.retrofit = new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(main::post).build();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        paths.add(path);
        if (path.contains("getMainCategoryID")) {
            categoryRequests++;
            return json("{\"data\":[{\"FrameCategory_Id\":5,\"Category_Name\":\"Love\"},"
                    + "{\"FrameCategory_Id\":6,\"Category_Name\":\"Birthday\"}]}");
        }
        if (path.contains("GetSingleCagoryFrame")) {
            frameRequests++;
            String name = request.getBody().readUtf8().contains("FrameCategory_Id=5") ? "heart" : "cake";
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

    public void stop() throws IOException {
        server.shutdown();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** A 100x100 frame: a red border 10 px wide around a transparent window. */
    public static byte[] framePng() {
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        for (int y = 10; y < 90; y++) {
            for (int x = 10; x < 90; x++) {
                frame.setPixel(x, y, Color.TRANSPARENT);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Idles the main looper until the background work the app started has posted its result. */
    public static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
