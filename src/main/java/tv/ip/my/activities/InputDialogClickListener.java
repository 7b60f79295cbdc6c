package tv.ip.my.activities;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import tv.ip.box.R;
import tv.ip.my.cloudStream.Callback;
import tv.ip.my.model.MediaItem;

/**
 * Apply button of the media library's text dialogs (kind 2: rename a file). A non-empty new name
 * is sent to the cloud library; the list is reloaded once the server took it.
 */
public final class InputDialogClickListener implements DialogInterface.OnClickListener, Callback {
    public final MyMediaLibraryListActivity activity;
    public final MediaItem item;
    public final EditText input;
    public final int kind;

    public InputDialogClickListener(MyMediaLibraryListActivity activity, MediaItem item, EditText input, int kind) {
        this.activity = activity;
        this.item = item;
        this.input = input;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString().trim();
        dialog.dismiss();
        if (name.isEmpty() || name.equals(item.fileName)) {
            return;
        }
        activity.cloudStream.setMedia(item.id, name, null, this);
    }

    @Override
    public final void onSuccess(Object result) {
        activity.runOnUiThread(activity::loadLibrary);
    }

    @Override
    public final void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.server_error, Toast.LENGTH_SHORT).show());
    }
}
