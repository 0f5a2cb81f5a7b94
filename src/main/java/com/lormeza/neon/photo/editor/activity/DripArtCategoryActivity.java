/*
 * onCreate registers the screen in MyApplication, wires the toolbar and retry button, and calls
 * loadCategories. That either parses the cached JSON or calls fetchCategories, and both paths end
 * in showCategories, which builds a fresh pager adapter over the categories list. A failed fetch
 * hides the spinner and shows the retry message only when no categories are on screen yet.
 * Download callbacks go only to the GridFrameFragment instances the fragment manager holds at that
 * moment.
 */
package com.lormeza.neon.photo.editor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.frame.tabs.GridFrameFragment;
import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;

import com.application.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.model.FrameCategory;
import com.network.RetrofitClient;
import com.retrofit.FrameApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All drip art templates: one tab per theme category (a GridFrameFragment each). The category
 * list is cached under "DripArtCategoryName" and refetched when older than an hour. The theme
 * download task reports to this screen through MyApplication.dripArtCategoryActivity, and each
 * report is passed on to the category tabs.
 */
public class DripArtCategoryActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ProgressBar progressBar;
    public LinearLayout messageLayout;
    public Button retryButton;
    public PreferenceStore prefs;
    /**
     * Backs the pager adapter. It is refilled in place with clear then addAll, so the adapter
     * always reads this same list.
     */
    public ArrayList<FrameCategory> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drip_art_category);
        MyApplication.dripArtCategoryActivity = this;
        prefs = PreferenceStore.getInstance(this);

        toolbar = (Toolbar) findViewById(R.id.tbDripArtCategory);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        progressBar = (ProgressBar) findViewById(R.id.pbMainFrameAct);
        messageLayout = (LinearLayout) findViewById(R.id.llMsg);
        retryButton = (Button) findViewById(R.id.btnRetry);

        toolbar.setTitle(getString(R.string.home_drip_art_templates));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so a tap while offline only shows a toast and
                // keeps the message.
                if (ImageUtils.isNetworkAvailable(DripArtCategoryActivity.this)) {
                    fetchCategories();
                } else {
                    Toast.makeText(DripArtCategoryActivity.this, getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (ImageUtils.enabled) {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points at this instance, so a newer instance that already
        // registered is not unregistered.
        if (MyApplication.dripArtCategoryActivity == this) {
            MyApplication.dripArtCategoryActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Uses the cached categories when they are less than an hour old (or when offline), otherwise
     * fetches them.
     */
    public void loadCategories() {
        String cached = CategoryStorage.loadJson(this, "DripArtCategoryName");
        // The age is in milliseconds since the last successful fetch stored in
        // pref_last_load_time. A non-numeric stored value would throw NumberFormatException here.
        long age = System.currentTimeMillis() - Long.parseLong(prefs.getString("pref_last_load_time", "1570007491990"));
        boolean online = ImageUtils.isNetworkAvailable(this);
        // toHours truncates, so anything under 60 minutes counts as fresh: a cache 59 minutes old
        // is used, and one 61 minutes old is refetched when online. While offline, a cache of any
        // age is used.
        if (cached != null && (TimeUnit.MILLISECONDS.toHours(age) < 1 || !online)) {
            categories.clear();
            categories.addAll(CategoryStorage.parseFrameCategories(cached));
            showCategories();
        } else if (online) {
            fetchCategories();
        } else {
            // With no cache and no network, only the retry message is shown.
            progressBar.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
        }
    }

    public void fetchCategories() {
        progressBar.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.GONE);
        FrameApi api = RetrofitClient.getClient().create(FrameApi.class);
        api.getAllCategory(ImageUtils.appId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The Gson tree is turned into text and reparsed with org.json. A missing
                        // "data", "Id" or "Cat_Name" throws JSONException and falls through to
                        // showFailure.
                        JSONObject root = new JSONObject(new Gson().toJson(response.body()));
                        JSONArray data = root.getJSONArray("data");
                        // Only Id and Cat_Name of each item are kept, and that trimmed array is
                        // what gets both cached and parsed.
                        JSONArray keep = new JSONArray();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            JSONObject category = new JSONObject();
                            category.put("Id", item.getInt("Id"));
                            category.put("Cat_Name", item.getString("Cat_Name"));
                            keep.put(category);
                        }
                        // The time is stored only after every item parsed, so a failed fetch never
                        // makes an old cache look fresh.
                        prefs.saveString("pref_last_load_time", String.valueOf(System.currentTimeMillis()));
                        CategoryStorage.saveJson(getApplicationContext(), keep.toString(), "DripArtCategoryName");
                        categories.clear();
                        categories.addAll(CategoryStorage.parseFrameCategories(keep.toString()));
                        showCategories();
                        // Returning here skips showFailure, which otherwise runs for unsuccessful
                        // responses, empty bodies and parse errors.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showFailure();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("DripArtCategory", "Error : " + t.getMessage());
                showFailure();
            }
        });
    }

    public void showFailure() {
        progressBar.setVisibility(View.GONE);
        // When categories are already on screen, a failed refresh leaves them visible without the
        // message.
        if (categories.isEmpty()) {
            messageLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showCategories() {
        progressBar.setVisibility(View.GONE);
        messageLayout.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is set on every call, and setupWithViewPager rebuilds the tabs from its
        // titles.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The category tabs currently alive.
     */
    public ArrayList<GridFrameFragment> getCategoryFragments() {
        ArrayList<GridFrameFragment> list = new ArrayList<>();
        // Only GridFrameFragment instances are kept, since the manager can also hold other
        // fragments.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GridFrameFragment) {
                list.add((GridFrameFragment) fragment);
            }
        }
        return list;
    }

    public void onDownloadStart(String themeName) {
        for (GridFrameFragment fragment : getCategoryFragments()) {
            fragment.onDownloadStart(themeName);
        }
    }

    public void onDownloadProgress(String themeName, float progress) {
        for (GridFrameFragment fragment : getCategoryFragments()) {
            fragment.onDownloadProgress(themeName, progress);
        }
    }

    public void onDownloadComplete(String themeName) {
        for (GridFrameFragment fragment : getCategoryFragments()) {
            fragment.onDownloadComplete(themeName);
        }
    }

    public void onDownloadFailed(String themeName) {
        for (GridFrameFragment fragment : getCategoryFragments()) {
            fragment.onDownloadFailed(themeName);
        }
        // The toast is shown once here, not once per tab.
        Toast.makeText(this, getString(R.string.time_out_msg), Toast.LENGTH_SHORT).show();
    }

    /**
     * FragmentPagerAdapter calls getItem only when the manager has no fragment for that position.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).Cat_Name;
        }

        @Override
        public Fragment getItem(int position) {
            // Each tab gets the FrameCategory at its position, whose Cat_Name also titles the tab.
            return new GridFrameFragment(categories.get(position));
        }
    }
}
