// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served here): only the members the tree calls.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {

    private PRDownloader() {
    }

    /**
     * Empty here, while the library's initialize sets up its download components.
     */
    public static void initialize(Context context) {
        // Nothing to set up: each request opens its own connection.
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
