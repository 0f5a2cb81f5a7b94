/*
 * The constructor does the whole job. It derives the file names, marks the theme as downloading,
 * posts the start report and launches a named worker thread that runs download() and then
 * finish(). After construction, every change to the DripTheme and every screen callback runs
 * through the main-looper handler. Listeners therefore see start, then progress steps, then
 * exactly one completion or failure, in that order. reportComplete and reportFailed post nothing
 * themselves and rely on being called from the runnable that finish posts.
 */
package com.downloads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.photo.util.ImageUtils;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.activity.ActivityMainScreen;
import com.lormeza.neon.photo.editor.activity.DripArtCategoryActivity;
import com.lormeza.neon.photo.editor.activity.DripEffectActivity;
import com.lormeza.neon.photo.editor.model.DripTheme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one theme bundle (a zip) as soon as it is constructed. The zip is stored at
 * tempZipDir/&lt;base&gt;/&lt;base&gt;.zip (the theme's unzip folder), where the adapters look for it.
 * Start, progress (0..100), completion and failure are reported by the zip's base name, on the
 * main thread, to the screens that list themes. MyApplication.themeDownloadRunning is cleared when
 * the download ends either way.
 */
public class ThemeDownloadTask {

    public static final String TAG = "ThemeDownloadTask";

    public final DripTheme theme;
    public final Context context;
    public final String zipName;
    public final String themeName;
    public final File zipFile;
    /**
     * Bound to the main looper, so posted reports run on the UI thread while download() runs on
     * the worker.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ThemeDownloadTask(DripTheme theme, Context context) {
        this.theme = theme;
        this.context = context;
        String bundle = theme.getThemeBundle();
        // Example: a bundle ending in /themes/neon.zip gives zipName neon.zip and themeName neon.
        // A name with no dot, or whose last dot is at index 0, is used whole as themeName.
        zipName = bundle.substring(bundle.lastIndexOf('/') + 1);
        themeName = zipName.lastIndexOf('.') > 0 ? zipName.substring(0, zipName.lastIndexOf('.')) : zipName;
        // An unzip path set on the theme takes priority over the temp folder named after the
        // theme.
        String folder = theme.getUnZipPath() != null ? theme.getUnZipPath() : ImageUtils.tempZipDir + "/" + themeName;
        zipFile = new File(folder, zipName);

        // These run on the constructing thread before the worker starts, so the theme already
        // reads as downloading at 0 when the constructor returns.
        theme.setDownloading(true);
        theme.setProgress(0);
        MyApplication.themeDownloadRunning = true;
        reportStart();

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = download();
                finish(ok);
            }
        }, TAG);
        worker.start();
    }

    /**
     * Runs on the worker thread. The bytes go to a ".part" file that is renamed only when
     * complete, so a broken download never looks like an offline theme.
     */
    public boolean download() {
        HttpURLConnection connection = null;
        // The part file sits next to the zip, so the final rename stays within one directory.
        File partFile = new File(zipFile.getPath() + ".part");
        try {
            File dir = zipFile.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                Log.e(TAG, "Cannot create " + dir);
                return false;
            }
            connection = (HttpURLConnection) new URL(theme.getThemeBundle()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.connect();
            // Any status outside 200..299, e.g. 404 or 500, counts as failure before any file is
            // written.
            if (connection.getResponseCode() / 100 != 2) {
                Log.e(TAG, "HTTP " + connection.getResponseCode() + " for " + theme.getThemeBundle());
                return false;
            }
            // getContentLength returns -1 when the length is unknown. In that case no progress is
            // reported and the completeness check below is skipped.
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partFile);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // Multiplying before dividing, in long, keeps the whole percent exact
                        // without overflow: 3,000,000 of 12,000,000 bytes gives 25. A post is made
                        // only when the whole percent changes, so at most about 100 are queued.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            reportProgress(percent);
                        }
                    }
                }
            } finally {
                // This finally closes the streams even when a read or write throws. The exception
                // then reaches the outer catch, which removes the part file.
                out.close();
                in.close();
            }
            // Catches a body that ended early without an error: 900 of 1000 bytes is rejected, and
            // the partial file is removed.
            if (total > 0 && done != total) {
                Log.e(TAG, "Incomplete download: " + done + " of " + total);
                partFile.delete();
                return false;
            }
            // Any older zip at the target is removed first; the rename result alone then decides
            // success.
            if (zipFile.exists()) {
                zipFile.delete();
            }
            return partFile.renameTo(zipFile);
        } catch (Exception e) {
            Log.e(TAG, "Download failed: " + e);
            partFile.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void finish(final boolean ok) {
        // Theme state and the running flag change on the main thread. Because the handler runs
        // posts in order, every progress post queued earlier has already run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                theme.setDownloading(false);
                // After a failure the theme is not offline, and its progress stays at the last
                // reported value.
                theme.setAvailableOffline(ok);
                if (ok) {
                    theme.setProgress(100);
                }
                MyApplication.themeDownloadRunning = false;
                if (ok) {
                    reportComplete();
                } else {
                    reportFailed();
                }
            }
        });
    }

    public void reportStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A theme is not offline until its zip is complete.
                theme.setAvailableOffline(false);
                // Each screen is read from MyApplication when the runnable runs and skipped when
                // null, so a screen that is not open simply gets no report.
                ActivityMainScreen main = MyApplication.mainScreenActivity;
                if (main != null) {
                    main.onDownloadStart(themeName);
                }
                DripEffectActivity drip = MyApplication.dripEffectActivity;
                if (drip != null) {
                    drip.onDownloadStart(themeName);
                }
                DripArtCategoryActivity category = MyApplication.dripArtCategoryActivity;
                if (category != null) {
                    category.onDownloadStart(themeName);
                }
            }
        });
    }

    /**
     * download() passes whole percents; the theme stores the value truncated to int, while the
     * screens receive the float.
     */
    public void reportProgress(final float progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                theme.setProgress((int) progress);
                ActivityMainScreen main = MyApplication.mainScreenActivity;
                if (main != null) {
                    main.onDownloadProgress(themeName, progress);
                }
                DripEffectActivity drip = MyApplication.dripEffectActivity;
                if (drip != null) {
                    drip.onDownloadProgress(themeName, progress);
                }
                DripArtCategoryActivity category = MyApplication.dripArtCategoryActivity;
                if (category != null) {
                    category.onDownloadProgress(themeName, progress);
                }
            }
        });
    }

    public void reportComplete() {
        ActivityMainScreen main = MyApplication.mainScreenActivity;
        if (main != null) {
            main.onDownloadComplete(themeName);
        }
        DripEffectActivity drip = MyApplication.dripEffectActivity;
        if (drip != null) {
            drip.onDownloadComplete(themeName);
        }
        DripArtCategoryActivity category = MyApplication.dripArtCategoryActivity;
        if (category != null) {
            category.onDownloadComplete(themeName);
        }
    }

    /**
     * Only the main screen and the category screen are told of a failure, and through different
     * callbacks.
     */
    public void reportFailed() {
        ActivityMainScreen main = MyApplication.mainScreenActivity;
        if (main != null) {
            main.onDownloadTimeout(themeName);
        }
        DripArtCategoryActivity category = MyApplication.dripArtCategoryActivity;
        if (category != null) {
            category.onDownloadFailed(themeName);
        }
    }
}
