package app.pager.indicator;

import java.util.Iterator;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Turns a continuous pager position into a pair of adjacent pages. lastPage and lastNextPage stay
 * -1 until the first scroll that is reported.
 */
public abstract class PageScrollTracker {
    public int lastNextPage = -1;
    public int lastPage = -1;

    public abstract int getPageCount();

    public abstract void onPageDeactivated(int i);

    public abstract void onScrolledBetween(int i, int i2, float f);

    public PageScrollTracker() {
    }

    /**
     * The position is the page index plus its fraction: i=2 and f=0.25 give 2.25, so pages 2 and 3
     * are reported with fraction 0.25.
     */
    public final void dispatchScroll(int i, float f) {
        float f2 = ((float) i) + f;
        f = (float) (getPageCount() - 1);
        // keep the position just below the last page so that a following page exists
        if (f2 == f) {
            f2 = f - 1.0E-4f;
        }
        // With 5 pages, position 4.0 becomes 3.9999, reporting pages 3 and 4 at almost 1.
        int i2 = (int) f2;
        int i3 = i2 + 1;
        float f3 = (float) i3;
        // Nothing is reported when the upper page would pass the last index, which includes a
        // pager with one page or with none.
        if (f3 <= f && i2 != -1) {
            onScrolledBetween(i2, i3, f2 % 1.0f);
            int i4 = this.lastPage;
            // No deactivations are sent on the first reported scroll.
            if (i4 != -1) {
                // Moving forward passes the pages between the old and new lower page to
                // onPageDeactivated.
                if (i2 > i4) {
                    for (Iterator iterator = RangesKt.until(i4, i2).iterator();
                            iterator.hasNext();) {
                        onPageDeactivated(((IntIterator) iterator).nextInt());
                    }
                }
                i = this.lastNextPage;
                // Moving back deactivates the old upper page first, then the pages between it and
                // the new upper page.
                if (i3 < i) {
                    onPageDeactivated(i);
                    for (Iterator iterator = new IntRange(i3 + 1, this.lastNextPage).iterator(); iterator.hasNext();) {
                        onPageDeactivated(((IntIterator) iterator).nextInt());
                    }
                }
            }
            // Stored only after a reported scroll, so out-of-range positions keep the previous
            // pair.
            this.lastPage = i2;
            this.lastNextPage = i3;
        }
    }
}
