package androidx.viewpager2.widget;

import tv.ip.my.activities.MyProfileActivity;
import tv.ip.my.chat.fragments.ChatFragment;
import tv.ip.my.chat.fragments.ChatFragment2;

/**
 * Runnable posted to the main thread with a number: the kind in b picks the action on the target
 * in c. 3: the lives count of the profile; 4, 5: the list row a chat keeps in view after older
 * messages were put in front.
 */
public final class p implements Runnable {
    public final int a;
    public final int b;
    public final Object c;

    public p(int value, int kind, Object target) {
        this.a = value;
        this.b = kind;
        this.c = target;
    }

    @Override
    public final void run() {
        switch (this.b) {
            case 3:
                ((MyProfileActivity) ((tv.ip.my.activities.ResponseHandler) this.c).target).lifeCountText.setText(String.valueOf(this.a));
                return;
            case 4:
                ((ChatFragment2) this.c).chatListView.setSelection(this.a);
                return;
            case 5:
                ((ChatFragment) this.c).chatListView.setSelection(this.a);
                return;
            default:
                return;
        }
    }
}
