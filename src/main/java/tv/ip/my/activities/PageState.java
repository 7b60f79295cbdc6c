/*
 * Mutable holder for a page number, a total and a loaded flag.
 */
package tv.ip.my.activities;

public final class PageState {
    public int page;
    public int total;
    public boolean loaded;
}
