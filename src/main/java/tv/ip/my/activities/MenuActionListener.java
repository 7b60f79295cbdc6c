/*
 * Handles popup-menu selections for several screens, each chosen by actionId and paired with a
 * different kind of target cast from the stored click listener. Menu 0 renames, deletes or
 * downloads a media-library item; 1 lifts a ban and refreshes the ban list; 2 unmutes a chat user
 * and refreshes the mute list; 3 runs member actions such as transmission requests, operator mode
 * changes, muting, profile display and device mute notices; any other value plays a media source
 * with the chosen item id. Every path returns false, so the click is reported as not consumed.
 */
package tv.ip.my.activities;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.HeartEventHandler;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.chat.fragments.AudienceListFragment;
import tv.ip.my.chat.fragments.ItemOptionsClickListener;
import tv.ip.my.chat.fragments.MemberMenuClickListener;
import tv.ip.my.chat.fragments.MenuClickListener;
import tv.ip.my.util.ChannelMode;
import tv.ip.my.util.MediaListAdapter;
import tv.ip.my.util.MediaSource;

public final class MenuActionListener implements PopupMenu.OnMenuItemClickListener {
    public final int actionId;
    public final View.OnClickListener target;

    public MenuActionListener(View.OnClickListener target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    // actionId selects which popup menu this listener serves
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (actionId) {
            case 0:
                // For menu 0 the target must be a MenuTargetHolder; its adapter host is the
                // media-library activity and its item is the entry acted on.
                MenuTargetHolder targetHolder = (MenuTargetHolder) this.target;
                int itemId = item.getItemId();
                // Item ids map as 1 rename, 2 delete, 3 start download; any other id does nothing.
                if (itemId != 1) {
                    if (itemId != 2) {
                        if (itemId == 3) {
                            ((MyMediaLibraryListActivity) targetHolder.adapter.host).startDownload(targetHolder.item);
                        }
                        break;
                    }
                    MyMediaLibraryListActivity.showDeleteDialog((MyMediaLibraryListActivity) targetHolder.adapter.host, targetHolder.item);
                    break;
                }
                MyMediaLibraryListActivity.showRenameDialog((MyMediaLibraryListActivity) targetHolder.adapter.host, targetHolder.item);
                break;
            case 1:
                if (item.getItemId() == 6) {
                    ChatController instance = ChatController.instance;
                    // Ban removal sends the minus form of the BAN mode with a mask made of the
                    // contact id, stripped of its platform suffix, followed by the hostmask
                    // "!*@*".
                    instance.setChannelMode(ChannelMode.getMinusSymbol(ChannelMode.BAN), instance.username, SettingsStore.stripPlatformSuffix(((ItemOptionsClickListener) this.target).contact.id) + "!*@*");
                    ChatController instance2 = ChatController.instance;
                    // The ban list is requested again only when the controller's username is
                    // non-null; otherwise the mode change is sent alone.
                    if (instance2.username != null) {
                        instance2.serviceHub.engine.getComunicator().requestChannelBanList(instance2.username);
                        break;
                    }
                }
                break;
            case 2:
                if (item.getItemId() == 6) {
                    ChatController instance3 = ChatController.instance;
                    String str = instance3.username;
                    String str2 = ((MenuClickListener) this.target).entry.id;
                    HeartEventHandler eventHandler = instance3.serviceHub;
                    eventHandler.getClass();
                    // isEmpty is called directly, so username must be non-null here; an empty name
                    // skips the request.
                    if (!str.isEmpty()) {
                        // false unmutes the entry; member-menu item 5 passes true to mute instead.
                        eventHandler.engine.getComunicator().requestChannelSetChatMuteUsers(str, str2, false);
                    }
                    ChatController instance4 = ChatController.instance;
                    String str3 = instance4.username;
                    HeartEventHandler eventHandler2 = instance4.serviceHub;
                    eventHandler2.getClass();
                    if (!str3.isEmpty()) {
                        // Asks for the mute list again after the change, under the same empty-name
                        // guard.
                        eventHandler2.engine.getComunicator().requestChannelGetChatMuteUsers(str3);
                        break;
                    }
                }
                break;
            case 3:
                int itemId2 = item.getItemId();
                // CHANOP is the mode granted by item 3 and removed by item 4.
                ChannelMode mode = ChannelMode.CHANOP;
                switch (itemId2) {
                    case 1:
                        // Item 1 requests transmission for the member; the last flag is false when
                        // the controller already has a follower and true otherwise.
                        if (ChatController.instance.hasFollower()) {
                            ChatController.instance.requestTransmission(((MemberMenuClickListener) this.target).member.id, true, false);
                            return false;
                        }
                        ChatController.instance.requestTransmission(((MemberMenuClickListener) this.target).member.id, true, true);
                        return false;
                    case 2:
                        MemberMenuClickListener memberListener = (MemberMenuClickListener) this.target;
                        // Item 2 sends the request with false as the second flag; the third flag
                        // is true when the member is already known to the controller.
                        if (ChatController.instance.hasMember(memberListener.member.id)) {
                            ChatController.instance.requestTransmission(memberListener.member.id, false, true);
                            return false;
                        }
                        ChatController.instance.requestTransmission(memberListener.member.id, false, false);
                        return false;
                    case 3:
                        ChatController instance5 = ChatController.instance;
                        instance5.setChannelMode(ChannelMode.getPlusSymbol(mode), ChatController.instance.username, ((MemberMenuClickListener) this.target).member.id);
                        return false;
                    case 4:
                        ChatController instance9 = ChatController.instance;
                        instance9.setChannelMode(ChannelMode.getMinusSymbol(mode), ChatController.instance.username, ((MemberMenuClickListener) this.target).member.id);
                        return false;
                    case 5:
                        ChatController instance8 = ChatController.instance;
                        String str4 = instance8.username;
                        String str5 = ((MemberMenuClickListener) this.target).member.id;
                        HeartEventHandler eventHandler3 = instance8.serviceHub;
                        eventHandler3.getClass();
                        if (!str4.isEmpty()) {
                            eventHandler3.engine.getComunicator().requestChannelSetChatMuteUsers(str4, str5, true);
                        }
                        return false;
                    // Items 6 and 7 both show the member's profile through the audience fragment's
                    // player; 7 first selects the user in the controller.
                    case 6:
                        ((AudienceListFragment) ((MemberMenuClickListener) this.target).activity.host).player.showProfile(((MemberMenuClickListener) this.target).member.id);
                        return false;
                    case 7:
                        ChatController.instance.selectUser(((MemberMenuClickListener) this.target).member.id);
                        ((AudienceListFragment) ((MemberMenuClickListener) this.target).activity.host).player.showProfile(((MemberMenuClickListener) this.target).member.id);
                        return false;
                    case 8:
                        // Items 8 and 9 send the DEVMUTE MIC and DEVMUTE CAM notices to the
                        // member, with false as the third argument.
                        ChatController instance7 = ChatController.instance;
                        instance7.sendNotice("DEVMUTE MIC", ((MemberMenuClickListener) this.target).member.id, false);
                        return false;
                    case 9:
                        ChatController instance6 = ChatController.instance;
                        instance6.sendNotice("DEVMUTE CAM", ((MemberMenuClickListener) this.target).member.id, false);
                        return false;
                    default:
                        return false;
                }
            default:
                // Any other actionId treats the target as a value/owner holder: the value must be
                // a MediaSource and the owner a MediaListAdapter, whose context is used to play
                // with the menu item id passed through.
                androidx.appcompat.widget.ValueClickListener holder = (androidx.appcompat.widget.ValueClickListener) this.target;
                ((MediaSource) holder.value).play(((MediaListAdapter) holder.owner).context, item.getItemId());
                return false;
        }
        // Reached after a break from menus 0 to 2, and also reports the click as not consumed.
        return false;
    }
}
