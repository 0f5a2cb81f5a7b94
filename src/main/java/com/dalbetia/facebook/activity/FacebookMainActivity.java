package com.dalbetia.facebook.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.facebook.list.TabPagerAdapter;
import app.facebook.ui.FacebookFragment;
import app.facebook.ui.FacebookTabFragment;
import app.photo.util.ImageUtils;
import app.util.AppUtils;

import com.lormeza.neon.photo.editor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

public class FacebookMainActivity extends AppCompatActivity {
    public ImageView backButton;
    public ImageView facebookButton;
    /**
     * Static, so initViews of each new instance replaces the pager held here.
     */
    public static ViewPager viewPager;
    public TabLayout tabLayout;
    public TabPagerAdapter pagerAdapter;
    public Context context;
    /**
     * Requested with code 200 in onCreate; onRequestPermissionsResult reads the grant results in
     * this order, write first, then read.
     */
    public String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public Toolbar toolbar;
    /**
     * Must run after setContentView, since each lookup reads the inflated layout; setupUi needs
     * these fields to be non-null.
     */
    public final void initViews() {
        backButton = findViewById(R.id.ivBack);
        facebookButton = findViewById(R.id.ivfacebook);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        toolbar = findViewById(R.id.mainToolbar);
    }
    // Switches to the first tab when the clipboard holds a Facebook link
    public final void checkClipboardLink(){
        // Uses context, which onCreate sets before any caller can reach this method.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // requireNonNull throws if the description is missing; both callers catch and print any
        // exception.
        if (clipboard != null && clipboard.hasPrimaryClip() && Objects.requireNonNull(clipboard.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            String data = Objects.requireNonNull(clipboard.getPrimaryClip()).getItemAt(0).getText().toString();
            if(data.matches("https://www.facebook.com/(.*)")){
                if(!data.trim().equals("")){
                    Log.e("sssss",">>>"+data.trim());
                    // Moves the tab strip and the pager together so both show page 0.
                    tabLayout.setScrollPosition(0, 0.0f, true);
                    viewPager.setCurrentItem(0);
                }
            }
        }

    }
    public final void setupUi() {
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        try {
            // Any exception is printed and ignored so the rest of the screen setup still runs.
            checkClipboardLink();
            } catch (Exception e) { e.printStackTrace(); }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 24 the click does nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    return;
                }
                try {
                    PackageManager packageManager = FacebookMainActivity.this.getPackageManager();
                    // Gives null when that package has no launchable activity; the web page is
                    // then opened by whatever handles the URL.
                    Intent launchIntent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
                    if (launchIntent == null) {
                        FacebookMainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/")));
                    } else {
                        FacebookMainActivity.this.startActivity(launchIntent);
                    }
                }
                catch (ActivityNotFoundException unused) { Toast.makeText(FacebookMainActivity.this.getApplicationContext(), "Not Found Facebook", Toast.LENGTH_SHORT).show();
                }
            }
        });
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        // Keeps one page on each side of the current one alive, so with two pages neither fragment
        // is torn down on a swipe.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        // The order of adding sets the page index: "Paste link" is page 0, the page the clipboard
        // check selects.
        pagerAdapter.addFragment("Paste link", new FacebookFragment());
        pagerAdapter.addFragment("Facebook", new FacebookTabFragment());
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager builds the tabs from the adapter, so the custom views must be set
        // after it, as the loop does.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // createTabView receives the tab index, which matches the order the pages were added.
            View customView = pagerAdapter.createTabView(i);
            tab.setCustomView(customView);
        }

        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
            }

            // Shows the tabIndicator child of the selected tab's view; onTabUnselected hides it
            // with INVISIBLE, which keeps its layout space.
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.tabIndicator).setVisibility(View.VISIBLE);
                }
            }

            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                     customView.findViewById(R.id.tabIndicator).setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    /**
     * Called only when ImageUtils.enabled is set, and needs an adView in the inflated layout.
     */
    public final void loadAdView() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTransparentStatusBar(this);
        // Must come before loadAdView and initViews, which both look up views in this layout.
        setContentView(R.layout.facebook_activity_main);
        if(ImageUtils.enabled){
            loadAdView();
        }
        // Set before setupUi, which reaches it through checkClipboardLink.
        context = this;
        initViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From here, setupUi runs only from onRequestPermissionsResult.
            requestPermissions(permissions,200);
        } else {
            setupUi();
        }
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fb_saver, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Each path still ends in the superclass call, and its result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_fbSaver && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                if (launchIntent == null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/")));
                } else {
                    startActivity(launchIntent);
                }
            } catch (ActivityNotFoundException unused) {
                Toast.makeText(getApplicationContext(), "Not Found Facebook", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        // 200 must match the request code used in onCreate. grantResults follows the order of the
        // permissions array. Any denial leaves the screen.
        if (requestCode == 200) {
            // The length check covers an empty result array. Example: {GRANTED, DENIED} leads to
            // onBackPressed.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                setupUi();
            } else {
                onBackPressed();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Repeats the check, so coming back with a new link copied switches to page 0.
        try {
            checkClipboardLink();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
