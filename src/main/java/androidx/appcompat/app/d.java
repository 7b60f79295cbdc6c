package androidx.appcompat.app;

import android.view.View;

import tv.ip.my.activities.ChatRoomActivity;
import tv.ip.my.activities.GetExtraLifeActivity;
import tv.ip.my.activities.LoadingActivity;
import tv.ip.my.activities.MatchUiRunnable;
import tv.ip.my.activities.MyNotificationListActivity;
import tv.ip.my.chat.fragments.ActionClickListener2;
import tv.ip.my.chat.fragments.ChannelListFragment;
import tv.ip.my.chat.fragments.ChatFragment4;
import tv.ip.my.chat.fragments.ChatRoomFragment;
import tv.ip.my.chat.fragments.ChoiceFragment;
import tv.ip.my.chat.fragments.RoomListFragment;
import tv.ip.my.model.chatAttachments.AudioAttachmentItem;

/**
 * Click listener that picks its action by the kind in a and runs it on the target in b. Kinds
 * without a case here (11 = ReportActivity send, 20, 25) do nothing on a click.
 */
public class d implements View.OnClickListener {
    public final int a;
    public final Object b;

    public d(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.a) {
            case 4:
                ((ChatRoomActivity) this.b).onBackPressed();
                return;
            case 5:
                // The submit button sends the typed invitation code, as the refresh task does.
                ((GetExtraLifeActivity) this.b).refreshTask.run();
                return;
            case 6:
                ((LoadingActivity) this.b).finish();
                return;
            case 7:
                ((MatchUiRunnable) this.b).activity.finish();
                return;
            case 10:
                ((MyNotificationListActivity) this.b).onBackPressed();
                return;
            case 14:
            case 16:
            case 19:
                // Back buttons of the list fragments.
                ((androidx.fragment.app.Fragment) this.b).requireActivity().onBackPressed();
                return;
            case 15:
                ((ChatFragment4) this.b).sendTextMessage();
                return;
            case 17:
                ((ChannelListFragment) this.b).hideCategorySelector();
                return;
            case 18:
                ((ChoiceFragment) this.b).sendSelection(((ChoiceFragment) this.b).selectedChoices);
                return;
            case 21:
                ((ChatRoomFragment) this.b).sendTextMessage();
                return;
            case 22: {
                // Closing the filter label drops the filter and applies the unfiltered list.
                RoomListFragment fragment = (RoomListFragment) this.b;
                fragment.filterOptions = null;
                new ActionClickListener2(fragment, 2).onClick(view);
                return;
            }
            case 24:
                ((AudioAttachmentItem) this.b).startDownload();
                return;
            default:
                return;
        }
    }
}
