/*
 * Click handler for the invite screen; the action number given at construction picks what a click
 * does. Actions 0 and 1 build a new open or closed invite for the fragment's channel, store it as
 * selectedInvite and show it in the edit view. Actions 2 and 3 copy the link of the stored invite
 * of that type to the clipboard. Actions 6 and 7 open a date picker for the selected invite's
 * start or end, and 8 saves the selected invite: a PUT edit when it is already among
 * invitesByType, a create call otherwise. Results of those calls go to InviteListCallback with
 * mode 2 for edits and 1 for creates, and any other number hides the edit view.
 */
package tv.ip.my.chat.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.ChatController;
import tv.ip.my.invite.Invite;
import tv.ip.my.invite.InviteMode;

public final class InviteActionListener implements View.OnClickListener {
    
    /**
     * Chooses the switch branch; numbers outside 0 to 8 fall to the default branch.
     */
    public final int action;
	public final InviteListFragment fragment;
    
    @Override
    public final void onClick(View v) {
        switch (this.action) {
        case 0:
            Invite openInvite = new Invite();
            openInvite.type = InviteMode.OPEN;
            openInvite.channel = this.fragment.channel;
            openInvite.startAt = ChatController.instance.getCurrentTime();
            // The invite lasts as many days as the start
            // month has. For example, a 31-day month gives 31 days; 28 is used only if the lookup
            // throws.
            int i2 = 28;
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(openInvite.startAt);
                i2 = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
            }
            // Example: for a 30-day month, endAt is the current time plus 2,592,000,000 ms. The
            // clock is read again here instead of reusing startAt.
            openInvite.endAt = ChatController.instance.getCurrentTime() + TimeUnit.DAYS.toMillis(i2);
            this.fragment.selectedInvite = openInvite;
            this.fragment.bindEditView(openInvite, true);
            return;
        case 1:
            Invite closedInvite = new Invite();
            closedInvite.type = InviteMode.CLOSE;
            closedInvite.channel = this.fragment.channel;
            closedInvite.startAt = ChatController.instance.getCurrentTime();
            // 365 days, or 366 in a leap year.
            int i3 = 365;
            try {
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(closedInvite.startAt);
                // Example: a start in a 366-day year gives an end 31,622,400,000 ms after the
                // current time.
                i3 = calendar2.getActualMaximum(Calendar.DAY_OF_YEAR);
            } catch (Exception e2) {
            }
            closedInvite.endAt = ChatController.instance.getCurrentTime() + TimeUnit.DAYS.toMillis(i3);
            this.fragment.selectedInvite = closedInvite;
            this.fragment.bindEditView(closedInvite, true);
            return;
        case 2:
            // Without an open invite the tap does nothing.
            Invite invite = (Invite) this.fragment.invitesByType.get(InviteMode.OPEN);
            if (invite != null) {
                ((ClipboardManager) this.fragment.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(this.fragment.getContext().getString(R.string.app_name), invite.link));
                Toast.makeText(this.fragment.getContext(), R.string.link_copied_successfully, Toast.LENGTH_LONG).show();
                return;
            }
            return;
        case 3:
            Invite invite2 = (Invite) this.fragment.invitesByType.get(InviteMode.CLOSE);
            if (invite2 != null) {
                ((ClipboardManager) this.fragment.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(this.fragment.getContext().getString(R.string.app_name), invite2.link));
                Toast.makeText(this.fragment.getContext(), R.string.link_copied_successfully, Toast.LENGTH_LONG).show();
                return;
            }
            return;
        case 4:
            Invite invite3 = (Invite) this.fragment.invitesByType.get(InviteMode.OPEN);
            return;
        case 5:
            Invite invite4 = (Invite) this.fragment.invitesByType.get(InviteMode.CLOSE);
            return;
        case 6:
            Invite invite5 = this.fragment.selectedInvite;
            if (invite5 != null) {
                InviteListFragment invitesFragment = this.fragment;
                // Passes the start-date text view with 1; action 7 passes the end-date view with
                // 2.
                invitesFragment.showDatePicker(invite5, invitesFragment.startDateText, 1);
                return;
            }
            return;
        case 7:
            Invite invite6 = this.fragment.selectedInvite;
            if (invite6 != null) {
                InviteListFragment invitesFragment2 = this.fragment;
                invitesFragment2.showDatePicker(invite6, invitesFragment2.endDateText, 2);
                return;
            }
            return;
        case 8:
            Invite invite7 = this.fragment.selectedInvite;
            if (invite7 != null) {
                // Invites already known to the fragment are updated; others are created.
                if (this.fragment.invitesByType.containsValue(invite7)) {
                    Invite invite8 = this.fragment.selectedInvite;
                    if (invite8 == null) {
                        return;
                    }
                    if (this.fragment.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) this.fragment.getActivity()).showMasRequestDialog(30000);
                    }
                    BaseApiClient apiClient = ChatController.instance.apiClient;
                    Long startAt = invite8.startAt;
                    Long endAt = invite8.endAt;
                    InviteListCallback callback = new InviteListCallback(this.fragment, 2);
                    // The edit targets the invite by its token.
                    String path = "/mas/invite/" + invite8.token;
                    JSONObject body = new JSONObject();
                    try {
                        // Only positive times are sent. Example: an invite with startAt 0 sends
                        // only end_at, and with both at 0 the body is an empty JSON object.
                        if (startAt > 0L) {
                            body.put("start_at", startAt);
                        }
                        if (endAt > 0L) {
                            body.put("end_at", endAt);
                        }
                        // The body is sent as a JSON string using the client's JSON media type; a
                        // JSONException is only printed and no request is made.
                        apiClient.putEditInvite(path, okhttp3.RequestBody.create(body.toString(),
                                BaseApiClient.jsonMediaType()), callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                Invite invite9 = this.fragment.selectedInvite;
                if (invite9 == null) {
                    return;
                }
                if (this.fragment.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) this.fragment.getActivity()).showMasRequestDialog(30000);
                }
                ChatController.instance.apiClient.sendInvite(invite9, new InviteListCallback(this.fragment, 1));
                return;
            }
            return;
        default:
            // Any action number not handled above closes the edit view.
            this.fragment.editView.setVisibility(View.GONE);
            return;
        }
    }

    public InviteActionListener(InviteListFragment fragment, int action) {
        this.action = action;
		this.fragment = fragment;
    }
    
}
