/*
 * Runs one of three actions on a ChatController chosen by mode. Mode 0 walks the controller's
 * listeners and, by each dispatcher's kind, puts the private message screen into loading state
 * with call buttons hidden (kind 14) or asks the conversation list to refresh (kind 21). Mode 1
 * removes key from the call history, and every other mode removes key from the muted nicks.
 */
package tv.ip.my.controller;

import java.util.List;

import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.activities.MyPrivateMessageActivity;
import tv.ip.my.chat.fragments.ConversationListFragment2;

public final class DispatchTask implements Runnable {
    public final String key;
    public final ChatController owner;
    public final int mode;

    public DispatchTask(ChatController store, String key, int mode) {
        this.mode = mode;
        this.owner = store;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // The loop holds the list's lock, so code that changes listeners under the same
                // lock cannot alter it mid-walk.
                synchronized (owner.listeners) {
                    for (ClientListener h : (List<ClientListener>) owner.listeners) {
                        if (h == null) continue;
                        // Every non-null listener is cast to CallbackDispatcher; kinds other than
                        // 14 and 21 are skipped.
                        CallbackDispatcher r = (CallbackDispatcher) h;
                        switch (r.kind) {
                            case 14:
                                MyPrivateMessageActivity act = (MyPrivateMessageActivity) r.target;
                                act.chatFragment.setLoading(true);
                                act.hideCallButtons();
                                break;
                            case 21:
                                ((ConversationListFragment2) r.target).postRefresh();
                                break;
                        }
                    }
                }
                break;
            case 1:
                if (owner.callHistory.contains(key)) {
                    owner.callHistory.remove(key);
                }
                break;
            // Any mode other than 0 and 1, for example 2, lands here.
            default:
                if (owner.mutedNicks.contains(key)) {
                    owner.mutedNicks.remove(key);
                }
                break;
        }
    }
}
