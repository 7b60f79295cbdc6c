package androidx.viewpager2.widget;

import tv.ip.my.activities.MyProfileActivity;
import tv.ip.my.chat.fragments.ChatFragment;
import tv.ip.my.chat.fragments.ChatFragment2;

/**
 * Runnable posted to the main thread with a number: the kind picks the action on the target
 * with the value. 3: the lives count of the profile; 4, 5: the list row a chat keeps in view after older
 * messages were put in front.
 */
public final class IntValueRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public IntValueRunnable(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                ((MyProfileActivity) ((tv.ip.my.activities.ResponseHandler) this.target).target).lifeCountText.setText(String.valueOf(this.value));
                return;
            case 4:
                ((ChatFragment2) this.target).chatListView.setSelection(this.value);
                return;
            case 5:
                ((ChatFragment) this.target).chatListView.setSelection(this.value);
                return;
            default:
                return;
        }
    }
}
