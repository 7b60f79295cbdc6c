/*
 * Shows the channel audience as a list and turns taps on its rows into seek calls on the hosting
 * MyActivityController. updateList rebuilds the shared entries list in a fixed order: an optional
 * "view all cameras" row at index 0, then users (possibly with the current queue item first), then
 * requests not already listed, then admins. The first row of each group gets isAdmin and a section
 * description. onItemClicked reads rows through the adapter and may toggle isFavorite on
 * entries.get(0). Player events reach the main thread through UiTaskRunnable; the fragment
 * subscribes to ytPlayer in onCreate and unsubscribes in onDestroy.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import tv.ip.box.R;
import tv.ip.my.activities.UserListListener;
import tv.ip.my.activities.MultiViewAdapter;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.activities.UiTaskRunnable;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.Contact;
import tv.ip.my.util.MediaSource;
import tv.ip.my.ytPlayer.PlaybackManager;
import tv.ip.my.ytPlayer.PlayerListener;

public class AudienceListFragment extends androidx.fragment.app.Fragment implements UserListListener, PlayerListener {
    public ListView listView;
    public MyActivityController player;

    /**
     * Set in onAttach and cleared in onDetach; updateList returns at once while it is false, so
     * lists that arrive before attach or after detach are dropped rather than queued.
     */
    public boolean attached = false;
    public boolean loading = false;
    public boolean pendingUpdate = false;


    /**
     * Rows built by updateList and cleared in onCreateView; onItemClicked treats index 0 as the
     * all-cameras row whenever its id matches.
     */
    public final ArrayList<Contact> entries = new ArrayList<>();
    public final MultiViewAdapter adapter = new MultiViewAdapter(this);
    /**
     * Thumb tints picked by updateThumbTint: accent for normal values, red above 80.
     */
    public ColorStateList accentTint;
    public ColorStateList redTint;


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ((MyActivityController) context).setCallback(this);
        attached = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = (MyActivityController) getActivity();
        accentTint = android.content.res.ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), R.color.accentColor));
        redTint = android.content.res.ColorStateList.valueOf(0xFFFF0000);
        // Added here and removed in onDestroy. Keep the two together or the player keeps notifying this
        // fragment after onDestroy.
        ChatController.instance.ytPlayer.listeners.add(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audience_list, container, false);
        // A recreated view starts with no rows until the next updateList call refills them.
        entries.clear();
        listView = view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new androidx.appcompat.widget.ListItemClickListener(8, this));
        return view;
    }

    /**
     * Does nothing while emojiCompat has items or ytPlayer has a playable item. Rows flagged
     * isNew, isDefault, isSelected or isLocked go through the seek rules below (skipped entirely
     * during an audio call); an unflagged all-cameras row seeks to 0 and marks itself favourite;
     * any other row clears that favourite mark.
     */
    public static void onItemClicked(final AudienceListFragment audienceListFragment, final int i, final boolean forceSeek2, final boolean forceSeek) {
        if (!((List) ChatController.instance.emojiCompat.items).isEmpty())
            return;
        if (ChatController.instance.ytPlayer.hasPlayableItem())
            return;

        Contact item = audienceListFragment.adapter.getFragmentItem(i);

        if (item.isNew ||
                item.isDefault ||
                item.isSelected ||
                item.isLocked) {

            if (!ChatController.instance.audioCall) {
                // New and selected with no force flag: seek to updatedAt only if playback is
                // elsewhere. Example: elapsed 5, updatedAt 9 gives seekTo(9) and returns; elapsed
                // 9 falls through to seekToEntry.
                if (item.isNew && item.isSelected && !forceSeek2 && !forceSeek) {
                    if (audienceListFragment.player.getElapsedTime() != item.updatedAt) {  // diferente, força pular
                        audienceListFragment.player.seekTo(item.updatedAt);
                        return;
                    }
                } else if ((item.isNew || forceSeek2)) {
                    if (audienceListFragment.player.getElapsedTime() != item.updatedAt && !forceSeek) {  // diferente, força pular
                        audienceListFragment.player.seekTo(item.updatedAt);
                        return;
                    }
                    if (!forceSeek) {
                        return;
                    }
                } else if (item.isSelected || forceSeek) {
                } else {
                    return;
                }
                audienceListFragment.seekToEntry(item);
            }
        }else if(item.id.equalsIgnoreCase("**all-cam-id**")){
            audienceListFragment.player.seekTo(0);
            // Index 0 holds the all-cameras row because updateList inserts it there.
            audienceListFragment.entries.get(0).isFavorite = true;
            audienceListFragment.adapter.notifyDataSetChanged();
        }else if(audienceListFragment.entries.get(0).id.equalsIgnoreCase("**all-cam-id**")){
            audienceListFragment.entries.get(0).isFavorite = false;
            audienceListFragment.adapter.notifyDataSetChanged();
        }

    }

    public static void updateThumbTint(AudienceListFragment audienceListFragment, SeekBar bar, int value) {
        // Strictly above 80 turns red: 81 gives redTint, 80 keeps accentTint.
        bar.setThumbTintList(value > 80 ? audienceListFragment.redTint : audienceListFragment.accentTint);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        ChatController.instance.ytPlayer.listeners.remove(this);
    }

    @Override
    public final void onDetach() {
        // The host is refreshed before detaching; any exception is swallowed so detach still
        // completes.
        try {
            if (getContext() != null)
                ((MyActivityController) getContext()).refreshView();
        } catch (Exception ignored) {
        }
        super.onDetach();
        attached = false;
    }

    /**
     * The own nick (compared case-insensitively) gets a fixed constant position, a single-item
     * player gets 0, and every other row seeks to its createdAt.
     */
    public final void seekToEntry(Contact item) {
        if (item.id.equalsIgnoreCase(ChatController.instance.getOwnNick())) {
            player.seekTo(0xffffffffffffffffL);
        } else if (player.getCount() == 1) {
            player.seekTo(0);
        } else
            player.seekTo(item.createdAt);
    }

    @Override
    public final void onStateChanged() {
        // Listener calls may come from any thread, so the UI work is posted to the main looper;
        // onSourceChanged takes the same path.
        new Handler(Looper.getMainLooper()).post(new UiTaskRunnable(28, this));
    }

    @Override
    public final void onSourceChanged() {
        onStateChanged();
    }

    /**
     * param1 holds users, param2 requests and param3 admins. The lists are copied, so removals
     * here leave the caller's lists alone, but the flags and descriptions set below change the
     * shared Contact objects.
     */
    public final void updateList(List<Contact> param1, List<Contact> param2, List<Contact> param3) {
        if (!attached)
            return;
        ArrayList<Contact> users = new ArrayList<>(param1);
        ArrayList<Contact> admins = new ArrayList<>(param3);
        ArrayList<Contact> requests2 = new ArrayList<>(param2);


        // Only the first owner found is dropped from users.
        if (!users.isEmpty()) {
            Contact contact = null;
            for (Contact contact2 : users) {
                if (contact2.isOwner) {
                    contact = contact2;
                    break;
                }
            }
            if (contact != null) {
                users.remove(contact);
            }

        }
        this.entries.clear();
        Contact localContact = null;
        // When the channel has a label and the host is enabled, the current queue item is
        // prepended as a selected owner row. This needs a player that is not loading, a current
        // item and repeatAll set.
        if (ChatController.instance.channelModes.hasLabel && ((MyActivityController) getActivity()).isEnabled()) {
            PlaybackManager playbackManager = ChatController.instance.ytPlayer;
            if (!playbackManager.loading && playbackManager.queue != null && playbackManager.queue.currentItem() != null && playbackManager.queue.repeatAll) {
                MediaSource item = playbackManager.queue.currentItem();
                localContact = new Contact(item.url);
                localContact.displayName= item.url;
                localContact.isSelected = true;
                localContact.isOwner = true;
                localContact.createdAt = -2;
            }
            if (localContact != null && !users.contains(localContact)) {
                users.add(0, localContact);
            }
        }

        // isAdmin is cleared on every user and set only on the first, which also gets the
        // "transmitting" description.
        if (users.size() > 0) {
            for (Contact contact2 : users) {
                contact2.isAdmin = false;
            }
            users.get(0).isAdmin = true;
            users.get(0).description = getString(R.string.transmitting);
        }
        this.entries.addAll(users);
        // Each row adds one for isNew and one for isSelected. Example: a single contact that is
        // both new and selected gives count 2, enough for the all-cameras row below.
        int count = 0;
        for (Contact contact2 : users) {
            if (contact2.isNew)
                count++;
            if (contact2.isSelected)
                count++;
        }
        // Requests are shown only while a stream is active or the user is logged in.
        if (ChatController.instance.isStreamActive() || ChatController.instance.isLoggedInUser()) {
            ArrayList<Contact> requests;
            requests = new ArrayList<>(requests2);
            // The loop runs over a copy so that removing from requests does not throw
            // ConcurrentModificationException; a request is dropped when its id matches an entry's
            // id ignoring case.
            for (Contact contact2 : new ArrayList<>(requests)) {
                String id = contact2.id;
                Contact localContact2 = null;
                for (Contact contact3 : this.entries) {
                    if (contact3.id.toLowerCase().equals(id.toLowerCase())) {
                        localContact2 = contact3;
                        break;
                    }
                }
                if (localContact2 != null) {
                    requests.remove(contact2);
                }
            }

            if (requests.size() > 0) {
                for (Contact contact2 : requests) {
                    contact2.isAdmin = false;
                }
                requests.get(0).isAdmin = true;
                requests.get(0).description = getString(R.string.requesting_collaboration);
            }
            this.entries.addAll(requests);
        }

        // Any exception here is swallowed; if it is thrown before addAll, the admins are simply
        // left out and the adapter is still notified.
        try {
            if (admins.size() > 0) {
                for (Contact contact2 : admins) {
                    contact2.isAdmin = false;
                }
                admins.get(0).isAdmin = true;
                Contact first = admins.get(0);
                String msg;
                // Description precedence: isSpecialUser, then highlighted (room or channel wording
                // via isSuffixLmn), then room or channel admins.
                if (ChatController.instance.isSpecialUser()) {
                    msg = getString(R.string.users_on_call);

                } else if (ChatController.instance.channelModes.highlighted) {
                    if (ChatController.isSuffixLmn(ChatController.instance.username)) {
                        msg = getString(R.string.users_on_room);
                    } else {
                        msg = getString(R.string.users_on_channel);
                    }
                } else if (ChatController.isSuffixLmn(ChatController.instance.username)) {
                    msg = getString(R.string.room_admins);
                } else {
                    msg = getString(R.string.channel_admins);
                }
                first.description = msg;
                this.entries.addAll(admins);
            }
        } catch (Exception ex) {
        }


        // Added when at least two new/selected marks were counted and no audio call is running; it
        // is favourite when elapsed time is 0, and keeps its default when player is null.
        if(count > 1 && !ChatController.instance.audioCall) {
            Contact localContact3 = new Contact("**all-cam-id**");
            localContact3.displayName =getString(R.string.view_all_cameras);
            if(player != null){
                if(player.getElapsedTime() == 0)
                    localContact3.isFavorite =true;
                else
                    localContact3.isFavorite =false;
            }
            // Inserted at index 0, where onItemClicked looks for it.
            this.entries.add(0,localContact3);
        }
        adapter.notifyDataSetChanged();
    }

}
