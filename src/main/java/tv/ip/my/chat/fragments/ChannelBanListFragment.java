/*
 * Shows the muted users of the current chat channel. The fragment registers itself with the host
 * activity on attach and asks it to clear that registration on detach. Building the view binds the
 * adapter to the list, empties the held list and, only when a channel name is set, sends the
 * request for that channel's muted users. The reply arrives through onMatchesLoaded, which
 * replaces the list contents and tells the adapter to refresh.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.ip.my.activities.MatchListCallback;
import tv.ip.my.activities.MultiViewAdapter;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.HeartEventHandler;

public class ChannelBanListFragment extends androidx.fragment.app.Fragment implements MatchListCallback {

    public static final int DEFAULT_FLAG = 0;

    public MyActivityController host;
    public ImageButton backButton;
    public int pendingCount = 0;
    public int loadedCount = 0;
    public final ArrayList mutedUsers = new ArrayList();
    public final MultiViewAdapter adapter = new MultiViewAdapter(this);
    public ListView listView;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // If the activity is not a MyActivityController the cast throws and the exception is
        // swallowed, so the fragment is never registered and gets no replies.
        try {
            ((MyActivityController) getActivity()).addListener(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast has no guard, so a host of another type raises ClassCastException here.
        host = (MyActivityController) getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return feedInterface(inflater, container);
    }

    private View feedInterface(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(tv.ip.box.R.layout.fragment_channel_ban_list, container, false);

        TextView title = view.findViewById(tv.ip.box.R.id.txt_title);
        title.setText(getString(tv.ip.box.R.string.muted_users));

        backButton = view.findViewById(tv.ip.box.R.id.btn_back);
        listView = view.findViewById(tv.ip.box.R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new androidx.appcompat.widget.ListScrollListener(5, this));

        // Emptied before the request goes out, so a rebuilt view shows no stale entries until the
        // reply comes in.
        mutedUsers.clear();

        backButton.setOnClickListener(new androidx.appcompat.app.ButtonClickListener(16, this));

        // ask the server for the muted users of the current channel
        ChatController controller = ChatController.instance;
        String channel = controller.currentChannel;
        HeartEventHandler eventHandler = controller.heartEventHandler;
        // An empty channel name sends no request, and the list stays empty.
        if (!channel.isEmpty()) {
            eventHandler.connection.getComunicator().requestChannelGetChatMuteUsers(channel);
        }
        return view;
    }

    @Override
    public final void onDetach() {
        // marks the lifecycle call as handled, as the base implementation does
        super.onDetach();
        // Uses the same guarded cast as onAttach; clearList on the host pairs with the addListener
        // made there.
        try {
            ((MyActivityController) getActivity()).clearList();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onMatchesLoaded(ArrayList list) {
        // The reply replaces the list rather than adding to it: a reply of three users after one
        // of five leaves three entries.
        mutedUsers.clear();
        mutedUsers.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
