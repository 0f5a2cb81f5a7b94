/*
 * Runs every frame test under Robolectric with native graphics, so bitmaps hold real pixels, and
 * gives each test its own FrameTestServer rule, started before it and stopped after it.
 */
package com.sylevia.activity;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The frame tests: under Robolectric with native graphics, each against its own FrameTestServer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class FrameServerTestBase {

    @Rule
    public final FrameTestServer api = new FrameTestServer();
}
