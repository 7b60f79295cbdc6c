package tv.ip.permission;

import java.util.ArrayList;

/**
 * Hears the answer to a Permission.check(): granted when every asked permission is held, denied
 * with the list of the permissions that are still missing.
 */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
