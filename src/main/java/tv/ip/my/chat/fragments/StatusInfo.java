/*
 * Plain holder of a label, a selection flag and an index.
 */
package tv.ip.my.chat.fragments;

public final class StatusInfo {

    public String label;

    public boolean selected;

    public int index;

}
