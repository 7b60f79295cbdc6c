/*
 * Receives the answer to a push token request and stores the token under one of two settings,
 * chosen by mode. Mode 0 saves it as the push token, and any other mode saves it as the SNS push
 * token. The token is saved only on success. On error, only mode 0 reports to ChatController, and
 * other modes stay silent.
 */
package tv.ip.my.activities;

import org.json.JSONObject;

import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.util.NotificationType;

public final class PushTokenCallback extends androidx.core.content.res.ApiCallback {
	public final int mode;

	/**
	 * The token that was sent; it is saved to the settings only after the server accepts it.
	 */
	public final String key;
	public final BaseActivity owner;

	public PushTokenCallback(BaseActivity owner, String key, int mode) {
		this.mode = mode;

		this.owner = owner;
		this.key = key;
	}

	@Override
	public final void onError(ApiException apiException, String reason, NotificationType notificationType) {
		// Only mode 0 errors reach ChatController.onRequestError, with no reason text passed on.
		if (this.mode == 0) {
			ChatController.instance.onRequestError(apiException, null, notificationType);
		}
	}

	@Override
	public final void onSuccess(JSONObject response, NotificationType type) {
		int mode = this.mode;
		String token = this.key;
		BaseActivity owner = this.owner;

		switch (mode) {
			case 0:
				owner.controller.settings.setPushToken(token);
				// response must be non-null here, since toString is called on it.
				response.toString();
				return;
			default:
				owner.controller.settings.setSnsPushToken(token);
				response.toString();
				return;
		}
	}
}
