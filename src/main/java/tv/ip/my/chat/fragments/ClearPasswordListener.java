package tv.ip.my.chat.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.ChatController;

/**
 * Runs on a dialog button press. Action 0 only dismisses the dialog. Any other action clears the
 * stored password and then the conversation.
 */
public final class ClearPasswordListener implements DialogInterface.OnClickListener {

    /**
     * The identifier of the action to be performed.
     */
    public final int action;

    /**
     * The <code>{@link ChatSettingsClickListener}</code> that owns this listener.
     */
    public final ChatSettingsClickListener owner;

    /**
     * Instantiates a new listener.
     * @param owner the <code>{@link ChatSettingsClickListener}</code> that owns this listener.
     * @param action the identifier of the action to be performed.
     */
    public ClearPasswordListener (final ChatSettingsClickListener owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick (final DialogInterface dialog, final int which) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            default:
                // Putting null for a key removes it from SharedPreferences. apply() updates memory
                // at once and writes to disk in the background.
                final SharedPreferences prefs = owner.fragment.getActivity().getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last_password", null);
                editor.apply();

                ((MyActivityController) owner.fragment.getActivity()).setAnimated(false);
                // Runs after the preference edit, so the password is already gone from memory when
                // the conversation is cleared.
                ChatController.instance.clearConversation();
                break;
        }
    }

}
