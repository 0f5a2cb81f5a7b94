/*
 * Hosts a three-tab pager of status media: videos, photos and saved. onCreate sets the layout, may
 * load an ad, finds the views and sets up the toolbar. If storage permission is already held it
 * builds the pager at once; otherwise it requests WRITE_EXTERNAL_STORAGE with code 201, and
 * onRequestPermissionsResult builds the pager after a grant. The pager, tabs, loader, adapter and
 * the three fragments sit in static fields shared by every instance, and each setupViewPager call
 * replaces the fragments and the adapter.
 */
package com.dalbetia.whtsapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import app.photo.util.ImageUtils;
import app.adapter.VideoTabsAdapter;
import app.util.AppUtils;

import com.lormeza.neon.photo.editor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.dalbetia.whtsapp.fragments.FragmentWhtsappSaved;
import com.dalbetia.whtsapp.fragments.FragmentWhtsappVideo;
import com.dalbetia.whtsapp.fragments.WhtsappImageFragment;

import java.io.File;

public class WhtsappStatusMainActivity extends AppCompatActivity {
    /**
     * These are static, so they outlive the instance that set them until the next instance's
     * initViews or setupViewPager overwrites them.
     */
    public static ViewPager viewPager;
    public static TabLayout tabLayout;
    public static VideoTabsAdapter pagerAdapter;
    public static LinearLayout loaderLayout;
    public static WhtsappImageFragment imageFragment;
    public static FragmentWhtsappVideo videoFragment;
    public static FragmentWhtsappSaved savedFragment;
    public Toolbar toolbar;

    /**
     * Has an empty body, so calling it at the end of onCreate has no effect.
     */
    public final void setupPlaceholder() {
    }
    /**
     * Only looks up the views; loaderLayout stays in its layout state until setupViewPager sets it
     * to GONE.
     */
    public final void initViews() {
        toolbar = findViewById(R.id.mainToolbar);

        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tbLayout);
        loaderLayout=findViewById(R.id.lltLoader);
    }
    /**
     * Needs initViews first: setSupportActionBar takes toolbar, and setupViewPager uses the static
     * pager, tabs and loader.
     */
    public final void setupActionBarAndPermissions() {
        AppUtils.applyTransparentStatusBar(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setElevation(0);
        // With permission already held, the pager is built at once. Otherwise building waits for
        // onRequestPermissionsResult with request code 201.
        if (AppUtils.hasStoragePermission(this)) {
            setupViewPager();
        } else {
            requestStoragePermission();
        }
    }
    public final void loadAd() {
        AdView mAdView;
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
    /**
     * Static bridge that lets the dialog's anonymous listener call requestStoragePermission on a
     * given instance.
     */
    public static void requestStoragePermissionFor(WhtsappStatusMainActivity activity) {
        activity.requestStoragePermission();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTransparentStatusBar(this);
        setContentView(R.layout.activity_whtsapp_main_status);

        if (ImageUtils.enabled)
        {
            loadAd();
        }



        initViews();
        setupActionBarAndPermissions();
        setupPlaceholder();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 123 and 201 share one branch. A granted first result shows a toast and breaks to
        // setupViewPager; a denied or empty result returns without building the pager. Code 11001
        // builds only after a grant. Any other code is ignored.
        switch (requestCode) {
            case 123:
            case 201:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), R.string.perm_granted,
                            Toast.LENGTH_SHORT).show();
                } else {
                    return;
                }
                break;
            case 11001:
                if (grantResults.length <= 0) {
                    return;
                }
                boolean hasPerm = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!hasPerm) {
                    // On an 11001 denial where AppUtils.shouldShowPermissionRationale is false, a
                    // dialog offers to ask again, and its OK re-requests with code 201 on API 23
                    // and above. When the rationale check is true, the app re-requests with 11001
                    // through AppUtils instead.
                    if (!AppUtils.shouldShowPermissionRationale(this)) {
                        showPermissionDialog("You need to allow access permissions", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    WhtsappStatusMainActivity.requestStoragePermissionFor(WhtsappStatusMainActivity.this);
                                }
                            }
                        });
                    } else {
                        AppUtils.requestStoragePermission(this, 11001);
                    }
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only through a break, that is, after a grant for 123, 201 or 11001.
        setupViewPager();
    }
    /**
     * Hides the loader and makes sure the save folder exists. mkdir creates only the last path
     * level, so the Voice Lock parent must already exist for it to succeed. It then creates fresh
     * fragments and a new adapter.
     */
    public void setupViewPager() {
        loaderLayout.setVisibility(View.GONE);
        File saveFolder = new File(Environment.getExternalStorageDirectory().toString() + "/Voice Lock/Wp Status Saver");
        if (!saveFolder.exists()) {
            saveFolder.mkdir();
        }
        imageFragment = new WhtsappImageFragment();
        videoFragment = new FragmentWhtsappVideo();
        savedFragment = new FragmentWhtsappSaved();
        // With three pages, a limit of 2 keeps every page alive off screen, so switching tabs
        // never recreates a fragment's view.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new VideoTabsAdapter(getSupportFragmentManager(), this);
        // The order of these calls sets the tab order: videos at 0, photos at 1 and saved at 2.
        // getTabView(i) below uses the same indices.
        pagerAdapter.addFragment(getString(R.string.videos), videoFragment);
        pagerAdapter.addFragment(getString(R.string.photos), imageFragment);
        pagerAdapter.addFragment(getString(R.string.save), savedFragment);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page, so each index below getTabCount has
        // a tab. This loop swaps each tab's default view for the adapter's custom view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
        }
        tabLayout.setVisibility(View.VISIBLE);
        // The listener shows tabIndicator in a tab's custom view when selected and hides it when
        // unselected; tabs without a custom view are skipped.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    view.findViewById(R.id.tabIndicator).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    view.findViewById(R.id.tabIndicator).setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Always uses request code 201, which the 123/201 branch of onRequestPermissionsResult
     * handles.
     */
    public final void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 201);
    }

    /**
     * The cancel button has no listener, so it only closes the dialog and the pager stays unbuilt.
     */
    public final void showPermissionDialog(String message, DialogInterface.OnClickListener successListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder
                (this);
        builder.setMessage(message);
        builder.setPositiveButton
                (R.string.btn_ok, successListener);
        builder.setNegativeButton
                (R.string.cancel_btn, null);
        builder.create()
                .show();
    }


}
