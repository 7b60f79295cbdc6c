package androidx.appcompat.widget;

import android.view.KeyEvent;
import android.widget.TextView;

import tv.ip.my.activities.FavoriteChannelsActivity;
import tv.ip.my.activities.GetExtraLifeActivity;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MySearchUserList;
import tv.ip.my.activities.SearchKeyListener;

/**
 * Editor action (the keyboard's done/search key) of an input field; the kind picks the
 * screen in owner.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final Object owner;
    public final int kind;

    public EditorActionListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (this.kind) {
            case 1: {
                // The favorites search: the list gets the whole text.
                FavoriteChannelsActivity activity = (FavoriteChannelsActivity) this.owner;
                if (activity.listener != null) {
                    activity.listener.showText(view.getText().toString(), true);
                }
                activity.hideKeyboard(activity);
                return true;
            }
            case 3:
                // The main search: the same as the enter key of the field.
                new SearchKeyListener((MyMainActivity) this.owner).onKey(view, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                return true;
            case 2:
                // Sends the typed invitation code, as the submit button does.
                ((GetExtraLifeActivity) this.owner).submitInviteCode();
                return true;
            case 4:
                // The people search: a new search from page 0, as the screen's search callback runs it.
                ((MySearchUserList) this.owner).searchCallback.run();
                return true;
            default:
                return false;
        }
    }
}
