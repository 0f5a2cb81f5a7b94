/*
 * Supplies a ViewPager with fragment pages and titles registered through addFragment, and builds
 * custom tab views for them. Pages are indexed by registration order in two parallel lists, and
 * instantiateItem records each page's FragmentManager tag so callers can reach the live fragment
 * by position.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.lormeza.neon.photo.editor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoTabsAdapter extends FragmentPagerAdapter {
    public Activity activity;
    /**
     * Maps a position to its FragmentManager tag, filled only as the pager instantiates pages.
     */
    public Map<Integer, String> fragmentTags = new HashMap<>();
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public ArrayList<String> titles = new ArrayList<>();

    public VideoTabsAdapter(FragmentManager fragmentManager, Activity activity) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from titles while getItem() indexes fragments. addFragment keeps both the
        // same length.
        return this.titles.size();
    }

    // Every page counts as changed.
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and re-create each page after
        // notifyDataSetChanged instead of keeping it in place.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // The superclass may return a fragment the FragmentManager already holds rather than the
        // instance in fragments, so the tag is read from what it returns.
        Object item = super.instantiateItem(viewGroup, position);
        if (item instanceof Fragment) {
            String tag = ((Fragment) item).getTag();
            this.fragmentTags.put(position, tag);
        }
        return item;
    }

    /**
     * Call order fixes each page's position, and both lists grow together.
     */
    public void addFragment(String title, Fragment fragment) {
        this.titles.add(title);
        this.fragments.add(fragment);
    }

    public View getTabView(int position) {
        View tabView = LayoutInflater.from(this.activity).inflate(R.layout.custom_tab_view, null);
        TextView textView = tabView.findViewById(R.id.tvTabTitle);
        textView.setTextColor(Color.WHITE);
        View tabIndicator = tabView.findViewById(R.id.tabIndicator);
        tabIndicator.setBackgroundColor(Color.WHITE);
        // Only the first tab starts with its indicator shown; INVISIBLE keeps the others' layout
        // space.
        tabIndicator.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        textView.setText(this.titles.get(position));
        return tabView;
    }
}
