package tv.ip.my.activities;

/**
 * A plain mutable holder with no logic. Its fields start at 0 and false.
 */
public final class PageState {
    public int position;
    public int count;
    public boolean complete;
}
