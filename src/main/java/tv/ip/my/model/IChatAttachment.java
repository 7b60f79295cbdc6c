package tv.ip.my.model;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attachment of a legacy chat message: its row view, its text for the IRM chat and the
 * services, its notification text, whether its media must be uploaded first, and its click.
 */
public interface IChatAttachment {
    View getView(int position, View convertView, ViewGroup parent);

    boolean isUploadRequired();

    String getIrmMessage() throws JSONException;

    JSONObject getServiceMessage() throws JSONException;

    String getNotificationText();

    void onClick(View view);
}
