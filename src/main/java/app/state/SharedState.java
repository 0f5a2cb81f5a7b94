package app.state;

import android.graphics.Bitmap;

/**
 * Values the background changer keeps across its screens.
 */
public class SharedState {

    /** 1 once: the next SuitEditorActivity shows defaultBitmap as its background, then sets 0. */
    public static int pendingMode;
    /** The background bitmap currently shown behind the cut-out. */
    public static Bitmap defaultBitmap;
    public static int resetFlag;
    /** A background to show when SuitEditorActivity opens. */
    public static Bitmap pendingBitmap;
    /** A bitmap to add as a sticker when SuitEditorActivity opens. */
    public static Bitmap carriedBitmap;
    /** True when stickers should leave edit mode as SuitEditorActivity opens. */
    public static boolean hasPendingEdit;
}
