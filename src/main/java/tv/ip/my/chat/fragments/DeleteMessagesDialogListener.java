/*
 * Dialog handler for ChatFragment; any action other than 0 only dismisses. Action 0 holds a lock
 * on the ChatDatabase instance and deletes the my_private_message rows for this chat whose
 * media_type is 10 to 11 and whose direction is 2. It then leaves selection mode, closes the reply
 * panel, puts initialSendMessage back into the input and sends it as text.
 */
package tv.ip.my.chat.fragments;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import tv.ip.my.database.ChatDatabase;
import java.util.Locale;

public final class DeleteMessagesDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ChatFragment fragment;

    public DeleteMessagesDialogListener(ChatFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                SQLiteOpenHelper chatDatabase = ChatDatabase.instance;
                String chatId = this.fragment.chatId;
                // Locking the helper instance serializes this delete with other code that
                // synchronizes on the same object.
                synchronized (chatDatabase) {
                    SQLiteDatabase writableDatabase = chatDatabase.getWritableDatabase();
                    // Column names are filled in by format while values go in as ? arguments, so
                    // the chat id is bound rather than spliced into the SQL.
                    String selection = String.format("%s=? AND %s>=? AND %s<=? AND %s=?", "target_user", "media_type",
                            "media_type", "direction");
                    // Locale.ENGLISH keeps the numbers in ASCII digits whatever the device locale.
                    String[] selectionArgs = {chatId, String.format(Locale.ENGLISH, "%d", Integer.valueOf(10)),
                            String.format(Locale.ENGLISH, "%d", Integer.valueOf(11)), String.format(Locale.ENGLISH, "%d", Integer.valueOf(2))};
                    try {
                        writableDatabase.delete("my_private_message", selection, selectionArgs);
                    } catch (SQLiteException e) {
                        // A failed delete is reported and the flow goes on, so the message is
                        // still sent.
                        kotlinx.coroutines.AppHelpers.reportException(e);
                    }
                }
                this.fragment.onSelectionChanged(false, true);
                this.fragment.closeReplyPanel();
                ChatFragment chatFragment = this.fragment;
                // The saved text is restored into the input before sendTextMessage is called.
                chatFragment.messageEditText.setText(chatFragment.initialSendMessage);
                this.fragment.sendTextMessage();
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
