/*
 * Handles the reply to a room token request for one room feature. On error it shows a token error
 * dialog and calls markFeatureFailed, and also markFeatureReady with false on a 404. On success it
 * reads body.token, fills the placeholder in the message template and shows it with the room
 * topic. It then records the key and token in the settings and saves both collections to the
 * database as JSON. An empty token shows the error dialog instead, and success always ends with
 * markFeatureFailed(roomFeature, false).
 */
package tv.ip.my.activities;

import android.app.AlertDialog;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import strings.StringBuilders;
import tv.ip.box.R;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.NotificationType;

public final class TokenRequestCallback extends androidx.core.content.res.ApiCallback
{
	public final RoomFeaturesActivity activity;
	public final String messageTemplate;
	public final String tokenKey;
	public final UserFilterState roomFeature;

	public TokenRequestCallback(final String messageTemplate, final String tokenKey, final UserFilterState roomFeature, final RoomFeaturesActivity activity) {
		this.activity = activity;
		this.messageTemplate = messageTemplate;
		this.tokenKey = tokenKey;
		this.roomFeature = roomFeature;
	}

	@Override
	public final void onError(final ApiException ex, final String s, final NotificationType notificationType) {
		final RoomFeaturesActivity activity = this.activity;
		// The dialog is always built, but it is shown only while isActivityGone is false.
		final AlertDialog create = new AlertDialog.Builder(Objects.requireNonNull(activity)).setMessage(R.string.room_cards_token_error_msg).setPositiveButton(R.string.close, new DismissClickListener2(4)).create();
		if (!activity.isActivityGone()) {
			create.show();
		}
		final UserFilterState roomFeature = this.roomFeature;
		// A 404 also calls markFeatureReady with false. Any other code, or a null exception, only
		// calls markFeatureFailed.
		if (ex != null && ex.code == 404) {
			activity.markFeatureFailed(roomFeature, false);
			activity.markFeatureReady(roomFeature, false);
			return;
		}
		activity.markFeatureFailed(roomFeature, false);
	}

	@Override
	public final void onSuccess(final JSONObject jsonObject, final NotificationType notificationType) {
		// A missing body or token becomes an empty string, which takes the error-dialog path
		// below.
		final JSONObject optJSONObject = jsonObject.optJSONObject("body");
		Objects.toString(optJSONObject);
		String optString;
		if (optJSONObject != null) {
			optString = optJSONObject.optString("token", "");
		}
		else {
			optString = "";
		}
		final boolean empty = optString.isEmpty();
		final RoomFeaturesActivity activity = this.activity;
		if (empty) {
			final AlertDialog create = new AlertDialog.Builder(Objects.requireNonNull(activity)).setMessage(R.string.room_cards_token_error_msg).setPositiveButton(R.string.close, new DismissClickListener2(5)).create();
			if (!activity.isActivityGone()) {
				create.show();
			}
		}
		else {
			final StringBuilder builder = new StringBuilder("{{");
			final String tokenKey = this.tokenKey;
			// Wraps the key in double braces, so key "code" gives "{{code}}". String.replace then
			// substitutes the token for every occurrence in the template.
			final String placeholder = StringBuilders.appendAndBuild(builder, tokenKey, "}}");
			activity.showMessage(this.messageTemplate.replace(placeholder, optString), activity.roomInfo.topic);
			final ChatController n = activity.controller;
			final SettingsStore settings = n.settings;
			// Only a non-empty key with a non-empty token is stored. The key goes into knownTokens
			// and the key-token pair into externalTokens.
			if (tokenKey != null && !tokenKey.isEmpty() && !optString.isEmpty()) {
				settings.knownTokens.add(tokenKey);
				settings.externalTokens.put(tokenKey, optString);
				try {
					// Both collections are serialized whole and written under know_tokens_key and
					// external_tokens_key. Any exception is swallowed, so the in-memory settings
					// may be updated while the stored copies are not.
					final JSONArray jsonArray = new JSONArray(settings.knownTokens);
					final JSONObject jsonObject2 = new JSONObject(settings.externalTokens);
					final ChatDatabase instance = ChatDatabase.instance;
					final String jsonArray2 = jsonArray.toString();
					instance.setStringSetting("know_tokens_key", jsonArray2);
					final ChatDatabase instance2 = ChatDatabase.instance;
					final String string = jsonObject2.toString();
					instance2.setStringSetting("external_tokens_key", string);
				}
				catch (Exception ex2) {}
			}
		}
		final int no_ROOM_TYPE = RoomFeaturesActivity.NO_ROOM_TYPE;
		// Runs on both the empty-token path and the shown-message path.
		activity.markFeatureFailed(this.roomFeature, false);
	}
}
