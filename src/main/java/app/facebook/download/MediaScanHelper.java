/*
 * Asks the platform media scanner to index one file: the constructor connects,
 * onMediaScannerConnected scans the file, and onScanCompleted disconnects, so each instance
 * handles one scan.
 */
package app.facebook.download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    public MediaScannerConnection scanner;
    public File file;

    public MediaScanHelper(Context context, File file) {
        this.file = file;

        scanner = new MediaScannerConnection(context, this);

        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer it from the file extension.
        scanner.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
    }
}
