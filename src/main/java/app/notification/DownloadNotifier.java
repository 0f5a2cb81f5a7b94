/*
 * Posts a persistent notification about a download. Tapping it opens MainActivitySaverInstagram,
 * and it carries a dismiss action. On Android O and later each call also creates channel 10001
 * again, which the system ignores once the channel exists.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.R;
import com.dalbetia.insatgram.activity.InstagramNotificationActivity;
import com.dalbetia.insatgram.activity.MainActivitySaverInstagram;

import java.util.Objects;

public class DownloadNotifier {

    public Context context;

    public DownloadNotifier(Context context) {
        this.context = context;
    }

    @SuppressLint("WrongConstant")
    public void showDownloadNotification(String title, String text) {
        // The dismiss action's PendingIntent comes from InstagramNotificationActivity, with 0 as
        // its first argument.
        PendingIntent dismissIntent = InstagramNotificationActivity.createDownloadPendingIntent(0, this.context);
        Intent intent = new Intent(this.context, MainActivitySaverInstagram.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates its extras each time.
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
        builder.setSmallIcon(R.drawable.icon_download_thumb);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(false);
        // Ongoing and without auto-cancel, the notification survives both swipes and taps, and
        // stays up until notification id 0 is cancelled.
        builder.setOngoing(true);
        builder.addAction(R.drawable.delete_, MyApplication.getAppContext().getString(R.string.dismiss_notification), dismissIntent);
        builder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must equal the one passed to builder.setChannelId.
            NotificationChannel notificationChannel = new NotificationChannel("10001", "Auto Download", NotificationManager.IMPORTANCE_DEFAULT);
            builder.setChannelId("10001");
            Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
        }
        // The fixed id 0 makes each call replace the previous download notification instead of
        // adding another.
        notificationManager.notify(0, builder.build());
    }
}
