/*
 * Shows a ban list in a list view. The constructor builds the adapter once, and onCreateView
 * attaches it to each new list view. onCreateView clears the items and, when the chat controller
 * has a username, asks the hub connection's communicator for the channel ban list for that
 * username. The result arrives through onMatchesLoaded, which replaces the items and refreshes the
 * adapter. The items are emptied on every view creation, so a recreated view stays empty until the
 * next result.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.my.activities.MatchListCallback;
import tv.ip.my.activities.MultiViewAdapter;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.ChatController;

public class BanListFragment extends androidx.fragment.app.Fragment implements MatchListCallback {

    public int pendingIndex;
    public ImageButton backButton;
    public int firstVisible;
    public MyActivityController activity;
    public ListView listView;
    public final MultiViewAdapter adapter;
    /**
     * Final, so the list is never reassigned: it is cleared and refilled in place.
     */
    public final ArrayList items;
    public static final int DEFAULT_MODE = 0;

    public BanListFragment() {
        this.firstVisible = 0;
        this.pendingIndex = 0;
        this.items = new ArrayList();
        // Created before any view exists, so the same adapter outlives each onCreateView and is
        // set again on every new list view.
        this.adapter = new MultiViewAdapter(this);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            ((MyActivityController) getActivity()).removeListener(this);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The cast throws ClassCastException if the host activity is not a MyActivityController.
        this.activity = (MyActivityController) getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_channel_ban_list, viewGroup, false);
        this.backButton = (ImageButton) view.findViewById(R.id.btn_back);
        this.listView = (ListView) view.findViewById(R.id.list_view);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(new androidx.appcompat.widget.ListScrollListener(3, this));
        // Clears stale rows before the request below, so a recreated view does not show an earlier
        // result while the new one is pending.
        this.items.clear();
        this.backButton.setOnClickListener(new androidx.appcompat.app.ButtonClickListener(14, this));
        ChatController chatController = ChatController.instance;
        // Without a username no request is sent and the list stays empty.
        if (chatController.username != null) {
            chatController.hub.connection.getComunicator().requestChannelBanList(chatController.username);
        }
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        try {
            ((MyActivityController) getActivity()).toggleMute();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onMatchesLoaded(ArrayList list) {
        // Each call replaces the whole contents, so a repeated result does not duplicate rows;
        // notifyDataSetChanged follows the change so the list view redraws.
        this.items.clear();
        this.items.addAll(list);
        this.adapter.notifyDataSetChanged();
    }
}
