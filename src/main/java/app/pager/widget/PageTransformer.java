/*
 * Gives ViewPager's page transformer a type of this package and adds no methods, so any
 * implementation can be passed wherever ViewPager expects one.
 */
package app.pager.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Transforms a pager page by its position relative to the current page: 0 is centred, -1 is one
 * page to the left and 1 one page to the right. Usable as a ViewPager page transformer.
 */
public interface PageTransformer extends ViewPager.PageTransformer {

    @Override
    void transformPage(View page, float position);
}
