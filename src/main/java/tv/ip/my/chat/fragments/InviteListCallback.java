/*
 * Receives API results for an InviteListFragment and applies them to it, with action choosing the
 * request kind. Every success goes through handleResponse. For loading, it rebuilds
 * fragment.invitesByType and rebinds; for creating or updating, it dismisses the progress dialog
 * and reloads. Errors hide the loading view or dismiss the dialog, then show a toast.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.Toast;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.invite.Invite;
import tv.ip.my.invite.InviteNotifier;
import tv.ip.my.util.NotificationType;

public final class InviteListCallback extends androidx.core.content.res.ApiCallback {
    // 0 loads the invite list, 1 creates an invite, 2 updates an invite
    public final int action;
    public final InviteListFragment fragment;

    public InviteListCallback(InviteListFragment inviteListFragment, int action) {
        this.action = action;
        this.fragment = inviteListFragment;
    }

    @Override
    public final void onSuccess(JSONObject json, NotificationType notificationType) {
        // Every action takes the same route here; handleResponse switches on action again.
        switch (this.action) {
            case 0:
                handleResponse(json);
                return;
            case 1:
                handleResponse(json);
                return;
            case 2:
                handleResponse(json);
                return;
            default:
                handleResponse(json);
                return;
        }
    }

    @Override
    public final void onError(ApiException apiException, String msg, NotificationType recordType) {
        switch (this.action) {
            case 0:
                fragment.loadingView.setVisibility(View.GONE);
                Toast.makeText(fragment.getContext(), R.string.invte_load_failed_msg, Toast.LENGTH_LONG).show();
                return;
            case 1:
                // The instanceof test is false for a detached fragment whose activity is null, so
                // dismissal is skipped instead of throwing.
                if (fragment.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) fragment.getActivity()).dismissDialog();
                }
                Toast.makeText(fragment.getContext(), R.string.invte_crete_failed_msg, Toast.LENGTH_LONG).show();
                return;
            case 2:
                if (fragment.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) fragment.getActivity()).dismissDialog();
                }
                Toast.makeText(fragment.getContext(), R.string.invte_update_failed_msg, Toast.LENGTH_LONG).show();
                return;
            default:
                // Any other action gets no feedback on error: no toast and no dialog dismissal.
                return;
        }
    }

    public final void handleResponse(JSONObject response) {
        switch (this.action) {
            case 0:
                // optJSONArray gives null when body is missing or is not an array; the loading
                // view is then hidden, but the map and bindings are left as they were.
                JSONArray inviteList = response.optJSONArray("body");
                Objects.toString(inviteList);
                fragment.loadingView.setVisibility(View.GONE);
                if (inviteList != null) {
                    Map<tv.ip.my.invite.InviteMode, Invite> _invites = fragment.invitesByType;
                    // The map is cleared before refilling and is keyed by invite type, so two
                    // invites of the same type leave only the later one. Entries that fail to
                    // parse are logged and skipped.
                    _invites.clear();
                    for (int i = 0; i < inviteList.length(); i++) {
                        try {
                            Invite invite = new Invite(inviteList.getJSONObject(i));
                            _invites.put(invite.type, invite);
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }
                    fragment.bindInvites();
                }
                return;
            case 1:
                if (fragment.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) fragment.getActivity()).dismissDialog();
                }
                fragment.refreshInvites();
                return;
            case 2:
                if (fragment.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) fragment.getActivity()).dismissDialog();
                }
                fragment.refreshInvites();
                return;
            default:
                // Marking InviteNotifier.lastInvite active hides the open invite list row in
                // ChannelOptionsFragment the next time its view is built. refreshInvites runs for
                // any channel.
                if (ChatController.instance.isGroupChannel()) {
                    InviteNotifier.lastInvite.active = true;
                    if (fragment.getActivity() instanceof MyActivityController) {
                        ((MyActivityController) fragment.getActivity()).loadNextPage();
                    }
                }
                fragment.refreshInvites();
                return;
        }
    }
}
