package tv.ip.my.activities;

import org.json.JSONObject;

import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.util.NotificationType;

/**
 * Saves the token held in key. Mode 0 saves it as the push token, and other modes save it as the
 * SNS push token.
 */
public final class FontLoadCallback extends androidx.core.content.res.ApiCallback {
	public final int mode;

	public final String key;
	public final BaseActivity owner;

	public FontLoadCallback(BaseActivity owner, String key, int mode) {
		this.mode = mode;

		this.owner = owner;
		this.key = key;
	}

	@Override
	public final void onError(ApiException apiException, String reason, NotificationType notificationType) {
		// Only mode 0 reports errors to the controller. Other modes ignore failures.
		if (this.mode == 0) {
			ChatController.instance.onRequestError(apiException, null, notificationType);
		}
	}

	@Override
	public final void onSuccess(JSONObject jSONObject_1, NotificationType type) {
		int mode = this.mode;
		String rc = this.key;
		BaseActivity owner = this.owner;

		switch (mode) {
			case 0:
				owner.controller.settings.setPushToken(rc);
				// jSONObject_1 must be non-null here, since toString is called on it.
				jSONObject_1.toString();
				return;
			default:
				owner.controller.settings.setSnsPushToken(rc);
				jSONObject_1.toString();
				return;
		}
	}
}
