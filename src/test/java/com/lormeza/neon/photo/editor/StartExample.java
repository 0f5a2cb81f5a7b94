/*
 * Starts the app the way a home screen would: it builds the manifest's launcher activity, captures
 * it, and waits for it to start the next screen. It then builds the main screen from that intent,
 * lets it run for a second of looper time and captures it. Native graphics mode makes drawing
 * produce real pixels, so the PNGs written under target/screens show the layout as drawn. It
 * prints what it opened and where each picture went, and fails only if the splash never starts a
 * screen.
 */
package com.lormeza.neon.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lormeza.neon.photo.editor.activity.ActivityMainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part: starts the program as a device would (the launcher activity of the manifest), lets the splash
 * play into the main screen, and saves a PNG of each screen under target/screens/.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity splash = launch();
        save(splash, "1-splash.png");
        // 40 rounds of 250 ms looper time give the splash 10 s with no sleeping; peek leaves the
        // intent queued for the next line.
        TestSupport.idleUntil(40, 250, 0, () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // idleUntil's result is not checked, so a missing intent is reported here.
        if (next == null) {
            throw new AssertionError("the splash did not open the main screen");
        }
        System.out.println("The splash opened " + next.getComponent().getClassName());
        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class, next).setup().get();
        // One second of looper time lets the main screen's posted work run before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(main, "2-main.png");
    }

    /** Builds the activity that the manifest names as the launcher, as a device's home screen would. */
    @SuppressWarnings("unchecked")
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The activity with MAIN and LAUNCHER in the manifest; getLaunchIntentForPackage returns
        // null when there is none, and the next line would then throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed size, so every capture has the same dimensions whatever display Robolectric
        // emulates.
        int width = 1080;
        int height = 1920;
        // Exact measure and layout at that size before drawing, so the picture does not depend on
        // an earlier layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run.
        File dir = new File("target/screens");
        // Its result is ignored; a folder that already exists is fine.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new File(dir, name).getAbsolutePath());
    }
}
