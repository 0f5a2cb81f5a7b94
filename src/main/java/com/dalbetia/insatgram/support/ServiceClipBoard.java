package com.dalbetia.insatgram.support;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import app.facebook.download.FacebookVideoDownloader;
import app.facebook.download.MediaScanHelper;
import app.instagram.database.DatabaseHelper;
import app.model2.DownloadItem;
import app.model2.MediaItem;
import app.prefs.AppPreferences;
import app.notification.DownloadNotifier;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.lormeza.neon.photo.editor.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Started service that registers a clipboard listener on creation and may post a download
 * notification on each start command. While auto_download is on, a copied post link is saved:
 * its page's og:video (or else og:image) goes into the app_folder_path folder, and the post, with
 * its og:description as caption and og:title as name, into the posts table.
 */
public class ServiceClipBoard extends Service {
    public static final Pattern POST_LINK = Pattern.compile("https?://(www\\.)?instagram\\.com/(p|reel|tv)/(.*)");
    public static final String[] META = {"og:image", "og:video", "og:title", "og:description"};

    public ClipboardManager clipboardManager;
    public ClipboardManager.OnPrimaryClipChangedListener clipListener =  new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            // auto_download counts as on when it was never stored.
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null
                    || !new AppPreferences(ServiceClipBoard.this).getBoolean("auto_download", true)) {
                return;
            }
            String link = clip.getItemAt(0).getText().toString().trim();
            if (POST_LINK.matcher(link).matches()) {
                new PostFetchTask().execute(link);
            }
        }
    };

    /**
     * Reads the meta tags of META from the post page, the way FacebookVideoDownloader reads
     * og:video:url, then downloads the media and stores the post.
     */
    @SuppressLint("StaticFieldLeak")
    public class PostFetchTask extends AsyncTask<String, Void, HashMap<String, String>> {
        public String link;

        @Override
        public HashMap<String, String> doInBackground(String... links) {
            // The link without its query is the post's id, so copying it again replaces the row.
            link = links[0].split("\\?")[0];
            HashMap<String, String> meta = new HashMap<>();
            try {
                BufferedReader reader = FacebookVideoDownloader.openPage(links[0]);
                String line;
                while ((line = reader.readLine()) != null) {
                    for (String property : META) {
                        if (!meta.containsKey(property) && line.contains(property + "\"")) {
                            meta.put(property, FacebookVideoDownloader.readMetaContent(line, property + "\""));
                        }
                    }
                }
                reader.close();
            } catch (IOException ignored) {
            }
            return meta;
        }

        @Override
        public void onPostExecute(final HashMap<String, String> meta) {
            final boolean video = meta.containsKey("og:video");
            final String mediaUrl = video ? meta.get("og:video") : meta.get("og:image");
            if (mediaUrl == null) {
                Toast.makeText(ServiceClipBoard.this, getString(R.string.download_files_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            final String folder = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.address_file)
                    + File.separator + new AppPreferences(ServiceClipBoard.this).getString("app_folder_path", "InstaSaver");
            final String name = "Instagram_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + (video ? ".mp4" : ".jpg");
            PRDownloader.download(mediaUrl, folder, name).build().start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    String path = folder + File.separator + name;
                    DownloadItem post = new DownloadItem();
                    post.setPath(link);
                    post.setTitle(meta.get("og:description"));
                    post.setUrl(meta.get("og:title"));
                    // The saved file is also the item's thumbnail: a video's preview is drawn from
                    // the video file itself.
                    post.getItems().add(new MediaItem(link, mediaUrl, path, video ? path : null, path, video));
                    new DatabaseHelper(ServiceClipBoard.this).addPost(post);
                    new MediaScanHelper(ServiceClipBoard.this, new File(path));
                }

                @Override
                public void onError(Error error) {
                    Toast.makeText(ServiceClipBoard.this, getString(R.string.download_files_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // getSystemService can return null, so the listener is registered only when a manager came
        // back.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.addPrimaryClipChangedListener(clipListener);
        }
    }

    @Override
    public void onDestroy() {
        // Copies are no longer watched. requireNonNull throws if the notification service is
        // unavailable; otherwise notification id 0 is cancelled after the superclass teardown.
        super.onDestroy();
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        ((NotificationManager) Objects.requireNonNull(getSystemService(NOTIFICATION_SERVICE))).cancel(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppPreferences prefs = new AppPreferences(this);
        // The notification shows only when notification_bar is set and auto_download is on;
        // auto_download counts as on when it was never stored.
        if (prefs.getBoolean("notification_bar", false) && prefs.getBoolean("auto_download", true)) {
            new DownloadNotifier(this).showDownloadNotification(getString(R.string.auto_download), getString(R.string.auto_download_enabled));
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
