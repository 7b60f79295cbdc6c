package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;

/**
 * The dialog behind the profile menu's life count: how many extra lives the user holds.
 */
public final class ExtraLivesDialog extends AlertDialog {

    public ExtraLivesDialog(Context context) {
        super(context);
        setTitle(R.string.extra_life_title);
        setMessage(context.getString(R.string.extra_life_message, String.valueOf(ChatController.instance.settings.livesCount)));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.close), (dialog, which) -> dialog.dismiss());
    }
}
