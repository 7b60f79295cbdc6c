/*
 * Handles a dialog button by closing the dialog and then asking the owning WebViewFragment to open
 * the stored name and value externally, passing the flag along. Which button was pressed is
 * ignored.
 */
package tv.ip.my.chat.fragments;

import android.content.DialogInterface;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final String name;
    public final String value;
    public final WebViewFragment owner;
    public final boolean flag;

    public DialogChoiceListener(WebViewFragment owner, String name, boolean flag, String value) {
        this.owner = owner;
        this.name = name;
        this.flag = flag;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        owner.openExternally(name, value, flag);
    }
}
