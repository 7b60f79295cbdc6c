/*
 * Serves a conversation list fragment as both its swipe-to-refresh listener and a permission
 * callback. A swipe restarts refreshing. Once permissions are granted, it marks the controller's
 * call as audio and starts a call from the fragment's activity, passing a one-element list that
 * holds the current query.
 */
package tv.ip.my.chat.fragments;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import tv.ip.my.controller.ChatController;
import tv.ip.permission.PermissionListener;

public final class PermissionRefreshListener implements PermissionListener, SwipeRefreshLayout.OnRefreshListener {
    public final ConversationListFragment fragment;
    public PermissionRefreshListener(ConversationListFragment conversationListFragment) {
        this.fragment = conversationListFragment;
    }

    @Override
    public final void onRefresh() {
        int typeAll = ConversationListFragment.TYPE_ALL;
        fragment.startRefreshing();
    }

    @Override
    public final void onPermissionDenied(ArrayList arrayList) {
    }

    @Override
    public final void onPermissionGranted() {
        int typeAll = ConversationListFragment.TYPE_ALL;
        ConversationListFragment conversationListFragment = this.fragment;
        ChatController chatController = ChatController.instance;
        chatController.audioCall = true;
        FragmentActivity activity = conversationListFragment.getActivity();
        String string = conversationListFragment.currentQuery;
        // The query is added even when null, so the list always has size one.
        ArrayList arrayList = new ArrayList();
        arrayList.add(string);

        chatController.startCall(activity, arrayList);
    }
}
