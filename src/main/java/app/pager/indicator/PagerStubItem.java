package app.pager.indicator;

public final class PagerStubItem extends b.z.b.e_2.b_2 {
    /**
     * The tracker argument is ignored and no reference to it is kept.
     */
    public PagerStubItem(PageScrollTracker pageScrollTracker) {
    }
}
