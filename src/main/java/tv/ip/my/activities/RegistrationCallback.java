/*
 * Receives the result of a registration API call for MyRegistrationActivity. On success, it
 * deletes the need_complete_profile_key setting. On error, it parses the error body as a JSON
 * array of server errors and hands it to the activity. Either way, it then queues a UI task:
 * RegistrationUiTask in mode 0 and RegistrationRunnable in any other mode, each built with 0 for
 * success and 1 for error.
 */
package tv.ip.my.activities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.ApiException;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.NotificationType;

public final class RegistrationCallback extends androidx.core.content.res.ApiCallback {

    public final int mode;

    public final MyRegistrationActivity owner;

    public RegistrationCallback(MyRegistrationActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onSuccess(JSONObject json, NotificationType type) {
        switch (this.mode) {
            case 0: {
                // The setting is deleted on the callback's thread before the UI work is queued.
                ChatDatabase.instance.deleteSetting("need_complete_profile_key");
                owner.runOnUiThread(new RegistrationUiTask(this, 0));

                break;
            }
            default: {
                ChatDatabase.instance.deleteSetting("need_complete_profile_key");
                owner.runOnUiThread(new RegistrationRunnable(this, 0));

                break;
            }
        }
    }

    @Override
    public final void onError(ApiException cause, String s, NotificationType type) {
        switch (this.mode) {
            case 0: {
                // With no exception or no body there is nothing to parse, and the UI task is still
                // queued.
                if (cause != null && cause.body != null) {
                    try {
                        // The body must be a JSON array; an object or plain text raises
                        // JSONException, which is only logged.
                        JSONArray jArray = new JSONArray((String) cause.body);
                        // Server errors are handed over on the callback's thread, not through
                        // runOnUiThread.
                        owner.handleServerErrors(jArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Queued whether parsing worked or not, so the pending request is always cleared
                // on error.
                owner.runOnUiThread(new RegistrationUiTask(this, 1));
                break;
            }

            default: {
                if (cause != null && cause.body != null) {
                    try {
                        JSONArray jArray = new JSONArray((String) cause.body);
                        owner.handleServerErrors(jArray);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                owner.runOnUiThread(new RegistrationRunnable(this, 1));
                break;
            }
        }
    }
}
