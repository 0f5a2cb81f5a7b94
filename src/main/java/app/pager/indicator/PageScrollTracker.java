/*
 * Turns a continuous pager scroll position into a pair of adjacent pages and a blend fraction, and
 * reports pages the scroll has moved past. Subclasses supply the page count and receive
 * onScrolledBetween for the current pair and onPageDeactivated for pages left behind. lastPage and
 * lastNextPage carry the previous pair from one call to the next. They start at -1, so the first
 * reported pair deactivates nothing.
 */
package app.pager.indicator;

import java.util.Iterator;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public abstract class PageScrollTracker {
    public int lastNextPage = -1;
    public int lastPage = -1;

    public abstract int getPageCount();

    public abstract void onPageDeactivated(int page);

    public abstract void onScrolledBetween(int page, int nextPage, float fraction);

    public PageScrollTracker() {
    }

    /**
     * The position is the page index plus its fraction: page 2 and offset 0.25 give 2.25, so pages
     * 2 and 3 are reported with fraction 0.25.
     */
    public final void dispatchScroll(int page, float offset) {
        float position = page + offset;
        float lastIndex = getPageCount() - 1;
        // keep the position just below the last page so that a following page exists
        if (position == lastIndex) {
            position = lastIndex - 1.0E-4f;
        }
        // Example with 4 pages: page 3 with offset 0 gives 3.0, which is nudged to 2.9999. That
        // reports pages 2 and 3 with a fraction close to 1.
        int lowerPage = (int) position;
        int upperPage = lowerPage + 1;
        if (upperPage <= lastIndex && lowerPage != -1) {
            onScrolledBetween(lowerPage, upperPage, position % 1.0f);
            int previousLowerPage = this.lastPage;
            if (previousLowerPage != -1) {
                // Moving forward from pair (1,2) to pair (3,4) deactivates pages 1 and 2, because
                // until() excludes the new lower page.
                if (lowerPage > previousLowerPage) {
                    for (Iterator iterator = RangesKt.until(previousLowerPage, lowerPage).iterator();
                            iterator.hasNext();) {
                        onPageDeactivated(((IntIterator) iterator).nextInt());
                    }
                }
                int previousUpperPage = this.lastNextPage;
                // Moving backward lowers the upper page, so the previous upper page and the pages
                // above the new upper page are deactivated.
                if (upperPage < previousUpperPage) {
                    onPageDeactivated(previousUpperPage);
                    for (Iterator iterator = new IntRange(upperPage + 1, this.lastNextPage).iterator(); iterator.hasNext();) {
                        onPageDeactivated(((IntIterator) iterator).nextInt());
                    }
                }
            }
            // Stored only when a valid pair was reported. A position that yields no following page
            // leaves the previous pair in place.
            this.lastPage = lowerPage;
            this.lastNextPage = upperPage;
        }
    }
}
