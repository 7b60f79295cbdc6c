/*
 * Handles API responses for the metaverse screen, with action choosing the request: 0 for starting
 * a session and any other value for the busy-channel query. A successful start pops the back
 * stack. A successful query gathers the channel names into a set and posts it to the main looper.
 * A failed start schedules a refresh and then posts the start-failed dialog, while other failures
 * post a separate action runnable.
 */
package tv.ip.my.metaverse;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.ActionRunnable;
import tv.ip.my.controller.ApiException;
import tv.ip.my.util.NotificationType;

public final class MetaverseCallback extends androidx.core.content.res.ApiCallback {

    public final int action;
    public final MetaverseFragment fragment;

    public MetaverseCallback(MetaverseFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response, NotificationType type) throws JSONException {
        switch (action) {
            case 0: {
                // Skips popping when the fragment is detached and getActivity() gives null.
                if (fragment.getActivity() == null) {
                    return;
                }

                fragment.getActivity().getSupportFragmentManager().popBackStack();
            }
            break;
            default: {
                // Only a JSON array body is handled, and any other body type is ignored. Duplicate
                // channel names collapse into one entry of the set.
                if (response.get("body").getClass() == JSONArray.class) {
                    JSONArray channels = response.getJSONArray("body");
                    String channelsString = channels.toString();
                    final Set<String> busyChannels = new HashSet<>();

                    for (int i = 0; i < channels.length(); i++) {
                        String channelName = channels.getString(i);
                        busyChannels.add(channelName);
                    }

                    // Post inside handler.
                    new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, 18, busyChannels));
                }
            }
            break;
        }
    }

    @Override
    public void onError(ApiException errorCode, String errorDescription, NotificationType type) {
        switch (action) {
            case 0: {
                // The refresh is posted before the dialog runnable. Action 1 makes
                // MetaverseRefreshRunnable show the start-failed alert.
                fragment.scheduleRefresh();

                // Post inside handler.
                new Handler(Looper.getMainLooper()).post(new MetaverseRefreshRunnable(fragment, 1));
            }
            break;
            default: {
                // Post inside handler.
                new Handler(Looper.getMainLooper()).post(new tv.ip.my.chat.fragments.ActionRunnable(4, this));
            }
            break;
        }
    }

}
