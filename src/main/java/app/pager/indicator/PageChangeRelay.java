package app.pager.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Only scroll progress is forwarded, so the tracker's state changes solely from onPageScrolled.
 */
public final class PageChangeRelay implements ViewPager.OnPageChangeListener {
    public final PageScrollTracker tracker;

    public PageChangeRelay(PageScrollTracker pageScrollTracker) {
        this.tracker = pageScrollTracker;
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
        // The pixel offset is dropped; the tracker needs only page plus fraction.
        this.tracker.dispatchScroll(i, f);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int i) {
    }
}
