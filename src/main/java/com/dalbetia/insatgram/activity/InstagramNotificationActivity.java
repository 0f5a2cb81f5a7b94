/*
 * Builds a PendingIntent that reopens this activity with a notification id in the "AUTO_DOWNLOAD"
 * extra. When launched, the activity cancels that notification, stores false under
 * "notification_bar" and finishes without setting any layout.
 */
package com.dalbetia.insatgram.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.AppPreferences;

import java.util.Objects;

public class InstagramNotificationActivity extends AppCompatActivity {

    @SuppressLint("WrongConstant")
    public static PendingIntent createDownloadPendingIntent(int notificationId, Context context) {
        Intent intent = new Intent(context, InstagramNotificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("AUTO_DOWNLOAD", notificationId);
        // The request code is always 0 and FLAG_CANCEL_CURRENT is set, so each call cancels the
        // PendingIntent made by the previous call and only the newest one stays usable.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra the id falls back to -1, so cancel is asked for notification id -1.
        Objects.requireNonNull((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getIntent().getIntExtra("AUTO_DOWNLOAD", -1));
        SharedPreferences.Editor editor = new AppPreferences(this).edit();
        editor.apply();
        editor.putBoolean("notification_bar", false);
        editor.apply();
        // Finishing straight away in onCreate means nothing is ever shown on screen.
        finish();
    }
}
