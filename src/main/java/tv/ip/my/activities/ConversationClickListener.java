/*
 * Click handler for a MyConversationListActivity that picks its effect by action code: 0 finishes
 * the activity, 1 hides the search bar, and any other code clears the search text.
 */
package tv.ip.my.activities;

import android.view.View;

public final class ConversationClickListener implements View.OnClickListener {
    public final int action;
    public final MyConversationListActivity activity;

    public ConversationClickListener(MyConversationListActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.hideSearchBar();
                break;
            default:
                activity.clearSearchText();
                break;
        }
    }
}
