/*
 * Shows invite messages to the user as a toast or an alert dialog, checks whether a URI is an
 * invite deeplink, and formats dates for those messages. If show gets no context, and the
 * activities registry has none to offer, the message, mode and invite are stored in static pending
 * fields instead. They are also stored if the toast itself throws. All state here is static and
 * shared by every caller.
 */
package tv.ip.my.invite;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.ip.box.R;
import tv.ip.my.activities.DismissClickListener2;

abstract public class InviteNotifier {

    /**
     * Insertion-ordered, so the last entry is the most recently added context, which show falls
     * back to.
     */
    public static final Map<Object, Context> activities = Collections.synchronizedMap(new LinkedHashMap<Object, Context>());
    /**
     * Together with pendingMode and pendingInvite, holds the last request that show could not
     * display. Zero means no message is pending.
     */
    public static int pendingMessage = 0;
    public static int pendingMode = Toast.LENGTH_LONG;
    public static Invite pendingInvite = null;
    public static Invite lastInvite = null;

    /**
     * Returns "" for zero or negative times. Otherwise it returns a short locale date, a space,
     * then the time as HH:mm:ss or hh:mm:ss with an AM/PM marker, following the device's 24-hour
     * setting. datetime is in epoch milliseconds.
     */
    public static String formatDateTime(Context context, long datetime) {
        if (datetime <= 0) {
            return "";
        }

        String dateTime = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(datetime);
        String format = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm:ss" : "hh:mm:ss a";

        dateTime = dateTime.concat(" ").concat(android.text.format.DateFormat.format(format, datetime).toString());

        return dateTime;
    }

    /**
     * True only when all of these hold: the host equals a fixed host name, ignoring case; there
     * are one or two path segments; one segment is exactly "deeplink"; and both api and token
     * query parameters are present, even with empty values. For example, /deeplink?api=a&token=t
     * passes, while /a/b/deeplink fails on three segments.
     */
    public static boolean isDeeplink(Uri uri) {
        if (uri == null) {
            return false;
        }

        String host = uri.getHost();
        if (host == null) {
            return false;
        }

        if (!"links.example".equalsIgnoreCase(host)) {
            return false;
        }

        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null) {
            return false;
        }

        if ((1 > pathSegments.size()) || (2 < pathSegments.size())) {
            return false;
        }

        if (!pathSegments.contains("deeplink")) {
            return false;
        }

        if (null == uri.getQueryParameter("api")) {
            return false;
        }

        if (null == uri.getQueryParameter("token")) {
            return false;
        }

        return true;
    }

    public static void show(Context context, int message, int mode, Invite invite) {
        if (context == null) {
            // With no context given, falls back to the most recently inserted context in
            // activities. The entries are copied into a list first so that the last one can be
            // taken by index.
            if (!activities.isEmpty()) {
                ArrayList<Map.Entry<Object, Context>> activitiesList = new ArrayList<>(activities.entrySet());

                Map.Entry<Object, Context> activityEntry = activitiesList.get(activitiesList.size() - 1);
                if (activityEntry != null) {
                    context = activityEntry.getValue();
                }
            }
        }

        if (context != null) {
            try {
                // Only Toast.LENGTH_LONG gives a toast. Any other mode, including LENGTH_SHORT,
                // builds a dialog.
                if (mode == Toast.LENGTH_LONG) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                else {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.Invite);
                        builder.setPositiveButton(R.string.close, new DismissClickListener2(11));

                        String msg = context.getString(message);
                        // For the too-early or too-late message with a positive time, the text
                        // becomes the with-date variant followed by the formatted start or end
                        // time.
                        if ((message == R.string.invite_too_early_message) && (invite != null) && (invite.startAt > 0)) {
                            msg = String.format("%s %s", context.getString(R.string.invite_too_early_message_with_date), formatDateTime(context, invite.startAt));
                        }
                        else if ((message == R.string.invite_too_late_message) && (invite != null) && (invite.endAt > 0)) {
                            msg = String.format("%s %s", context.getString(R.string.invite_too_late_message_with_date), formatDateTime(context, invite.endAt));
                        }
                        builder.setMessage(msg);

                        builder.create().show();
                    }
                    catch (Exception ex) {
                        // Fall back to a toast when the dialog cannot be shown.
                        show(context, message, Toast.LENGTH_LONG, invite);
                    }
                }

                // Any successful display clears pendingMessage, even when a different message was
                // shown. pendingMode and pendingInvite are left unchanged.
                pendingMessage = 0;

                return;
            }
            catch (Exception ignored) { }
        }

        // Reached when no context was found or displaying threw.
        pendingMode = mode;
        pendingMessage = message;
        pendingInvite = invite;
    }

}
