package androidx.activity;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.PushTokenCallback;
import tv.ip.my.chat.fragments.AvSetupFragment;
import tv.ip.my.chat.fragments.RoomListFragment;
import tv.ip.my.controller.ChatController;

/**
 * Runnable posted to the main thread; the kind picks the action on the target. Kind 24
 * (posted by every BaseActivity once created) has no case: its call shows no action.
 */
public final class PostedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public PostedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 17:
                // The web view was dismissed: the screen closes.
                ((Activity) this.target).finish();
                return;
            case 18: {
                // Play services are there: the device's push token goes to the server, as push
                // token and as SNS token, where it differs from the stored one. PushTokenCallback
                // stores it once the server has taken it.
                BaseActivity activity = (BaseActivity) this.target;
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(activity, token -> {
                    ChatController controller = activity.controller;
                    if (token == null || controller.isGuestSession()) {
                        return;
                    }
                    if (!token.equalsIgnoreCase(controller.settings.pushToken)) {
                        controller.dataStore.setPushToken(token, new PushTokenCallback(activity, token, 0));
                    }
                    if (!token.equalsIgnoreCase(controller.settings.snsPushToken)) {
                        controller.dataStore.requestSnsToken(token, new PushTokenCallback(activity, token, 1));
                    }
                });
                return;
            }
            case 20: {
                // The microphone permission of the audio/video setup was granted: the microphone
                // is switched on.
                AvSetupFragment fragment = (AvSetupFragment) ((com.google.firebase.crashlytics.internal.common.j) this.target).b;
                if (fragment.getContext() == null) {
                    return;
                }
                ChatController.instance.unmuteAudio();
                fragment.micToggleButton.setContentDescription(fragment.getString(R.string.turn_off_microphone));
                fragment.micToggleButton.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_mic_on_36dp));
                return;
            }
            case 23: {
                // The list shows the rooms of the cache, by the filter and search text in use, as
                // onComplete builds them; loadRoomsIfStale decides on fetching.
                RoomListFragment fragment = (RoomListFragment) this.target;
                if (fragment.roomAdapter == null) return;
                fragment.rooms = ChatController.instance.conferenceManager.filterRooms(1 == fragment.roomType, fragment.filterOptions, fragment.searchText);
                fragment.roomAdapter.notifyDataSetChanged();
                fragment.emptyListView.setVisibility(fragment.rooms.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
                fragment.swipeRefresh.setRefreshing(false);
                fragment.updateMenuVisibility();
                return;
            }
            default:
                return;
        }
    }
}
