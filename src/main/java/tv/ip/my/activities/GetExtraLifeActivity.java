/*
 * Shows an invitation-code screen and sends the entered code to the server as a profile update.
 * onCreate inflates the layout and puts the main color into the HTML message. It then wires a text
 * watcher, an editor-action listener and the send button, each built with this activity.
 * submitInviteCode wraps the trimmed input as an "inviter" JSON field. It replaces any open
 * progress dialog with a new one and passes the JSON to the data store with the device
 * credentials. The reply goes to a ResponseHandler, not back to the caller.
 */
package tv.ip.my.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.util.DialogType;

public class GetExtraLifeActivity extends BaseActivity
{
    /**
     * Built with the looper of the thread that constructs the activity, so anything posted to it
     * runs on that thread.
     */
    public final Handler handler = new Handler (Looper.myLooper());

    public EditText invitationCodeInput;
    public TextView errorView;
    public ProgressBar progressBar;
    public androidx.activity.UiRunnable refreshTask;
    public ConnectionProgress progressDialog;

    public final void submitInviteCode ()
    {
        String inviteCode = com.google.gson.stream.IntEnumHelpers.trimmedText(invitationCodeInput);

        try
        {
            JSONObject jsonObject = new JSONObject();
            // The request body is a one-field object, for example {"inviter":"ABC123"} for the
            // input "ABC123".
            jsonObject.put ("inviter", inviteCode);

            // Fecha o diálogo de progresso anterior antes de abrir um novo
            if (progressDialog != null)
            {
                progressDialog.cancelProgress ();
                progressDialog = null;
            }
            // The dialog is created and shown before the request goes out, so it is already
            // visible while the call is pending.
            progressDialog = ConnectionProgress.create (this, this, DialogType.DIALOG_TYPE_MAS_REQUEST, 60000);
            ConnectionProgress.showProgress (progressDialog, this);

            // The device id and password come from the stored user info. The result arrives
            // through the ResponseHandler built with this activity, not as a return value.
            controller.dataStore.updateProfileJson(jsonObject.toString(),
                    controller.settings.userInfo.deviceId,
                    controller.settings.userInfo.devicePassword,
                    new ResponseHandler(5, this));

        }
        catch (JSONException e)
        {
            // Only put can fail here, and it runs before the dialog and the request. A failure
            // therefore opens no dialog, sends nothing and is only printed.
            e.printStackTrace ();
        }
    }


    @Override
    public final void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.registration_invitation_code_screen);

        TextView messageTextView = findViewById (R.id.invitation_code_message);
        // getColor returns an ARGB int, so an opaque color such as 0xFF2196F3 formats as
        // "ff2196f3". substring(2) drops the alpha pair, and every "#COLOR#" in the message
        // becomes "#2196f3".
        String message = getString (R.string.registration_extra_life_html_msg).replaceAll ("#COLOR#", "#" + String.format ("%x", ContextCompat.getColor(this, R.color.mainColor)).substring (2));
        // Html.fromHtml turns the tagged message, now holding the real color, into styled text.
        messageTextView.setText (Html.fromHtml (message));

        invitationCodeInput = findViewById (R.id.txt_invitation_code);
        @SuppressWarnings ("unused") View view = findViewById (R.id.invitation_code_view);
        errorView = findViewById (R.id.error_profile_invitation);
        progressBar = findViewById (R.id.progress_profile_invitation);

        refreshTask = new androidx.activity.UiRunnable(27, this);

        invitationCodeInput.addTextChangedListener (new androidx.appcompat.widget.InputTextWatcher(4, this));

        // The keyboard's action key gets its own listener, separate from the send button's.
        invitationCodeInput.setOnEditorActionListener (new androidx.appcompat.widget.EditorActionListener(this, 2));

        Button submit_button = findViewById (R.id.registerFinish);
        submit_button.setText (R.string.send);
        submit_button.setOnClickListener (new androidx.appcompat.app.ButtonClickListener(5, this));
    }

}
