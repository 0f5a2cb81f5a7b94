/*
 * Holds the shared state as static fields, so it only works while the tabs run in one process.
 * saveSearchText is the way to pass a link on, because it also pushes the link to the web tab.
 */
package app.facebook.ui;

import java.io.File;

/**
 * Values shared between the "Paste link" tab, the downloader and the "Facebook" tab.
 */
public final class FacebookConstants {

    /**
     * The folder downloads are written to. It is the folder FacebookFragment lists (set there
     * together with FacebookFragment.downloadDir), so a finished download shows in the list.
     */
    public static File downloadPath;

    /**
     * The last link that could not be fetched without logging in.
     */
    public static String searchText;

    private FacebookConstants() {
    }

    /**
     * Keeps the link and hands it to the "Facebook" tab, which opens it there.
     */
    public static void saveSearchText(String text) {
        // The link is stored first and then passed on. If the web tab has no page yet, it opens
        // the link the next time its view is built.
        searchText = text;
        FacebookTabFragment.setStoryLink(text);
    }
}
