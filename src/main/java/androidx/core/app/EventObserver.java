package androidx.core.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tv.ip.my.activities.MyConversationListActivity;
import tv.ip.my.activities.MyIncomingCallActivity;

/**
 * Observer of the app's EventBus (events are Pair of name and Bundle) for one screen: the kind
 * picks the screen in owner. 20: the conversation list takes the search bar actions (1 open, 2
 * close, 3 clear), as the main screen does; 21: a call cancelled elsewhere (the web chat) closes
 * the incoming call screen. The channel list (23) shows no event it acts on.
 */
public final class EventObserver implements androidx.lifecycle.Observer<Object> {
    public final int kind;
    public final Object owner;

    public EventObserver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object event) {
        Pair<String, Bundle> pair = (Pair<String, Bundle>) event;
        if (pair == null || pair.first == null) {
            return;
        }
        Bundle bundle = pair.second != null ? pair.second : new Bundle();
        switch (this.kind) {
            case 20: {
                if (!"SEARCH_BAR_ACTIONS".equals(pair.first)) {
                    return;
                }
                MyConversationListActivity activity = (MyConversationListActivity) this.owner;
                switch (bundle.getInt("EXTRA_ACTION", 0)) {
                    case 1:
                        activity.toolbar.setVisibility(View.GONE);
                        activity.searchBar.setVisibility(View.VISIBLE);
                        activity.searchInput.requestFocus();
                        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(activity.searchInput, InputMethodManager.SHOW_IMPLICIT);
                        return;
                    case 2:
                        activity.hideSearchBar();
                        return;
                    case 3:
                        activity.clearSearchText();
                        return;
                    default:
                        return;
                }
            }
            case 21:
                if ("CALL_CANCEL".equals(pair.first)) {
                    ((MyIncomingCallActivity) this.owner).hangUp(false, bundle.getBoolean("EXTRA_CANCEL", false));
                }
                return;
            default:
                return;
        }
    }
}
