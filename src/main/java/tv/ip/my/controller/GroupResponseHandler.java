/*
 * Finishes a group-rooms or group-categories request chosen by mode: 0 for rooms with an object
 * body, any other value for categories with an array body. Success and error both clear the
 * matching pending-callback field on the shared ServerRoomCache and post a runnable to the main
 * looper that carries the outcome to the GroupListener.
 */
package tv.ip.my.controller;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.ValueRunnable;
import androidx.core.content.res.ApiCallback;
import androidx.emoji2.text.TwoValueRunnable;

import tv.ip.my.util.NotificationType;

public final class GroupResponseHandler extends ApiCallback
{
    public final ServerRoomCache groupState;
    public final GroupListener callback;

    public final int mode;

    public GroupResponseHandler(ServerRoomCache groupState, GroupListener callback, int mode)
    {
        this.mode = mode;
        this.groupState = groupState;
        this.callback = callback;
    }

    public final void handleBody(JSONObject response) throws JSONException
    {
        switch (this.mode)
        {
            case 0:
                // A missing or non-object body throws JSONException out of onSuccess, so the field
                // is not cleared and nothing is posted.
                final JSONObject groupsInfo = response.getJSONObject("body");
                Objects.toString(groupsInfo);

                this.groupState.pendingRoomsCallback = null;

                // The field is cleared on the calling thread before the post, so it is already
                // null when the runnable runs.
                new Handler(Looper.getMainLooper()).post(new TwoValueRunnable(9, this, groupsInfo, this.callback));
                break;

            default:
                final JSONArray categories = response.getJSONArray("body");
                Objects.toString(categories);

                this.groupState.pendingCategoriesCallback = null;

                new Handler(Looper.getMainLooper()).post(new TwoValueRunnable(10, this, categories, this.callback));

                break;
        }
    }

    @Override
    public final void onError(ApiException error, String url, NotificationType eventType)
    {
        switch (this.mode)
        {
            case 0:
                // On error the post comes before the field is cleared, the reverse of the success
                // order.
                new Handler(Looper.getMainLooper()).post(new ValueRunnable(this, 16, this.callback));
                this.groupState.pendingRoomsCallback = null;
                break;

            default:
                new Handler(Looper.getMainLooper()).post(new ValueRunnable(this, 17, this.callback));
                this.groupState.pendingCategoriesCallback = null;
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject response, NotificationType eventType) throws JSONException
    {
        this.handleBody(response);
    }
}
