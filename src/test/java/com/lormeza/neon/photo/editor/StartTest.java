/*
 * Checks the start of the app: the application class, that the launcher is the splash, and that
 * after five seconds of looper time the splash has started the main screen and is finishing. The
 * main screen is then built from that intent, and each of its tiles must be shown.
 */
package com.lormeza.neon.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.activity.ActivityMainScreen;
import com.lormeza.neon.photo.editor.activity.ActivitySplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheMainScreenWithItsTiles() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Activity splash = StartExample.launch();
        assertTrue(splash instanceof ActivitySplashScreen);

        // Five seconds of looper time lets the splash's animations end and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opens a screen once its animations end", next);
        assertEquals(ActivityMainScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class, next).setup().get();
        // Every tile and button the main screen should show once set up.
        int[] tiles = {R.id.clWpSaver, R.id.clFacebookSaver, R.id.clInstaSaver, R.id.rlEldero, R.id.rlSuit,
                R.id.ivCreate, R.id.imgSetting, R.id.imgMycreation};
        for (int tile : tiles) {
            // The message uses the resource entry name, so a failure names the missing tile.
            assertTrue(main.getResources().getResourceEntryName(tile) + " shows",
                    main.findViewById(tile).isShown());
        }
    }
}
