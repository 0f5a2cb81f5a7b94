/*
 * A ViewPager2 callback that takes a tracker but neither stores it nor overrides any callback.
 */
package app.pager.indicator;

public final class PagerStubItem extends androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback {
    public PagerStubItem(PageScrollTracker pageScrollTracker) {
    }
}
