/*
 * A callback pair, told when something is shown and when it is hidden.
 */
package tv.ip.my.util;

public interface StateListener {
    void onShow();
    void onHide();
}
