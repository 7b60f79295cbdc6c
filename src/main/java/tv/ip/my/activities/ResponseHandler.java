/*
 * Routes the outcome of a server request back to the screen or object that started it. The
 * constructor stores a kind and a target whose type depends on the kind. onSuccess and onError
 * each switch on the kind, cast the target and, in most cases, hand view work to runOnUiThread or
 * a main-looper Handler. Some kinds first do storage work directly in the callback, such as saving
 * settings, building a realm or matching contacts. Kind 25 starts a further request whose answer
 * comes back through a new handler of kind 24.
 */
package tv.ip.my.activities;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.BannerClickListener;
import tv.ip.my.chat.fragments.ChangeBannerFragment;
import tv.ip.my.chat.fragments.ChangeWelcomeMessageFragment;
import tv.ip.my.chat.fragments.ChannelEventSetupFragment;
import tv.ip.my.chat.fragments.ChatListAdapter;
import tv.ip.my.chat.fragments.ConversationListFragment;
import tv.ip.my.chat.fragments.UiUpdateRunnable;
import tv.ip.my.chat.fragments.FriendsListFragment;
import tv.ip.my.chat.fragments.ItemClickListener;
import tv.ip.my.chat.fragments.ProfileFragment;
import tv.ip.my.chat.fragments.WebViewFragment;
import tv.ip.my.chat.fragments.WelcomeMessageClickListener;
import tv.ip.my.metaverse.MetaverseRoomFragment;
import tv.ip.my.metaverse.RoomRunnable;
import tv.ip.my.model.RealmInfo;
import tv.ip.my.model.User;
import tv.ip.my.model.UserBase;
import tv.ip.my.util.NotificationType;

/**
 * Request callback; {@code kind} selects which request it answers and how the target is updated.
 */
public final class ResponseHandler extends androidx.core.content.res.ApiCallback {
	/**
	 * Kind 1 is used only by onError and kinds 0, 15 and 22 only by onSuccess. Any other kind falls to default,
	 * and both callbacks do nothing for it.
	 */
	public final int kind;
	/**
	 * The cast used depends on the kind: an activity, a fragment, a listener or a runnable. A
	 * target of the wrong type throws ClassCastException when the callback runs.
	 */
	public final Object target;

	public ResponseHandler(final int kind, final Object target) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * JSONException from a missing or mistyped key propagates to the caller unless the kind wraps
	 * its work in try. Kinds 18 to 22 and 25 to 27 do wrap their work.
	 */
	@Override
	public final void onSuccess(final JSONObject response, final NotificationType action) throws JSONException {
		switch (this.kind) {
		case 0:
			((BaseVideoActivity) ((MultiChoiceClickListener) this.target).activity).runOnUiThread(new androidx.appcompat.widget.ReplyRunnable(this, 27, response));
			return;
		case 2:
			((MultiRealmRegistrationRunnable) this.target).activity.runOnUiThread(new androidx.activity.UiRunnable(23, this));
			return;
		case 3:
			// This is an exact class check. A body that is an array, a string or a JSON null is
			// skipped silently, but a missing "body" key makes get throw JSONException out of onSuccess.
			if (response.get("body").getClass() == JSONObject.class) {
				// This cannot throw, because the class check above has just confirmed the type.
				final JSONObject body = response.getJSONObject("body");
				final BoxMultiRealmRegistrationActivity activity = (BoxMultiRealmRegistrationActivity) this.target;
				final RealmInfo realm = new RealmInfo();
				// With a null fallback, each absent key leaves its field null. code also decides
				// below whether registration continues.
				final String code = body.optString("code", null);
				realm.id = code;
				realm.name = body.optString("canonical_name", null);
				realm.url = body.optString("logo_url", null);
				// The RealmInfo field names differ from the JSON keys: group holds webview_url and
				// description holds google_client_id.
				realm.group = body.optString("webview_url", null);
				realm.idSuffix = body.optString("nick_suffix", null);
				realm.description = body.optString("google_client_id", null);
				realm.enabled = body.optBoolean("create_on_signin", false);
				
				// optJSONArray gives null for a missing or non-array key, so sourceNames becomes
				// an empty list rather than null. Each element goes through optString, so a
				// non-string entry is stored as text instead of throwing.
				final JSONArray sources = body.optJSONArray("allowed_signin");
				if (sources != null) {
					final ArrayList<String> list = new ArrayList<>();
					for (int i = 0; i < sources.length(); ++i)
						list.add(sources.optString(i));
					realm.sourceNames = list;
				} else
					realm.sourceNames = new ArrayList<>();
				
				// The same rule applies to tags: a missing or non-array signin_domain gives an
				// empty list.
				final JSONArray domains = body.optJSONArray("signin_domain");
				if (domains != null) {
					final ArrayList<String> list = new ArrayList<>();
					for (int i = 0; i < domains.length(); ++i)
						list.add(domains.optString(i));
					realm.tags = list;
				} else
					realm.tags = new ArrayList<>();
				
				// realmInfo is set before the code check, so the steps below and the download
				// callback read it from the activity. Both failure branches reset it to null.
				activity.realmInfo = realm;
				
				// The realm is written to settings before the DataStore is built from
				// realmInfo.id. An exception in this block clears realmInfo and shows the generic
				// error message.
				if (code != null) {
					try {
						activity.controller.settings.setRealm(code, false);
						// The notification client receives realmInfo.id, which equals code at this
						// point.
						activity.cloudStream.setTarget(new NotificationClient(activity, activity.cloudStream, activity.realmInfo.id, ChatController.instance.settings.deviceTag, ChatController.instance.settings.apiBaseUrl));
						if(activity.realmInfo.url != null) {
							// With a logo URL, the flow continues in the download callback of kind
							// 7. Without one, imageData is cleared and
							// MultiRealmRegistrationRunnable mode 5 runs on the UI thread instead.
							activity.controller.dataStore.downloadFile(activity.realmInfo.url, new com.google.firebase.messaging.AppCallback(7, activity));
						} else {
							activity.realmInfo.imageData = null;
							activity.runOnUiThread(new MultiRealmRegistrationRunnable(activity, 5));
						}
					} catch (final Exception ignore) {
						final String errorMsg = activity.getString(R.string.realm_code_dialog_error);
						activity.realmInfo = null;
						activity.runOnUiThread(new RealmRegistrationTask(activity, errorMsg, 1));
					}
				} else {
					// A body without "code" shows the same generic message that onError uses for non-404
					// failures.
					final String errorMsg = activity.getString(R.string.realm_code_dialog_error);
					activity.realmInfo = null;
					activity.runOnUiThread(new RealmRegistrationTask(activity, errorMsg, 1));
				}
			}
			return;
		case 4:
			((GetExtraLifeActivity) ((androidx.activity.UiRunnable) this.target).target).runOnUiThread(new androidx.activity.UiRunnable(26, this));
			return;
		case 5:
			// The setting is deleted here, before cleanup runnable 0 is posted. The error path
			// posts runnable 1 and leaves the setting in place.
			ChatDatabase.instance.deleteSetting("need_complete_profile_key");
			((GetExtraLifeActivity) this.target).runOnUiThread(new GetExtraLifeCleanupRunnable(this, 0));
			return;
		case 6: {
			// A missing or non-object body throws here, before the URLs are set, so no UI task
			// runs.
			final JSONObject body = response.getJSONObject("body");
			((MyAcceptTerms) this.target).termsUrl = ((MyAcceptTerms) this.target).getString(R.string.terms_url);
			((MyAcceptTerms) this.target).privacyUrl = ((MyAcceptTerms) this.target).getString(R.string.privacy_url);
			// Without a revision key, termsVersion keeps its previous value.
			if (body.has("revision")) {
				((MyAcceptTerms) this.target).termsVersion = body.getString("revision");
			}
			body.toString();
			((MyAcceptTerms) this.target).runOnUiThread(new TermsUiTask(this, 0));
			return;
		}
		case 7: {
			// The response is not read. Success only reloads the group, and the error path does
			// nothing.
			final MyGroupProfileActivity groupActivity = ((GroupProfileDialogListener) this.target).activity;
			int defaultState = MyGroupProfileActivity.MAX_MEMBERS_UNUSED;
			groupActivity.loadGroup();
			return;
		}
		case 8:
			// A non-object body is skipped silently. Otherwise the user is parsed and stored, and
			// its display name becomes the contact name before refresh runnable 0 runs.
			if (response.get("body").getClass() == JSONObject.class) {
				final UserBase user = User.parseAndStore(response.getJSONObject("body"), null);
				((MyPrivateMessageActivity) this.target).contactName = user.getDisplayName();
				((MyPrivateMessageActivity) this.target).runOnUiThread(new PrivateMessageRefresher(this, 0));
			}
			return;
		case 9:
			((InvitationCodeRunnable) this.target).activity.runOnUiThread(new UiTaskRunnable(9, this));
			return;
		case 10:
			((InvitationCodeRunnable) this.target).activity.runOnUiThread(new UiTaskRunnable(10, this));
			return;
		case 11:
			// Nothing happens while the activity is finishing. A missing lifes key stores -1. For
			// example, {"lifes": 3} writes 3 to the controller settings and to the database, then
			// passes 3 to the runnable in mode 3.
			if (!((MyProfileActivity) this.target).isFinishing()) {
				final JSONObject body = response.getJSONObject("body");
				final int lives = body.optInt("lifes", -1);
				((MyProfileActivity) this.target).controller.settings.livesCount = lives;
				ChatDatabase.instance.setIntegerSetting("lives_key", lives);
				((MyProfileActivity) this.target).runOnUiThread(new androidx.viewpager2.widget.IntValueRunnable(lives, 3, this));
			}
			return;
		case 12:
			((RegistrationErrorRunnable) this.target).activity.runOnUiThread(new UiTaskRunnable(11, this));
			return;
		case 13:
			((RegistrationErrorRunnable) this.target).activity.runOnUiThread(new UiTaskRunnable(12, this));
			return;
		case 14:
			((RegistrationErrorRunnable) this.target).activity.runOnUiThread(new UiTaskRunnable(13, this));
			return;
		case 15:
			// A missing or non-array body makes getJSONArray throw JSONException out of onSuccess.
			final JSONArray array = response.getJSONArray("body");
			if (array == null) {
				return;
			}
			for (int i = 0; i < array.length(); ++i) {
				// Each item is parsed in its own try, so an entry without a nick or that is not an
				// object is logged and skipped, and later entries still load.
				try {
					final JSONObject item = array.getJSONObject(i);
					if (item != null) {
						final tv.ip.my.model.UserBase user2 = new tv.ip.my.model.User(item.getString("nick"));
						// A missing name falls back to the nick. avatarId is only set when the key
						// is present.
						user2.name = (item.has("name") ? item.getString("name") : user2.nick);
						if (item.has("avatar_id")) {
							user2.avatarId = item.getString("avatar_id");
						}
						// While pendingReset is set, users are not added, but the runnable below
						// still receives the full array.
						if (!((MySearchUserList) this.target).pendingReset) {
							((MySearchUserList) this.target).userList.add(user2);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			((MySearchUserList) this.target).runOnUiThread(new ActionRunnable(this, 12, array));
			return;
		case 16:
			((ReportActivity) ((androidx.appcompat.app.ButtonClickListener) this.target).target).runOnUiThread(new UiTaskRunnable(19, this));
			return;
		case 17:
			final ChatDatabase aInstance = ChatDatabase.instance;
			// The accepted version is stored before the screen closes. The failure path in onError
			// closes the screen without storing it.
			aInstance.setStringSetting("accepted_terms_version", (String) ((androidx.appcompat.widget.ValueClickListener) this.target).value);
			((ViewAndAcceptTerms) ((androidx.appcompat.widget.ValueClickListener) this.target).owner).dismissDialog();
			((ViewAndAcceptTerms) ((androidx.appcompat.widget.ValueClickListener) this.target).owner).finish();
			return;
		case 18:
			try {
				// Only a channel banner response is forwarded, and other actions are ignored. If
				// the fragment is detached, getActivity returns null, and the resulting exception
				// is swallowed.
				if (action == NotificationType.NOTIFICATION_GET_CHANNEL_BANNER) {
					((ChangeBannerFragment) this.target).getActivity().runOnUiThread(new ActionRunnable(this, 15, response));
				}
				return;
			} catch (Exception ignore) {
				return;
			}
		case 19:
			// Pops the back stack to leave the banner screen. Any failure, such as a detached
			// fragment, is ignored.
			try {
				((BannerClickListener) this.target).owner.getActivity().getSupportFragmentManager().popBackStack();
			} catch (Exception ignore) {
			}
			return;
		case 20:
			try {
				// Only a welcome message response is forwarded. Errors are swallowed as in kind
				// 18.
				if (action == NotificationType.NOTIFICATION_GET_CHANNEL_WELCOME_MESSAGE) {
					((ChangeWelcomeMessageFragment) this.target).getActivity().runOnUiThread(new ActionRunnable(this, 16, response));
				}
				return;
			} catch (Exception ignore) {
				return;
			}
		case 21:
			// Leaves the welcome message screen by popping the back stack. Failures are ignored.
			try {
				((WelcomeMessageClickListener) this.target).fragment.getActivity().getSupportFragmentManager().popBackStack();
			} catch (Exception ignore) {
			}
			return;
		case 22:
			// Both the action and the response go to the runnable, so the runnable picks the
			// update. A detached fragment is ignored.
			try {
				((ChannelEventSetupFragment) this.target).getActivity().runOnUiThread(new androidx.core.provider.ResultRunnable(12, this, action, response));
			} catch (Exception ignore) {
			}
			return;
		case 23:
			return;
		case 24:
			// This is the callback for the hello message sent in kind 25. Clearing the flag stops
			// a second hello. A failed send (onError, kind 24) leaves the flag set.
			ChatDatabase.instance.setBooleanSetting("send_hello_to_contacts_key", false);
			return;
		case 25:
			try {
				// Only an array body is handled. Each entry with phoneInput is matched against the
				// phone numbers of the current search results, ignoring case.
				if (response.get("body").getClass() == JSONArray.class) {
					final JSONArray bodyArray = response.getJSONArray("body");
					final JSONArray nicks = new JSONArray();
					boolean hasFound = false;
					
					for (int ind = 0; ind < bodyArray.length(); ind++) {
						final JSONObject user3 = bodyArray.getJSONObject(ind);
						if (user3.has("phoneInput")) {
							final String phone = user3.getString("phoneInput");
							final FriendsListFragment list = (FriendsListFragment) this.target;
							final ArrayList<tv.ip.my.model.User> listItems = list.searchResults;
							tv.ip.my.model.User result = null;
							// This is a linear search that stops at the first user whose number
							// matches. Later duplicates are left unchanged.
							final Iterator<tv.ip.my.model.User> it = listItems.iterator();
							while (it.hasNext()) {
								final User item = it.next();
								if (item.phoneNumber.equalsIgnoreCase(phone)) {
									result = item;
									break;
								}
							}
							if (result != null) {
								result.guest = true;
								final String nick = user3.getString("nick");

								result.nick = nick;
								// The nick and phone pair is stored in the database, and the nick
								// is collected as a hello target.
								ChatDatabase.instance.setPhoneNumber(nick, phone);
								nicks.put(nick);
								hasFound = true;
							}
						}
					}

					// The refresh and the hello only run when at least one contact matched, so
					// nicks is never empty when it is sent.
					if (hasFound) {
						try {
							((FriendsListFragment) this.target).getActivity().runOnUiThread(new tv.ip.my.chat.fragments.ActionRunnable(0, this));
						} catch (Exception e) {
							e.printStackTrace();
						}

						final boolean isGuest = ChatController.instance.settings.isSpecialUser;
						final Boolean hello = ChatDatabase.instance.getBooleanSetting("send_hello_to_contacts_key");
						// The setting is a nullable Boolean, so only an explicitly stored true
						// sends the hello.
						if (hello != null && hello) {
							final JSONObject body2 = new JSONObject();
							body2.put("type", "text");
							body2.put("sent", ChatController.instance.getUptime());
							body2.put("text", ((FriendsListFragment) this.target).getResources().getString(R.string.hello_message));
							body2.put("targets", nicks);
							body2.put("read_once", true);
							body2.put("no_confirm", true);
							// The message id is the uptime as text, taken from a second getUptime
							// call, so it can differ from the sent value. Kind 24 does not use its
							// target.
							ChatController.instance.dataStore.sendChatMessage(new ResponseHandler(24, this), String.valueOf(ChatController.instance.getUptime()), body2);
						}
						return;
					}
					return;
				}
				return;
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}
		case 26:
			// Only NOTIFICATION_SET_FOLLOW triggers the list update here. On failure, onError always
			// posts the update and reports the error.
			if (action == NotificationType.NOTIFICATION_SET_FOLLOW) {
				try {
					((ConversationListFragment) ((ChatListAdapter) ((ItemClickListener) this.target).adapter).host).getActivity().runOnUiThread(new UiUpdateRunnable(this, 0));
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
			return;
		case 27:
			try {
				((ProfileFragment) this.target).getActivity().runOnUiThread(new androidx.core.provider.ResultRunnable(13, this, action, response));
				return;
			} catch (Exception e15) {
				e15.printStackTrace();
				return;
			}
		case 28: {
			Objects.toString(response);
			// The URL is read from body when that key exists, and from the top level of the
			// response otherwise. A body that is present but not an object still throws.
			final JSONObject body = response.has("body") ? response.getJSONObject("body") : response;
			// A missing key gives an empty string, which takes the failure branch.
			final String metaverseUrl = body.optString("metaverse_url", "");
			if (metaverseUrl.isEmpty()) {
				String msg = ((MetaverseRoomFragment) this.target).getString(R.string.metaverse_join_failed_dialog_message);
				// Users with realm edit rights also see the reason, as "<dialog
				// message>\n\n(missing metaverse_url)".
				if (ChatController.instance.settings.getUserRoleInfoOrDefault().hasRealmEditRights()) {
					msg = String.format("%s\n\n(%s)", msg, "missing metaverse_url");
				}
				// The dialog is posted through a main-looper Handler so it runs on the UI thread.
				// RoomRunnable gets mode 1 here and mode 0 on the error path.
				new Handler(Looper.getMainLooper()).post(new RoomRunnable(this, msg, 1));
			} else {
				final WebViewFragment page = (MetaverseRoomFragment) this.target;
				int unusedCount = MetaverseRoomFragment.UNUSED_COUNT;
				// url is assigned before loadUrl, so both hold the same built URL.
				page.loadUrl(page.url = MetaverseRoomFragment.buildUrl(metaverseUrl));
			}
			return;
		}
		default:
			return;
		}
	}

	/**
	 * Handles failures for the same kinds. error may be null, which kinds 3 and 17 treat as code
	 * 0. message supplies extra text for kinds 16, 17 and 28.
	 */
	@Override
	public final void onError(final ApiException error, final String message, final NotificationType action) {
		switch (this.kind) {
		case 1:
			((ChannelDialogListener) this.target).host.runOnUiThread(new androidx.activity.UiRunnable(22, this));
			return;
		case 2:
			((MultiRealmRegistrationRunnable) this.target).activity.runOnUiThread(new ActionRunnable(this, 0, error));
			return;
		case 3:
			// Code 0, from a null error or a zero code, shows the connection error text. 404 shows
			// the not-found text, and any other code, for example 500, shows the generic text.
			final int errorCode = (error != null) ? error.code : 0;
			final String errorMsg;
			if (errorCode != 0) {
				if (errorCode == 404) {
					errorMsg = ((BoxMultiRealmRegistrationActivity) this.target).getString(R.string.realm_code_dialog_not_found_error);
				} else {
					errorMsg = ((BoxMultiRealmRegistrationActivity) this.target).getString(R.string.realm_code_dialog_error);
				}
			} else {
				errorMsg = ((BoxMultiRealmRegistrationActivity) this.target).getString(R.string.realm_code_dialog_connection_error);
			}
			((BoxMultiRealmRegistrationActivity) this.target).realmInfo = null;
			((BoxMultiRealmRegistrationActivity) this.target).runOnUiThread(new RealmRegistrationTask(((BoxMultiRealmRegistrationActivity) this.target), errorMsg, 1));
			return;
		case 4:
			((GetExtraLifeActivity) ((androidx.activity.UiRunnable) this.target).target).runOnUiThread(new ActionRunnable(this, 2, error));
			return;
		// On failure, the profile-completion setting stays stored, and only cleanup runnable 1 is
		// posted.
		case 5:
			if (error != null && error.body != null) {
				try {
					new JSONArray((String) error.body);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			((GetExtraLifeActivity) this.target).runOnUiThread(new GetExtraLifeCleanupRunnable(this, 1));
			return;
		case 6:
			((MyAcceptTerms) this.target).runOnUiThread(new TermsUiTask(this, 1));
			return;
		// Kinds 7 and 11 ignore failures, so the group is not reloaded and the lives count is
		// unchanged.
		case 7:
			return;
		// The controller handles the error for the target user first, then refresh runnable 1 runs
		// on the UI thread.
		case 8:
			((MyPrivateMessageActivity) this.target).controller.onRequestError(error, ((MyPrivateMessageActivity) this.target).targetUser, action);
			((MyPrivateMessageActivity) this.target).runOnUiThread(new PrivateMessageRefresher(this, 1));
			return;
		case 9:
			((InvitationCodeRunnable) this.target).activity.runOnUiThread(new ActionRunnable(this, 6, error));
			return;
		case 10:
			((InvitationCodeRunnable) this.target).activity.runOnUiThread(new ActionRunnable(this, 7, error));
			return;
		case 11:
			return;
		case 12:
			((RegistrationErrorRunnable) this.target).activity.runOnUiThread(new ActionRunnable(this, 8, error));
			return;
		case 13:
			((RegistrationErrorRunnable) this.target).activity.runOnUiThread(new ActionRunnable(this, 9, error));
			return;
		case 14:
			((RegistrationErrorRunnable) this.target).activity.runOnUiThread(new ActionRunnable(this, 10, error));
			return;
		case 17:
			// Produces, for example, "Failed to update terms revision: [500] Server Error :
			// detail", using 0 and empty text when error or message is null. Locale.ENGLISH keeps
			// the code in ASCII digits.
			final int errorCode2 = (error != null) ? error.code : 0;
			final String errorMessage = (error != null) ? error.message : "";
			final String errorBody;
			if(message != null) {
				errorBody = message.toString();
			} else {
				errorBody = "";
			}
			final String msg = String.format(Locale.ENGLISH,"Failed to update terms revision: [%d] %s : %s", errorCode2, errorMessage, errorBody);
			kotlinx.coroutines.AppHelpers.reportException(new Exception(msg));
			((ViewAndAcceptTerms) ((androidx.appcompat.widget.ValueClickListener) this.target).owner).dismissDialog();
			((ViewAndAcceptTerms) ((androidx.appcompat.widget.ValueClickListener) this.target).owner).finish();
			return;
		// Both the error and the raw message go to the report screen's runnable.
		case 16:
			((ReportActivity) ((androidx.appcompat.app.ButtonClickListener) this.target).target).runOnUiThread(new androidx.core.provider.ResultRunnable(9, this, error, message));
			return;
		// Kinds 18 to 21, 23 and 24 ignore failures.
		case 18:
		case 20:
		case 23:
			return;
		case 19:
		case 21:
			return;
		case 24:
			return;
		// The failure goes to the controller's shared error handling, with no target user.
		case 25:
			ChatController.instance.onRequestError(error, null, action);
			return;
		// The list update is posted before the controller reports the error. A detached fragment
		// only logs.
		case 26:
			try {
				((ConversationListFragment) ((ChatListAdapter) ((ItemClickListener) this.target).adapter).host).getActivity().runOnUiThread(new UiUpdateRunnable(this, 1));
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			ChatController.instance.onRequestError(error, null, action);
			return;
		// The action and the error go to the profile runnable. A detached fragment is logged and
		// skipped.
		case 27:
			try {
				((ProfileFragment) this.target).getActivity().runOnUiThread(new androidx.core.provider.ResultRunnable(14, this, action, error));
			} catch (Exception e15) {
				e15.printStackTrace();
			}
			return;
		case 28:
			// The server message is appended only when it is non-empty and the user has realm edit
			// rights. A null message counts as empty.
			String msg2 = ((MetaverseRoomFragment) this.target).getString(R.string.metaverse_join_failed_dialog_message);
			final String m = message != null ? message : "";
			if (!m.isEmpty() && ChatController.instance.settings.getUserRoleInfoOrDefault().hasRealmEditRights()) {
				msg2 = String.format("%s\n\n(%s)", msg2, m);
			}
			new Handler(Looper.getMainLooper()).post(new RoomRunnable(this, msg2, 0));
			return;
		default:
			return;
		}
	}
}
