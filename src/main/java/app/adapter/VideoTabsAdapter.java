package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lormeza.neon.photo.editor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pager adapter over parallel lists of titles and fragments.
 */
public class VideoTabsAdapter extends FragmentPagerAdapter {
    public Activity activity;
    public Map<Integer, String> fragmentTags = new HashMap();
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public ArrayList<String> titles = new ArrayList<>();

    public VideoTabsAdapter(FragmentManager fragmentManager, Activity activity) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int i) {
        return (Fragment) this.fragments.get(i);
    }

    @Override
    public int getCount() {
        // The page count comes from titles while getItem() indexes fragments. addFragment keeps both the
        // same length.
        return this.titles.size();
    }

    // -2 makes the pager treat every page as changed.
    @Override
    public int getItemPosition(Object obj) {
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return (CharSequence) this.titles.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // Keeps the tag the fragment manager gave each page, so a live page can be found later by
        // position.
        Object instantiateItem = super.instantiateItem(viewGroup, i);
        if (instantiateItem instanceof Fragment) {
            String tag = ((Fragment) instantiateItem).getTag();
            this.fragmentTags.put(Integer.valueOf(i), tag);
        }
        return instantiateItem;
    }

    /**
     * Order of calls sets tab order. Title and fragment are added together so indices stay paired.
     */
    public void addFragment(String str, Fragment fragment) {
        this.titles.add(str);
        this.fragments.add(fragment);
    }

    public View getTabView(int i) {
        // Inflated with a null parent, so the root layout params from the XML are not applied.
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.custom_tab_view, null);
        TextView textView = (TextView) inflate.findViewById(R.id.tvTabTitle);
        // -1 is opaque white as an ARGB int.
        textView.setTextColor(-1);
        View findViewById = inflate.findViewById(R.id.tabIndicator);
        findViewById.setBackgroundColor(-1);
        // Only tab 0 starts with its indicator shown.
        findViewById.setVisibility(i == 0 ? 0 : 4);
        textView.setText(this.titles.get(i));
        return inflate;
    }
}
