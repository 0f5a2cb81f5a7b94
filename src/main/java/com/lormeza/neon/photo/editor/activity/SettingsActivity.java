/*
 * A settings screen with a notification switch that is stored as the string "1" or "0" in
 * PreferenceStore, a version label, and links to share the app, rate it, see more apps or open My
 * Creation. When ads are enabled, setupAds loads a banner and an interstitial. Tapping My Creation
 * sets pendingAction to 100 and shows the interstitial if it is loaded. The ad's close callback
 * then opens My Creation and loads the next ad, calling back through the static helpers.
 */
package com.lormeza.neon.photo.editor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.lormeza.neon.photo.editor.R;
import com.google.android.gms.ads.AdView;

/*
 * Class name: SettingsActivity
 *
 * Purpose of class: Activity class to show user setting options
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Stays null when ImageUtils.enabled is false, because setupAds is then never called.
     */
    public InterstitialAd interstitialAd;
    public LinearLayout moreAppsLayout;
    public Switch notificationSwitch;
    /**
     * 100 marks that My Creation should open once the interstitial closes. It stays 100 after it
     * is first set.
     */
    public int pendingAction;
    public LinearLayout rateUsLayout;
    public LinearLayout shareAppLayout;
    public Toolbar toolbar;
    public TextView versionText;
    public LinearLayout myCreationLayout;

    public static int getPendingAction(SettingsActivity activity) {
        return activity.pendingAction;
    }

    public static void startMyCreation(SettingsActivity activity) {
        activity.openMyCreation();
    }

    public static void reloadInterstitialAd(SettingsActivity activity) {
        activity.loadInterstitialAd();
    }

    public final void setListeners() {
        findViewById(R.id.llNotification).setOnClickListener(this);
        this.myCreationLayout.setOnClickListener(this);
        this.shareAppLayout.setOnClickListener(this);
        this.rateUsLayout.setOnClickListener(this);
        this.moreAppsLayout.setOnClickListener(this);
        // Saves "1" or "0" on every change. The listener is attached only after initSettings, so
        // setting the initial state there does not write to the store.
        this.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.getInstance(SettingsActivity.this).setString("PREF_IS_NOTIFICATION_ACTIVE", "1");
                } else {
                    PreferenceStore.getInstance(SettingsActivity.this).setString("PREF_IS_NOTIFICATION_ACTIVE", "0");
                }
            }
        });
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public final void findViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.notificationSwitch = (Switch) findViewById(R.id.swNotification);
        this.myCreationLayout = (LinearLayout) findViewById(R.id.llMycreation);
        this.versionText = (TextView) findViewById(R.id.txtVersion);
        this.shareAppLayout = (LinearLayout) findViewById(R.id.llShareApp);
        this.rateUsLayout = (LinearLayout) findViewById(R.id.llRateUs);
        this.moreAppsLayout = (LinearLayout) findViewById(R.id.llMoreapps);
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public final String getVersionName() {
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public final void initSettings() {
        this.versionText.setText(getVersionName());
        // The default "1" means a missing preference shows as on. Any stored value other than "1"
        // or "0" also shows as on and is saved back as "1".
        if (PreferenceStore.getInstance(this).getString("PREF_IS_NOTIFICATION_ACTIVE", "1").equals("1")) {
            this.notificationSwitch.setChecked(true);
        } else if (PreferenceStore.getInstance(this).getString("PREF_IS_NOTIFICATION_ACTIVE", "1").equals("0")) {
            this.notificationSwitch.setChecked(false);
        } else {
            this.notificationSwitch.setChecked(true);
            PreferenceStore.getInstance(this).saveString("PREF_IS_NOTIFICATION_ACTIVE", "1");
        }
    }

    public final void setupAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        this.interstitialAd = new InterstitialAd(this);
        // The interstitial is loaded right away, so it may be ready by the time the user taps My
        // Creation.
        this.interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        AdRequest interstitialRequest = new AdRequest.Builder()
                .build();
        this.interstitialAd.loadAd(interstitialRequest);
        this.interstitialAd.setAdListener(new AdListener() {
            // Opens My Creation if it was requested, then loads the next ad
            @Override
            public void onAdClosed() {
                if (SettingsActivity.getPendingAction(SettingsActivity.this) == 100) {
                    SettingsActivity.startMyCreation(SettingsActivity.this);
                }
                // An interstitial can be shown only once, so a new one is requested after each
                // close.
                SettingsActivity.reloadInterstitialAd(SettingsActivity.this);
            }
        });
    }


    public final void openMoreApps() {
        // Uses a market: search URI. If no app can handle it, a toast is shown instead.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://search?q=pub:Example Studio"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public final void openMyCreation() {
        startActivity(new Intent(this, MyCreationCategory.class));
    }

    public final void shareApp() {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", "Get free  " + getString(R.string.app_name) + " at here : https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("text/plain");
        startActivity(intent);
    }

    public void rateApp() {
        String packageName = getPackageName();
        try {
            // Tries the store app first and falls back to the web page when no app handles the
            // market: URI.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public final void loadInterstitialAd() {
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMoreapps:
                openMoreApps();
                return;
            case R.id.llMycreation:
                this.pendingAction = 100;
                // interstitialAd stays null when ads are disabled, because setupAds never ran. In
                // that case, or when isLoaded() is false, My Creation opens at once. Otherwise it opens
                // from the ad listener.
                if (this.interstitialAd == null || !this.interstitialAd.isLoaded()) {
                    openMyCreation();
                    return;
                } else {
                    this.interstitialAd.show();
                    return;
                }
            case R.id.llNotification:
                // Toggling the switch fires its change listener, and that listener saves the new
                // value.
                this.notificationSwitch.toggle();
                return;
            case R.id.llRateUs:
                rateApp();
                return;
            case R.id.llShareApp:
                shareApp();
                return;
            default:
                return;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_activity);
        if (ImageUtils.enabled)
            setupAds();
        findViews();
        // initSettings must run after findViews, since it writes to the bound views, and before
        // setListeners.
        initSettings();
        setListeners();
    }
}
