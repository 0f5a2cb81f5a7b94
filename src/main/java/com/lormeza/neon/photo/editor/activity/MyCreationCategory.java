/*
 * Shows saved creations in swipeable tabs, one CategoryFragment per storage folder, and opens on
 * the tab given by the "isSelectedFrom" extra. onCreate loads a banner ad when ImageUtils.enabled
 * is set, binds the views, and calls setupUi. setupUi fills the pager adapter with three folder
 * and title pairs and then links the TabLayout to the ViewPager. selectedTab starts from the extra
 * and follows the user's tab changes afterwards.
 */
package com.lormeza.neon.photo.editor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.frame.tabs.CategoryFragment;
import app.photo.util.ImageUtils;
import com.google.android.gms.ads.AdRequest;

import com.lormeza.neon.photo.editor.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/*
 * Class name: MyCreationCategory
 *
 * Purpose of class: Activity class to Show categories in tabs to allow user to navigate between
 * created category is SyleVia, DripArt & EldeRo
 */
public class MyCreationCategory extends AppCompatActivity {
    public Button retryButton;
    /**
     * Index of the current tab. It starts from the intent extra and is then updated by the tab
     * listener.
     */
    public int selectedTab;
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    public final void setupToolbarNavigation() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public final void findViews() {
        toolbar = (Toolbar) findViewById(R.id.tbMyCreationCategory);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        progressBar = (ProgressBar) findViewById(R.id.pbMainFrameAct);
        retryButton = findViewById(R.id.btnRetry);
    }

    public final void setupUi() {
        // Defaults to 0. The value has to be 0, 1 or 2, because getTabAt returns null for any
        // other index and the select() call below would throw.
        selectedTab = getIntent().getIntExtra("isSelectedFrom", 0);
        toolbar.setTitle("My Creation");
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(ImageUtils.loadArialTypeface(this));
            }
        }
        setSupportActionBar(toolbar);
        setupViewPager(viewPager);
        progressBar.setVisibility(View.INVISIBLE);
        // This must come after setupViewPager, because the tabs are created from the adapter's
        // page titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(selectedTab).select();
        tabLayout.setTabRippleColor(null);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.black));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Remembers the position of the tab
            public void onTabSelected(TabLayout.Tab tab) {
                // Copies positions 0 to 3 into selectedTab; any other position leaves it
                // unchanged.
                if (tab.getPosition() == 0) {
                    selectedTab = 0;
                } else if (tab.getPosition() == 1) {
                    selectedTab = 1;
                } else if (tab.getPosition() == 2) {
                    selectedTab = 2;
                } else if (tab.getPosition() == 3) {
                    selectedTab = 3;
                }
            }

            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Only called when ImageUtils.enabled is true. It loads a banner into the adView from the
     * layout.
     */
    public final void setupAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    public final void setupViewPager(ViewPager pager) {
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
        MyCreationCategory.CategoryPagerAdapter adapter = new MyCreationCategory.CategoryPagerAdapter(getSupportFragmentManager());
        // The order of the calls sets the tab indexes: 0 is "DP Maker", 1 is "Drip Art" and 2 is
        // "Bg Changer". Each key is the folder path as a string.
        adapter.addFragment(ImageUtils.syleViaDir.toString(), "DP Maker");
        adapter.addFragment(ImageUtils.dripArtDir.toString(), "Drip Art");
        adapter.addFragment(ImageUtils.eldeRoDir.toString(), "Bg Changer");
        pager.setAdapter(adapter);
    }

    public void onBackPressed() {
        // Opens the main screen without calling finish, so this activity stays on the back stack.
        startActivity(new Intent(this, ActivityMainScreen.class));
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation_category);
        if (ImageUtils.enabled)
            setupAds();
        findViews();
        setupUi();
        setupToolbarNavigation();
    }

    /**
     * Keeps two parallel lists indexed by page position. addFragment appends to both, so they
     * always have the same length and getCount matches the number of titles.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        // ArrayList of Strings used to fill the titles of the Tabs
        public final List<String> titles = new ArrayList<>();
        public final List<String> categoryKeys = new ArrayList<>();

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public int getCount() {
            return this.categoryKeys.size();
        }

        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        public Fragment getItem(int position) {
            // Creates a new fragment for a page when the pager asks for one, passing the folder
            // key and the title for that position.
            return CategoryFragment.newInstance(this.categoryKeys.get(position), this.titles.get(position));
        }

        public void addFragment(String categoryKey, String title) {
            this.categoryKeys.add(categoryKey);
            this.titles.add(title);
        }
    }
}
