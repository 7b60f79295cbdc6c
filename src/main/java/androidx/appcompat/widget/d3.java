package androidx.appcompat.widget;

import android.view.KeyEvent;
import android.widget.TextView;

import tv.ip.my.activities.GetExtraLifeActivity;
import tv.ip.my.activities.MySearchUserList;

/**
 * Editor action (the keyboard's done/search key) of an input field; the kind in b picks the
 * screen in a. Kinds without a case here (1, 3) leave the key to the default handling.
 */
public final class d3 implements TextView.OnEditorActionListener {
    public final Object a;
    public final int b;

    public d3(Object owner, int kind) {
        this.a = owner;
        this.b = kind;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (this.b) {
            case 2:
                // Sends the typed invitation code, as the submit button does.
                ((GetExtraLifeActivity) this.a).refreshTask.run();
                return true;
            case 4:
                MySearchUserList.searchUsers((MySearchUserList) this.a, view.getText().toString());
                return true;
            default:
                return false;
        }
    }
}
