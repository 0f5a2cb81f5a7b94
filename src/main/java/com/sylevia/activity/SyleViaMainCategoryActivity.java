/*
 * Shows frame categories as tabs over a swipeable pager, with one FrameListFragment per category.
 * On creation it binds views, prepares the toolbar and shared state, then calls loadCategories.
 * That method uses the stored category JSON when it is under an hour old or the device is offline,
 * and otherwise fetches from the network. A successful fetch stores only each id and name, then
 * calls loadCategories again so the tabs are built from the stored copy. The categories list is
 * shared by the loader, the pager adapter and the tab views.
 */
package com.sylevia.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;

import com.network.RetrofitClient;

import frame.ui.fragment.FrameListFragment;

import com.sylevia.view.CustomViewPager;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.model.FrameCategory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.retrofit.FrameApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyleViaMainCategoryActivity extends AppCompatActivity {
    public CustomViewPager viewPager;
    public Toolbar toolbar;
    public ArrayList<FrameCategory> categories;
    public TabLayout tabLayout;
    public ProgressBar progressBar;
    public PreferenceStore preferenceStore;

    public LinearLayout llMsg;

    /**
     * Back navigation and the retry button are wired here; retry reruns the whole load decision,
     * which first hides the message panel.
     */
    public final void setListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.toolbarFrame);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        progressBar = findViewById(R.id.pbMainFrameAct);
        llMsg = findViewById(R.id.llMsg);
    }

    /**
     * Must run before loadCategories, which dereferences the categories list and preferenceStore
     * created here. The progress bar stays visible until one of the load paths hides it.
     */
    public final void setupToolbarAndData() {
        toolbar.setTitle("DP Maker");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));

        // The title set above appears as a TextView child of the toolbar, so the loop finds it and
        // applies the shared typeface.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(ImageUtils.getTypeface(this));
            }
        }
        setSupportActionBar(toolbar);

        categories = new ArrayList<>();
        preferenceStore = PreferenceStore.getInstance(this);
        progressBar.setVisibility(View.VISIBLE);
        llMsg.setVisibility(View.GONE);
    }

    public final void loadAd() {
        AdView adView;
        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Three cases: stored JSON that is fresh or cannot be refreshed is shown directly; nothing
     * stored and offline shows the retry message; otherwise it falls through to fetchCategories.
     */
    public final void loadCategories() {
        llMsg.setVisibility(View.GONE);
        String cachedJson = CategoryStorage.loadJson(this, "DPCategoryName");

        // Clearing first lets a second call, from retry or after a fetch, rebuild the tabs without
        // duplicating them.
        if (cachedJson != null) {
            //this will execute if saved category is already present
            if (categories.size() > 0)
                categories.clear();

            String currentDateStr = String.valueOf(System.currentTimeMillis());
            // When no load time has been saved yet, the fixed default is parsed in the same way as
            // a saved time.
            String lastLoadTimeStr = preferenceStore.getString("pref_last_load_time", "1570007491990");

            Date now = new Date(Long.parseLong(currentDateStr));
            Date lastLoad = new Date(Long.parseLong(lastLoadTimeStr));

            long diff = now.getTime() - lastLoad.getTime();

            // toHours truncates, so a 30 minute gap (1,800,000 ms) gives 0 and uses the stored
            // list, while a 90 minute gap gives 1 and refreshes when online.
            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);

            // When offline, the stored list is shown even if it is stale.
            if (diffHours < 1 || !ImageUtils.isNetworkAvailable(this)) {
                this.categories.addAll(CategoryStorage.parseFrameCategories(cachedJson));
                setupViewPager();
                progressBar.setVisibility(View.GONE);
                return;
            }

        } else if (!ImageUtils.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.GONE);
            llMsg.setVisibility(View.VISIBLE);
            return;
        }

        // Reached when stored data is at least an hour old and the network is up, or when nothing
        // is stored and the network is up.
        fetchCategories();

    }

    /**
     * The request is asynchronous, and Retrofit on Android runs these callbacks on the main
     * thread, so they can touch views directly.
     */
    public final void fetchCategories() {
        Call<JsonObject> request = RetrofitClient.getClient().create(FrameApi.class).getMainCategoryID(ImageUtils.appId);

        request.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Log.e("Test", "onResponse");
                    Log.e("RetrofitResponce", "" + response.body());
                    JSONObject root = null;
                    try {
                        // Gson serializes the response body back to text so it can be read with
                        // org.json.
                        root = new JSONObject(new Gson().toJson(response.body()));

                        String currentDateTime = String.valueOf(System.currentTimeMillis());

                        // The time is recorded before the categories are parsed, so it is saved
                        // even when saveCategories returns false.
                        preferenceStore.putString("pref_last_load_time", currentDateTime);

                        // Builds the tabs by rereading what saveCategories just stored, not from
                        // the response. When nothing was stored, a reload would fetch again.
                        if (saveCategories(root)) {
                            // The stored JSON is now under an hour old, so the repeated
                            // loadCategories takes the stored-list path instead of fetching.
                            refreshCategories(SyleViaMainCategoryActivity.this);
                        } else {
                            showStoredOrRetry();
                        }

                    } catch (JSONException e) {
                        // A body that cannot be parsed is only logged, and the progress bar stays
                        // as it was.
                        e.printStackTrace();

                    }

                } else {
                    // A non-success HTTP status only shows a toast and leaves the progress bar and
                    // message panel unchanged.
                    Toast.makeText(getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showStoredOrRetry();
            }
        });
    }

    /**
     * After a failed fetch: the stored list where there is one, else the retry message.
     */
    public void showStoredOrRetry() {
        progressBar.setVisibility(View.GONE);
        String cachedJson = CategoryStorage.loadJson(this, "DPCategoryName");
        if (cachedJson != null) {
            categories.addAll(CategoryStorage.parseFrameCategories(cachedJson));
            setupViewPager();
        } else {
            llMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores only the id and name of each entry. If any entry lacks either key, getInt or
     * getString throws, nothing is saved, and it returns false.
     */
    public boolean saveCategories(JSONObject root) {

        try {
            // A root without a "data" array throws here, so the method returns false and writes
            // nothing.
            JSONArray data = root.getJSONArray("data");

            JSONArray kept = new JSONArray();

            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);

                int categoryId = entry.getInt("FrameCategory_Id");
                String categoryName = entry.getString("Category_Name");

                JSONObject keptEntry = new JSONObject();
                keptEntry.put("FrameCategory_Id", categoryId);
                keptEntry.put("Category_Name", categoryName);

                kept.put(keptEntry);
            }


            // Writing happens only after every entry has been read. For example, if the second of
            // three entries lacks Category_Name, the loop throws and the earlier stored JSON stays
            // untouched.
            CategoryStorage.saveJson(getApplicationContext(), kept.toString(), "DPCategoryName");
            return true;

        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * This static helper only forwards to loadCategories on the given activity.
     */
    public static void refreshCategories(SyleViaMainCategoryActivity categoryActivity) {
        categoryActivity.loadCategories();
    }

    /**
     * Call this only after categories is filled, because the adapter reads that list at the moment
     * the tabs are built.
     */
    public void setupViewPager() {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager(), this);

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);

        tabLayout.setTabRippleColor(null);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager creates one tab per adapter page, titled from getPageTitle, and the
        // loop below then replaces each tab's view.
        tabLayout.setupWithViewPager(viewPager);

        //Set tab view
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }

        tabLayout.setVisibility(View.VISIBLE);

        // Every callback is empty, so page changes trigger no extra work.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The adapter reads the activity's categories field directly, so its count, titles and
     * fragments follow whatever that list holds.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for positions that have no fragment yet.
            // Each page gets its category and the "MainDP" tag.
            return new FrameListFragment(categories.get(position), "MainDP");
        }

        @Override
        public int getCount() {
            Log.i("TagTest", "getCount : " + categories.size());
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.i("TagTest", "getPageTitle : " + categories.get(position).Cat_Name);
            return categories.get(position).Cat_Name;
        }

        public View createTabView(final int position) {
            // The layout is inflated with no parent because the tab layout attaches the view
            // itself.
            View view = LayoutInflater.from(SyleViaMainCategoryActivity.this).inflate(R.layout.frame_cat_tab, null);
            TextView tvThemeName = view.findViewById(R.id.tvThemeName);
            tvThemeName.setText(categories.get(position).Cat_Name);
            return view;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * setContentView must come before any findViewById call. After that the order is fixed:
     * bindViews, then setupToolbarAndData, then setListeners, then loadCategories, because each
     * step uses fields set by the one before it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_category);

        if (ImageUtils.enabled)
            loadAd();


        bindViews();
        setupToolbarAndData();
        setListeners();
        loadCategories();
    }
}
