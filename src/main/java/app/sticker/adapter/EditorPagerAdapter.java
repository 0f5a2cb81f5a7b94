package app.sticker.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.sticker.StickerFragment;

/**
 * The pages of the sticker picker: one StickerFragment per category, the category name passed
 * as the "cataName" argument and shown as the tab title.
 */
public class EditorPagerAdapter extends FragmentPagerAdapter {
    public static final String[] CATEGORIES = {"Bubble", "Love", "Emoji", "Fashion", "Flower",
            "Masq", "Crown", "Rainbow", "Label", "Black & White"};

    private final Context context;
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public EditorPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putString("cataName", CATEGORIES[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The page's fragment while it exists, else null.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return CATEGORIES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CATEGORIES[position];
    }
}
