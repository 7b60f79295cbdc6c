/*
 * Wraps one int selector and one target object so a single class can serve as many different
 * callbacks. Constructors set a and b, and each callback method switches on a, then casts b to the
 * type that branch expects, without checking a first. When b holds a copied Bundle, r looks up
 * keys, falling back from the short "gcm.n." prefix to the long one, and m, n, o and q parse its
 * result into booleans, ints, JSON arrays and localized strings. Other instances wrap a Picasso
 * LruCache, an OkHttp ConnectionPool, a DataEncoder (used by h and i) or an activity or fragment
 * for permission, refresh, task and network callbacks.
 */
package com.google.firebase.crashlytics.internal.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import androidx.appcompat.app.ValueRunnable;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

import tv.ip.my.activities.CallActivity;
import tv.ip.my.activities.MediaLibraryDeleteListener;
import tv.ip.my.activities.MultiChoiceClickListener;
import tv.ip.my.activities.MyImageViewActivity;
import tv.ip.my.activities.MyIncomingCallActivity;
import tv.ip.my.activities.MyMainView;
import tv.ip.my.activities.MyMediaLibraryListActivity;
import tv.ip.my.activities.MyPlaylistActivity;
import tv.ip.my.activities.MyPrivateMessageActivity;
import tv.ip.my.activities.MyProfileActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.activities.ProfileActivity;
import tv.ip.my.cloudStream.Callback;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.ChannelListFragment;
import tv.ip.my.chat.fragments.ConversationListFragment;
import tv.ip.my.chat.fragments.FriendsListFragment;
import tv.ip.my.chat.fragments.RoomListFragment;
import tv.ip.my.screenRecorder.CameraOverlay;
import tv.ip.my.screenRecorder.DragEndListener;
import tv.ip.my.util.NotificationType;
import tv.ip.permission.PermissionListener;

/**
 * Shared callback implementation; {@link #a} selects which behaviour an instance performs
 * and {@link #b} holds the object that behaviour acts on.
 */
public final class j implements com.google.android.gms.tasks.SuccessContinuation, PermissionListener, okhttp3.Callback,
        Callback, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener, DragEndListener {

    /**
     * Selects the branch each callback runs: constructors set 2 for a Bundle, 4 for an LruCache, 5
     * for a ConnectionPool, and callers pass values such as 8 to 25 for UI targets.
     */
    public int a;
    /**
     * Its runtime type must match the cast the called method makes, or a ClassCastException is
     * thrown.
     */
    public Object b;

    public j() {
        this.a = 6;
        throw null;
    }

    public j(int maxSize) {
        this.a = 4;
        this.b = new com.squareup.picasso.LruCache(maxSize);
    }

    /**
     * Copying means later changes to the caller's Bundle are not seen by r, m, n, o, q or u.
     */
    public j(Bundle bundle) {
        this.a = 2;
        this.b = new Bundle(bundle);
    }

    public j(okhttp3.ConnectionPool pool) {
        this.a = 5;
        this.b = pool;
    }

    /**
     * The type value chosen here decides which case runs in onSuccess, onRefresh,
     * onPermissionDenied, onPermissionGranted, onError and t.
     */
    public j(int type, Object target) {
        this.a = type;
        this.b = target;
    }

    /**
     * Only the exact string "1" counts, under either "gcm.n.e" or "gcm.notification.e"; "true"
     * gives false here, unlike m.
     */
    public static boolean s(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    /**
     * Strips the six-character "gcm.n." prefix for log messages, so "gcm.n.title" becomes "title";
     * "gcm.notification.title" and other keys come back unchanged.
     */
    public static String v(String str) {
        return str.startsWith("gcm.n.") ? str.substring(6) : str;
    }

    /** Removes every cached entry whose key is the given prefix followed by a newline. */
    public final void a(String prefix) {
        // For prefix "a", "a\nx" is removed, but "a" alone and "ab\nx" are kept.
        ((com.squareup.picasso.LruCache) this.b).clearKeyUri(prefix);
    }

    @Override
    public final void onDragEnd() {
        // b must be a CameraOverlay here, whatever a holds.
        CameraOverlay cameraOverlay = (CameraOverlay) this.b;
        // Keep the overlay's orientation while taking over the current window size.
        if (cameraOverlay.overlayWidth > cameraOverlay.overlayHeight) {
            // For a landscape overlay of 300 by 200 and window params of 150 by 250, the overlay
            // becomes 250 wide and 150 high.
            cameraOverlay.overlayWidth = Math.max(cameraOverlay.layoutParams.width, cameraOverlay.layoutParams.height);
            cameraOverlay.overlayHeight = Math.min(cameraOverlay.layoutParams.width, cameraOverlay.layoutParams.height);
        } else {
            cameraOverlay.overlayWidth = Math.min(cameraOverlay.layoutParams.width, cameraOverlay.layoutParams.height);
            cameraOverlay.overlayHeight = Math.max(cameraOverlay.layoutParams.width, cameraOverlay.layoutParams.height);
        }
        // Runs after both fields are set so the layout uses the new pair of sizes.
        cameraOverlay.updateLayout();
    }

    @Override
    public final void onSuccess(Object obj) {
        // Values other than 12 to 16 are ignored; 13 to 16 all go to t, which switches on a again.
        switch (this.a) {
            case 12:
                // b is a MyMediaLibraryListActivity: its items are replaced by the task result,
                // then the adapter is told and the refresh spinner stops.
                List list = (List) obj;
                ((MyMediaLibraryListActivity) this.b).items.clear();
                ((MyMediaLibraryListActivity) this.b).items.addAll(list);
                ((MyMediaLibraryListActivity) this.b).mAdapter.notifyDataSetChanged();
                ((MyMediaLibraryListActivity) this.b).swipeRefresh.setRefreshing(false);
                break;
            case 13:
                t();
                break;
            case 14:
                t();
                break;
            case 15:
                t();
                break;
            case 16:
                t();
                break;
            default:
                break;
        }
    }

    /**
     * b must hold a Type.
     */
    public final Type d() {
        return (Type) this.b;
    }

    /**
     * Network failures are dropped: nothing is posted and no spinner or state is reset.
     */
    @Override
    public final void onFailure(Call call, IOException exception) {
    }

    @Override
    public final void onRefresh() {
        // Any value other than 24 or 25 treats b as a RoomListFragment.
        switch (this.a) {
            case 24:
                ((ChannelListFragment) this.b).scrollOffset = 0;
                ChatController chatController = ((ChannelListFragment) this.b).controller;
                // The manager state is reset before openChannel so the reload starts again from
                // offset 0.
                chatController.channelListManager.resetState(chatController.lastChannel);
                ChatController currentController = ((ChannelListFragment) this.b).controller;
                // The spinner is stopped here only when openChannel returns false.
                if (!currentController.openChannel(((ChannelListFragment) this.b).searchQuery, currentController.lastChannel)) {
                    ((ChannelListFragment) this.b).swipeRefresh.setRefreshing(false);
                    break;
                }
                break;
            case 25:
                ((FriendsListFragment) this.b).scheduleFilterRetry();
                ChatController.instance.settings.getClass();
                break;
            default:
                // While a search is active a pull-to-refresh just cancels the spinner instead of
                // reloading.
                if (((RoomListFragment) this.b).searching) {
                    ((RoomListFragment) this.b).swipeRefresh.setRefreshing(false);
                    break;
                } else {
                    ((RoomListFragment) this.b).loadRoomsIfStale();
                    break;
                }
        }
    }

    /**
     * Any IOException thrown by the encoder is swallowed, so whatever was written before it,
     * possibly nothing, is returned.
     */
    public final String h(Object obj) {
        StringWriter stringWriter = new StringWriter();
        try {
            i(obj, stringWriter);
        } catch (IOException ignored) {
        }
        return stringWriter.toString();
    }

    /**
     * b must be a Firebase DataEncoder.
     */
    public final void i(Object obj, Writer writer) throws IOException {
        ((com.google.firebase.encoders.DataEncoder) this.b).encode(obj, writer);
    }

    @Override
    public final com.google.android.gms.tasks.Task then(Object obj) {
        // Ignores its input and returns a Task already completed with TRUE.
        return com.google.android.gms.tasks.Tasks.forResult(Boolean.TRUE);
    }

    /** Closes and removes every pooled connection that has no active calls. */
    public final void k() {
        ((okhttp3.ConnectionPool) this.b).evictAll();
    }

    @Override
    public final void onResponse(Call call, Response response) {
        String body;
        try {
            // The body can be read once; if reading fails, "{}" is used so the runnable still gets
            // a parseable empty JSON object.
            body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            body = "{}";
        }
        // Only requests tagged NOTIFICATION_UPLOAD_FILE are forwarded; other responses are read
        // and discarded.
        if (call.request().tag(Object.class) == NotificationType.NOTIFICATION_UPLOAD_FILE) {
            // Posting to the application's main looper moves the follow-up work off the OkHttp
            // callback thread.
            new Handler(ChatController.instance.application.getMainLooper()).post(new androidx.emoji2.text.TwoValueRunnable(6, this, response, body));
        }
    }

    /**
     * True for "1" or any case of "true"; null, "0" and "yes" all give false.
     */
    public final boolean m(String key) {
        String value = r(key);
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    /**
     * Returns null for a missing or empty value and for text parseInt rejects, such as "12a" or "
     * 5".
     */
    public final Integer n(String key) {
        String value = r(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Integer.valueOf(Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
            Log.w("NotificationParams", "Couldn't parse value of " + v(key) + "(" + value + ") into an int");
            return null;
        }
    }

    /**
     * Returns null for a missing or empty value and logs when the text is not a JSON array.
     */
    public final JSONArray o(String key) {
        String value = r(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new JSONArray(value);
        } catch (JSONException ignored) {
            Log.w("NotificationParams", "Malformed JSON for key " + v(key) + ": " + value + ", falling back to default");
            return null;
        }
    }

    @Override
    public final void onPermissionDenied(ArrayList arrayList) {
        // Types 21 and values not listed do nothing.
        switch (this.a) {
            case 8:
                // Types 18 to 20 turn location sharing off and uncheck the switch so the screen
                // matches the refused permission.
                CallActivity.releasePlayerAndExit((CallActivity) this.b);
                break;
            case 11:
                ((MyIncomingCallActivity) this.b).actionTaken = false;
                ((MyIncomingCallActivity) this.b).hangUp(false, false);
                ((MyIncomingCallActivity) this.b).controller.rejectCall(((MyIncomingCallActivity) this.b).invite.callerId);
                break;
            case 18:
                ((MyProfileActivity) this.b).controller.settings.userInfo.setSharingLocation(false, true);
                ((MyProfileActivity) this.b).locationSwitch.setChecked(false);
                break;
            case 19:
                ((MyRegistrationActivity) this.b).controller.settings.userInfo.setSharingLocation(false, true);
                ((MyRegistrationActivity) this.b).locationSwitch.setChecked(false);
                break;
            case 20:
                ((ProfileActivity) this.b).controller.settings.userInfo.setSharingLocation(false, true);
                ((ProfileActivity) this.b).locationSwitch.setChecked(false);
                break;
            case 21:
                break;
            case 23:
                Objects.toString(arrayList);
                new Handler(Looper.getMainLooper()).post(new ValueRunnable(this, 18, arrayList));
                break;
        }
    }

    @Override
    public final void onPermissionGranted() {
        // Any value not listed, apart from 21, which does nothing, treats b as a
        // ConversationListFragment and starts a call with audioCall cleared.
        switch (this.a) {
            case 8:
                ((CallActivity) this.b).controller.restoreCallMode();
                // A null or empty actionList is skipped, as are null entries inside it.
                if (((CallActivity) this.b).actionList != null && !((CallActivity) this.b).actionList.isEmpty()) {
                    for (Object obj : ((CallActivity) this.b).actionList) {
                        if (obj != null) {
                            ((MyMainView) obj).addCameraFragment();
                        }
                    }
                }
                ((CallActivity) this.b).retryConnection();
                break;
            case 10:
                MyImageViewActivity myImageViewActivity = (MyImageViewActivity) this.b;
                myImageViewActivity.downloadFile(myImageViewActivity.imageUrl, myImageViewActivity.fileName);
                break;
            case 11:
                MyIncomingCallActivity.dismissCall((MyIncomingCallActivity) this.b, true);
                break;
            case 17: {
                ((MyPrivateMessageActivity) this.b).controller.audioCall = true;
                ChatController chatController = ((MyPrivateMessageActivity) this.b).controller;
                String targetUser = ((MyPrivateMessageActivity) this.b).targetUser;
                // startCall takes a list, so the single target user is wrapped in a one-element
                // list.
                ArrayList participants = new ArrayList();
                participants.add(targetUser);
                chatController.startCall((MyPrivateMessageActivity) this.b, participants);
                break;
            }
            case 18:
                MyProfileActivity.toggleLocation((MyProfileActivity) this.b);
                break;
            case 19:
                MyRegistrationActivity.toggleLocation((MyRegistrationActivity) this.b);
                break;
            case 20:
                ProfileActivity.toggleLocation((ProfileActivity) this.b);
                break;
            case 21:
                break;
            case 23:
                new Handler(Looper.getMainLooper()).post(new androidx.activity.PostedRunnable(20, this));
                break;
            default: {
                ChatController chatController = ChatController.instance;
                chatController.audioCall = false;
                androidx.fragment.app.FragmentActivity activity = ((ConversationListFragment) this.b).getActivity();
                String query = ((ConversationListFragment) this.b).currentQuery;
                ArrayList participants = new ArrayList();
                participants.add(query);
                chatController.startCall(activity, participants);
                break;
            }
        }
    }

    @Override
    public final void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
        // Type 12 stops the refresh spinner; type 13 shows the delete error dialog only when the
        // message equals "player error", ignoring case; all other cases are ignored.
        int type = this.a;
        if (type != 12) {
            if (type != 13) {
                return;
            }
            if (((String) error.message).equalsIgnoreCase("player error")) {
                MyMediaLibraryListActivity.showDeleteErrorDialog(((MediaLibraryDeleteListener) this.b).activity, ((MediaLibraryDeleteListener) this.b).item);
                return;
            }
            return;
        }
        ((MyMediaLibraryListActivity) this.b).swipeRefresh.setRefreshing(false);
    }

    /**
     * Resolves text in order: a literal value under key, else the string resource named by key +
     * "_loc_key", formatted with args from key + "_loc_args". For "gcm.n.body" absent, with
     * "gcm.n.body_loc_key" = "welcome" and "gcm.n.body_loc_args" = ["5"], it returns
     * getString(R.string.welcome, "5"). Returns null whenever a step fails.
     */
    public final String q(Resources resources, String packageName, String key) {
        String value = r(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        String resourceName = r(key.concat("_loc_key"));
        if (TextUtils.isEmpty(resourceName)) {
            return null;
        }
        // getIdentifier returns 0 when the package has no string resource of that name.
        int identifier = resources.getIdentifier(resourceName, "string", packageName);
        if (identifier == 0) {
            Log.w("NotificationParams", v(key.concat("_loc_key")) + " resource not found: " + key + " Default value will be used.");
            return null;
        }
        JSONArray formatArgs = o(key.concat("_loc_args"));
        String[] args;
        if (formatArgs == null) {
            args = null;
        } else {
            int length = formatArgs.length();
            args = new String[length];
            for (int i = 0; i < length; i++) {
                // optString turns non-string elements into text, so a JSON 3 becomes "3".
                args[i] = formatArgs.optString(i);
            }
        }
        // Without args the resource is returned as stored, with no format substitution.
        if (args == null) {
            return resources.getString(identifier);
        }
        try {
            return resources.getString(identifier, args);
        } catch (MissingFormatArgumentException e) {
            Log.w("NotificationParams", "Missing format argument for " + v(key) + ": " + Arrays.toString(args) + " Default value will be used.", e);
            return null;
        }
    }

    /** Reads a value, falling back to the long "gcm.notification." form of a "gcm.n." key. */
    public final String r(String key) {
        String longKey;
        // The long form is tried only when the key itself is absent and starts with "gcm.n.".
        if (!((Bundle) this.b).containsKey(key) && key.startsWith("gcm.n.")) {
            if (!key.startsWith("gcm.n.")) {
                longKey = key;
            } else {
                longKey = key.replace("gcm.n.", "gcm.notification.");
            }
            // If the bundle holds only "gcm.notification.title", r("gcm.n.title") returns that
            // value; if neither form is present the original key is read and null results.
            if (((Bundle) this.b).containsKey(longKey)) {
                key = longKey;
            }
        }
        // getString also returns null when the stored value is not a String.
        return ((Bundle) this.b).getString(key);
    }

    public final void t() {
        // Type 13 removes the item and refreshes the list, 14 asks cloudStream to delete the item
        // by id with a callback built on this, 15 does nothing, and other values, including 16,
        // reset the playlist view.
        switch (this.a) {
            case 13:
                ((MediaLibraryDeleteListener) this.b).activity.items.remove(((MediaLibraryDeleteListener) this.b).item);
                ((MediaLibraryDeleteListener) this.b).activity.mAdapter.notifyDataSetChanged();
                return;
            case 14:
                ((MediaLibraryDeleteListener) this.b).activity.cloudStream.delete(((MediaLibraryDeleteListener) this.b).item.id, new com.google.firebase.messaging.AppCallback(11, this));
                return;
            case 15:
                break;
            default:
                ((MyPlaylistActivity) ((MultiChoiceClickListener) this.b).activity).listView.setMediaList(((MyPlaylistActivity) ((MultiChoiceClickListener) this.b).activity).mediaList);
                ((MyPlaylistActivity) ((MultiChoiceClickListener) this.b).activity).playlistAdapter.notifyDataSetChanged();
                return;
        }
    }

    /** Returns a copy of the extras holding only the "google.c.a." entries and "from". */
    public final Bundle u() {
        // Removing from a copy while iterating the original's keySet avoids changing the set being
        // iterated.
        Bundle bundle = new Bundle((Bundle) this.b);
        for (String key : ((Bundle) this.b).keySet()) {
            // For example, "google.c.a.e" and "from" stay, while "gcm.n.title" is dropped.
            if (!key.startsWith("google.c.a.") && !key.equals("from")) {
                bundle.remove(key);
            }
        }
        return bundle;
    }

    public j(Context context) {
        // Uses the same type as j(int maxSize), so a(String) works on either.
        this.a = 4;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The multiplication is done in long, since
        // 2048 MB times 1048576 overflows int. With a memory class of 256, b gets 268435456 / 7 =
        // 38347922.
        int memoryClass = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0
                ? activityManager.getLargeMemoryClass()
                : activityManager.getMemoryClass();
        // About one seventh of the app's heap, in bytes.
        this.b = new com.squareup.picasso.LruCache((int) (memoryClass * 1048576L / 7L));
    }

    public j(int keepAliveDuration, TimeUnit timeUnit) {
        this.a = 5;
        // Keeps at most 5 idle connections, each for the given keep-alive duration.
        this.b = new okhttp3.ConnectionPool(5, keepAliveDuration, timeUnit);
    }

    /**
     * The second argument is ignored; only type 5 builds a pool of 5 idle connections kept for 5
     * minutes, and every other type leaves b null.
     */
    public j(int type, int unused) {
        this.a = type;
        if (type != 5) {
            this.b = null;
            return;
        }
        this.b = new okhttp3.ConnectionPool(5, 5, TimeUnit.MINUTES);
    }
}
