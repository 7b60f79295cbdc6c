/*
 * Reports when a ConnectionProgress dialog changes request state.
 */
package tv.ip.my.util;

import tv.ip.my.controller.ConnectionProgress;

public interface StateCallback {
    void onRequestStateChanged(ConnectionProgress dialog, boolean isRequest);
}
