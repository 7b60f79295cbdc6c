/*
 * Runnable bound to a ConversationListFragment. Mode 0 only tells the fragment's adapter to
 * redraw. Any other mode reloads invites from ChatDatabase for the fragment's current page, sorts
 * them and resolves each request's sessionKey from its sender's user record. It then swaps the
 * result into the fragment's lists and ends the swipe-refresh spinner.
 */
package tv.ip.my.chat.fragments;

import android.os.Handler;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.CallRequest;
import tv.ip.my.model.User;

public final class ChatListRefresher implements Runnable {
	public final int mode;
	public final ConversationListFragment fragment;
	
	public ChatListRefresher(ConversationListFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
        switch (mode) {
            case 0: {
                BaseAdapter adapter = fragment.adapter;
                // The adapter can still be null here, in which case mode 0 does nothing.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            default: {
                int page = fragment.page;
                ArrayList items;
                // Page mapping: 4 gives type-4 invites, 2 gives types 2 and 3 appended in that
                // order, 3 gives type 1, and page 1 or any other value gives all invites.
                if (page != 1) {
                    if (page == 4) {
                        items = ChatDatabase.instance.getInvitesByType(4);
                    } else if (page == 2) {
                        items = ChatDatabase.instance.getInvitesByType(2);
                        items.addAll(ChatDatabase.instance.getInvitesByType(3));
                    } else if (page == 3) {
                        items = ChatDatabase.instance.getInvitesByType(1);
                    } else {
                        items = ChatDatabase.instance.getAllInvites();
                    }
                } else {
                    items = ChatDatabase.instance.getAllInvites();
                }
                Collections.sort(items, new androidx.constraintlayout.solver.ListComparator(12, fragment));

                for (CallRequest request : (ArrayList<CallRequest>) items) {
                    int linkMode = request.audioMode;
                    // Requests whose audioMode is outside 1 to 4 stay in the list but get no
                    // sessionKey update and cause no rescheduling.
                    if (linkMode != 2 && linkMode != 4 && linkMode != 1 && linkMode != 3) {
                        continue;
                    }

                    User user = ChatDatabase.instance.getUserByNick(request.source);
                    if (user == null) {
                        // An unknown sender still gets a temporary User built from the source
                        // nick, so the checks below always have a user.
                        user = new User(request.source);
                    }

                    final String key;
                    // Nicks passing isSuffixLmn are used as the key directly, without the refresh
                    // check.
                    if (ChatController.isSuffixLmn(user.nick)) {
                        key = user.nick;
                    } else if (user.needsRefresh()) {
                        // A stale user triggers an asynchronous info request handled by
                        // JsonResponseHandler. Meanwhile the old display name is used only when it
                        // is non-empty, and this request does not reschedule the refresh.
                        JsonResponseHandler handler = new JsonResponseHandler(0, fragment, user, request);
                        ChatController.instance.dataStore.requestUserInfo(request.source, handler);

                        if (user.getDisplayName() != null && !user.getDisplayName().isEmpty()) {
                            request.sessionKey = user.getDisplayName();
                        }
                        continue;
                    } else {
                        key = user.getDisplayName();
                    }

                    request.sessionKey = key;
                    Handler handler = fragment.handler;
                    ChatListRefresher refreshTask = fragment.refreshTask;
                    // Removing before posting keeps at most one pending refreshTask on this
                    // handler. Example: three resolved requests give three remove/post pairs,
                    // leaving a single run 1000 ms after the last one.
                    handler.removeCallbacks(refreshTask);
                    handler.postDelayed(refreshTask, 1000L);
                }

                // The new list replaces the fragment's conversations, and items is refilled from
                // it rather than merged.
                fragment.conversations = items;
                fragment.items.clear();
                fragment.items.addAll(fragment.conversations);
                fragment.adapter.notifyDataSetChanged();
                fragment.swipeRefresh.setRefreshing(false);
                break;
            }
        }
	}
}
