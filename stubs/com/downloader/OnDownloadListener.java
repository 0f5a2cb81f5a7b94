// Stand-in for PRDownloader's OnDownloadListener (library not served here).
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
