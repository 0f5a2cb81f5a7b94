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
    public static PendingIntent createDownloadPendingIntent(int i, Context context) {
        Intent intent = new Intent(context, InstagramNotificationActivity.class);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        intent.setFlags(268468224);
        intent.putExtra("AUTO_DOWNLOAD", i);
        // FLAG_UPDATE_CURRENT
        return PendingIntent.getActivity(context, 0, intent, 268435456);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing extra gives -1, which cancels no matching notification.
        Objects.requireNonNull((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getIntent().getIntExtra("AUTO_DOWNLOAD", -1));
        SharedPreferences.Editor edit = new AppPreferences(this).edit();
        edit.apply();
        edit.putBoolean("notification_bar", false);
        edit.apply();
        finish();
    }
}
