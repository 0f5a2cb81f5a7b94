package com.dalbetia.insatgram.support;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;

import app.prefs.AppPreferences;
import app.notification.DownloadNotifier;

import com.lormeza.neon.photo.editor.R;

import java.util.Objects;

/**
 * Started service that registers a clipboard listener on creation and may post a download
 * notification on each start command.
 */
public class ServiceClipBoard extends Service {
    public ClipboardManager clipboardManager;
    public ClipboardManager.OnPrimaryClipChangedListener clipListener =  new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
        }
    };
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
        // requireNonNull throws if the notification service is unavailable; otherwise notification
        // id 0 is cancelled after the superclass teardown.
        super.onDestroy();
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
