/*
 * Lets a caller read a state code, test whether the target is active, and close it.
 */
package tv.ip.my.activities;

public interface MyActivityCallbacks {
    int getState();

    boolean isActive();

    void onClose();
}
