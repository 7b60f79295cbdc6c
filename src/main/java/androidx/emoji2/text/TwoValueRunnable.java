package androidx.emoji2.text;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.CropImageActivity;
import tv.ip.my.activities.CropResponseHandler;
import tv.ip.my.controller.GroupListener;
import tv.ip.my.controller.GroupResponseHandler;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.livedata.EventLiveData;

/**
 * Runnable posted to the main thread; the kind picks the action, poster is the poster and first, second
 * the values it passes on. 9: the rooms reply of a GroupResponseHandler; 10: its categories
 * reply; 11: an event of the EventBus; 6: the answer (first the response, second its text) to a file
 * upload of a j callback. Kinds without a case here (5) do nothing when run.
 */
public final class TwoValueRunnable implements Runnable {
    public final int kind;
    public final Object poster;
    public final Object first;
    public final Object second;

    public TwoValueRunnable(int kind, Object poster, Object first, Object second) {
        this.kind = kind;
        this.poster = poster;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 9: {
                // Rooms load before categories, which are fetched next.
                GroupResponseHandler handler = (GroupResponseHandler) this.poster;
                try {
                    handler.groupState.loadRooms((JSONObject) this.first, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.groupState.fetchCategories((GroupListener) this.second);
                return;
            }
            case 10: {
                // With the categories in, the room index is rebuilt and the listener gets the
                // grouped rooms, as when no category needs fetching.
                GroupResponseHandler handler = (GroupResponseHandler) this.poster;
                try {
                    handler.groupState.loadCategories((JSONArray) this.first, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.groupState.rebuildRoomIndex();
                ChatDatabase.instance.setBooleanSetting("ROOM_CACHE_IS_COMPLETE", Boolean.TRUE);
                ((GroupListener) this.second).onGroupsChanged(handler.groupState.filterRooms(true, null, null));
                return;
            }
            case 11:
                ((EventLiveData) this.poster).setValue(new Pair(this.first, this.second));
                return;
            case 6: {
                // The crop screen's upload (j kind 9): the uploaded image becomes the avatar of the
                // user or of the group; uploaded only (or for a group not yet created), its file id
                // goes back to the caller. A failed upload shows the upload-failed message.
                com.google.firebase.crashlytics.internal.common.j poster = (com.google.firebase.crashlytics.internal.common.j) this.poster;
                if (poster.a != 9) return;
                CropImageActivity activity = (CropImageActivity) poster.b;
                String fileId = null;
                if (((okhttp3.Response) this.first).isSuccessful()) {
                    try {
                        fileId = new JSONObject((String) this.second).getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                CropResponseHandler handler = new CropResponseHandler(activity, fileId);
                if (fileId == null) {
                    handler.onError(null, null, null);
                } else if (activity.onlyUpload || (activity.isGroup && activity.groupId == null)) {
                    handler.onSuccess(null, null);
                } else if (activity.isGroup) {
                    activity.controller.notificationClient.setGroupAvatarId(fileId, activity.groupId, handler);
                } else {
                    activity.controller.notificationClient.setAvatarId(fileId, handler);
                }
                return;
            }
            default:
                return;
        }
    }
}
