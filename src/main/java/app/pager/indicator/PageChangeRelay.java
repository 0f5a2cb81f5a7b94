/*
 * Adapts ViewPager page-change callbacks to a PageScrollTracker, forwarding only scroll events and
 * ignoring state changes and selections.
 */
package app.pager.indicator;

import androidx.viewpager.widget.ViewPager;

public final class PageChangeRelay implements ViewPager.OnPageChangeListener {
    public final PageScrollTracker tracker;

    public PageChangeRelay(PageScrollTracker pageScrollTracker) {
        this.tracker = pageScrollTracker;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pixel offset is dropped, because the tracker works only in page units.
        this.tracker.dispatchScroll(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
