/*
 * Backs a ViewPager with fragments and titles added in pairs through addFragment, whose parallel
 * lists supply the page count, titles and items. It records the tag of each instantiated fragment
 * by position and builds custom tab views that mark only the first tab as selected.
 */
package app.facebook.list;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.lormeza.neon.photo.editor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager Adapter class
 *
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public final ArrayList<String> titles = new ArrayList<>();
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public final Activity activity;
    public final Map<Integer, String> fragmentTags = new HashMap<>();

    public TabPagerAdapter(FragmentManager fragmentManager, Activity activity) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are always recreated.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // FragmentPagerAdapter may return a fragment it already finds attached under its own tag;
        // storing that tag per position lets callers reach the live fragment through
        // findFragmentByTag.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            Fragment fragment = (Fragment) item;
            String tag = fragment.getTag();
            fragmentTags.put(position, tag);
        }
        return item;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    public View createTabView(final int position) {
        View tabIndicator;
        // Inflated with a null parent, so the root's layout params are not applied; the indicator
        // bar is visible only at position 0.
        final View view = LayoutInflater.from(activity).inflate(R.layout.custom_tab_view, null);
        TextView title = view.findViewById(R.id.tvTabTitle);
        title.setTextColor(Color.WHITE);
        tabIndicator = view.findViewById(R.id.tabIndicator);
        tabIndicator.setBackgroundColor(Color.WHITE);
        tabIndicator.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        title.setText(titles.get(position));
        return view;
    }
}
