/*
 * Static helpers for connectivity, package and device checks, sharing one Context that init
 * stores. isConnected, isConnectedCellular, isDebuggable and isPackageInstalled all use that
 * Context, so init must run before any of them. isARC reads only Build fields, and launchStore
 * uses the Context passed to it.
 */
package tv.ip.my.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

public class SysInfo {

    /**
     * Stays null until init is called.
     */
    private static Context context = null;

    public static void init(Context ctx) {
        context = ctx;
    }

    private static NetworkInfo getNetworkInfo() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Can return null when no network is active, and both callers check for that.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo activeNetwork = getNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isConnectedCellular() {
        NetworkInfo activeNetwork = getNetworkInfo();
        // True only when the active network is connected and reports TYPE_MOBILE; any other
        // network type, or no network, gives false.
        return activeNetwork != null && activeNetwork.isConnected() &&
                activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    @SuppressWarnings("unused")
    public static boolean isDebuggable() {
        return ( 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
    }

    public static boolean isARC() {
        // Requires both the brand and the manufacturer to equal chromium exactly.
        return Build.BRAND.equals("chromium") && Build.MANUFACTURER.equals("chromium");
    }

    public static boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether this lookup throws matters; the returned package info is discarded.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchStore(Context context, String package_name) {
        Uri marketUri = Uri.parse("market://details?id=" + package_name);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        context.startActivity(marketIntent);
    }
}
