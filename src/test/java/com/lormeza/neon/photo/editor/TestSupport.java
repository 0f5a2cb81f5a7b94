/*
 * Helpers shared by the tests, all static and stateless except for what they change in the JVM or
 * in the app. The waiting helpers advance the paused main looper and then sleep for the app's real
 * threads. startApi and stopApi swap the app's static Retrofit client, and proxyThrough swaps the
 * JVM's default proxy selector, so each must be undone after its test. touch builds multi-finger
 * events for gesture tests. FakeProvider is the base for content providers registered in tests.
 */
package com.lormeza.neon.photo.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.network.RetrofitClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;

/**
 * What the tests need alike: waiting for the app's background work while the main looper idles, the web API on a
 * MockWebServer, connections routed through a mock server as their proxy, touch events, PNG pictures, FileProvider
 * started afresh, and a content provider that changes nothing.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper's tasks that are due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets idleMillis of the main looper's time pass, then sleeps sleepMillis for the app's worker threads. */
    public static void idle(long idleMillis, long sleepMillis) {
        // Advancing the looper clock runs every task due within idleMillis; worker threads do not
        // follow that clock, so they get real wall time from the sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMillis));
        try {
            Thread.sleep(sleepMillis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles (idle(idleMillis, sleepMillis)) until done holds, at most tries times; returns whether done holds. */
    public static boolean idleUntil(int tries, long idleMillis, long sleepMillis, BooleanSupplier done) {
        // done is checked before each round, so nothing is idled if it already holds; e.g. 100
        // tries of 100 ms looper time and 20 ms sleep is at most 10 s and 2 s.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            idle(idleMillis, sleepMillis);
        }
        // Checked once more after the last round, so a condition met during it counts.
        return done.getAsBoolean();
    }

    /** idleUntil, failing with message when done does not hold by then. */
    public static void waitUntil(String message, int tries, long idleMillis, long sleepMillis, BooleanSupplier done) {
        assertTrue(message, idleUntil(tries, idleMillis, sleepMillis, done));
    }

    /** Starts a MockWebServer that answers with dispatcher, and points the app's web API client at it. */
    public static MockWebServer startApi(Dispatcher dispatcher) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start();
        // The base URL from server.url("/") ends in "/", as Retrofit requires of a base URL.
        RetrofitClient.retrofit = RetrofitClient.create(server.url("/").toString());
        return server;
    }

    /** Stops a server that startApi started; the app's client is built afresh after it. */
    public static void stopApi(MockWebServer server) {
        RetrofitClient.retrofit = null;
        try {
            // The IOException is rethrown unchecked, so callers in @After need no throws clause.
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Sends the JVM's connections to the hosts that proxied accepts through server, as their HTTP proxy; the others
     * go direct. Returns the selector it replaced, for the test to put back.
     */
    public static ProxySelector proxyThrough(MockWebServer server, Predicate<String> proxied) {
        ProxySelector replaced = ProxySelector.getDefault();
        // An HTTP proxy at the server's own address.
        final Proxy proxy = server.toProxyAddress();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxied.test(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return replaced;
    }

    /** Sends target one touch event, now, with a finger at each (x, y) pair given (window or view coordinates). */
    public static void touch(View target, int action, float... xy) {
        // Two values per finger; an odd trailing value is ignored, and an xy of length 4 gives two
        // fingers.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Ids run 0..n-1 in order, so pointer index i carries id i, which
            // ACTION_POINTER_DOWN's index bits rely on.
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1;
            at[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // downTime and eventTime are both now, so each call starts its own timing; then metaState,
        // buttonState, x and y precision 1, deviceId, edgeFlags, source and flags all 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        // Sent through dispatchTouchEvent, so listeners and the view's onTouchEvent see it as they
        // would a real touch.
        target.dispatchTouchEvent(event);
        // Returned to MotionEvent's pool, so the event must not be used after this line.
        event.recycle();
    }

    /** A width x height picture of one colour. */
    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills every pixel, alpha included, so Color.TRANSPARENT gives a fully clear picture.
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static void writePng(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** FileProvider keeps its roots per authority for the process, while each test has its own storage folder. */
    public static void clearFileProviderRoots() throws ReflectiveOperationException {
        // A private static field of the library; getDeclaredField throws NoSuchFieldException if
        // it is not there.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** A provider that stores and changes nothing: its subclasses answer queries and whatever else they serve. */
    public abstract static class FakeProvider extends ContentProvider {

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
