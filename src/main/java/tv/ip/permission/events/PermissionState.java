/*
 * Holds a granted flag and a raw, untyped list of permissions in two final fields that only the
 * constructor sets.
 */
package tv.ip.permission.events;

import java.util.ArrayList;

public final class PermissionState {
    public final boolean granted;
    public final ArrayList permissions;

    public PermissionState(boolean granted, ArrayList permissions) {
        this.granted = granted;
        this.permissions = permissions;
    }
}
