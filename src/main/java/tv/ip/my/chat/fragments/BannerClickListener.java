/*
 * Handles the two buttons of the banner editor in ChangeBannerFragment. Action 0 pops the
 * activity's back stack. Action 1, or any other code, checks the banner text and link from the
 * owner's inputs and sends them as a PUT through the notification client. A failed check shows a
 * long toast and stops before any request is made.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.util.NotificationType;

public final class BannerClickListener implements View.OnClickListener {
	public final int action;
	public final ChangeBannerFragment owner;

	public BannerClickListener(final ChangeBannerFragment owner, int action) {
		this.action = action;
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		switch (action) {
		case 0:
	        try {
	            owner.getActivity().getSupportFragmentManager().popBackStack();
	        } catch (Exception e) {
	            // ignored
	        }
	        break;
		case 1:
		default:
			final boolean enabled = owner.enableBannerCheckBox.isChecked();
			final String bannerText = owner.bannerTextInput.getText().toString();
			String bannerLink = owner.bannerLinkInput.getText().toString();
			
			// An enabled banner needs text and a link that is not blank; a disabled banner may be
			// saved with either field empty.
			if (enabled && ((bannerText.isEmpty()) || bannerLink.trim().isEmpty())) {
				Toast.makeText(owner.getContext(), "Para ativar o banner é preciso preencher o texto e o link.", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Trimming happens after the emptiness check, which already treats a link of only
			// spaces as empty.
			bannerLink = bannerLink.trim();
			
			if (!bannerLink.isEmpty() && !bannerLink.toLowerCase().startsWith("http://") && !bannerLink.toLowerCase().startsWith("https://")) {
				bannerLink = "http://" + bannerLink;
			}
			
			owner.bannerLinkInput.setText(bannerLink);
			
			if (!(bannerLink.isEmpty() || bannerLink.matches("(?:https?:\\/\\/|www\\.)[^\\/$.?#\\r\\n\\s][^\\r\\n\\s]*[.][^\\r\\n\\s]+"))) {
				Toast.makeText(owner.getContext(), "O link digitado é inválido. Corrija o link e tente novamente", Toast.LENGTH_LONG).show();
				return;
			}
			
            final NotificationClient notificationClient = ChatController.instance.dataStore;
            final String channel = ChatController.instance.username;
            final ResponseHandler responseHandler = new ResponseHandler(19, this);
            // A missing device id or secret is handed to the client listener's
            // onMissingCredentials; a null channel returns with no feedback.
            if (notificationClient.deviceId == null || notificationClient.secret == null) {
                notificationClient.listener.onMissingCredentials();
                return;
            }
            if (channel == null) {
                return;
            }
            // The PUT goes to /device/<deviceId>/channel/<channel>, with a body whose
            // action_banner object carries text, link and enabled.
            final String path = String.format("/device/%s/channel/%s", notificationClient.deviceId, channel);
            final JSONObject jsonObject = new JSONObject();
            final JSONObject actionBanner = new JSONObject();
            try {
                actionBanner.put("text", bannerText);
                actionBanner.put("link", bannerLink);
                actionBanner.put("enabled", enabled);
                jsonObject.put("action_banner", actionBanner);
                notificationClient.sendPut(path, okhttp3.RequestBody.create(jsonObject.toString(), BaseApiClient.jsonMediaType()), NotificationType.NOTIFICATION_SET_CHANNEL_BANNER, responseHandler);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            break;
		}
	}
}
