/*
 * Drives the main activity from three kinds of callback, chosen by the action code. As a LiveData
 * observer it decodes a command and Bundle pair into opening a channel, closing the drawer,
 * changing the search bar, switching tabs or updating the location. As an activity-result callback
 * it turns a picked nick into a private chat (action 0) or a JSON list of users into a call (any
 * other action). As an Action it switches to tab 1, 3 or 4, or to tab 5 for any other code.
 */
package tv.ip.my.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import tv.ip.my.util.Action;

public final class MainActivityCallback implements androidx.lifecycle.Observer<Object>, Action, androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>
{
	public final int action;
	public final MyMainActivity activity;

	public MainActivityCallback(final MyMainActivity activity, final int action)
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onChanged(final Object object)
	{
		// The observed value must be a Pair of String and Bundle, or this cast throws. A null
		// command is ignored, and unknown commands reach the default branch and do nothing.
		final Pair<String, Bundle> pair = (Pair<String, Bundle>)object;
		final MyMainActivity activity = this.activity;
		final String first = pair.first;
		final Bundle bundle = pair.second;
		if (first == null) {
			return;
		}
		switch (first) {
			case "REQUEST_ENTER_CHANNEL": {
				try {
					// A missing or empty channel name is skipped. Exceptions from opening the
					// channel are printed and swallowed, so they do not escape onChanged.
					final String string = bundle.getString("EXTRA_CHANNEL", "");
					if (!string.isEmpty()) {
						activity.openChannel(string, bundle);
					}
				}
				catch (Exception ex2) {
					ex2.printStackTrace();
				}
				return;
			}
			case "CLOSE_DRAWER_VIEW": {
				activity.drawerLayout.closeDrawers();
				return;
			}
			case "SEARCH_BAR_ACTIONS": {
				// EXTRA_ACTION 3 clears the search and refreshes, 2 resets the search bar and 1
				// opens it. A missing value reads as 0, which like any other value does nothing.
				switch (bundle.getInt("EXTRA_ACTION", 0)) {
					case 3: {
						activity.clearSearchAndRefresh();
						break;
					}
					case 2: {
						activity.resetSearchBar();
						break;
					}
					case 1: {
						// Opening the search bar is skipped while the activity is not resumed.
						if (!activity.isResumed) {
							return;
						}
						activity.updateFloatingMenuButton(View.GONE);
						// The toolbar and search bar swap places.
						activity.toolbar.setVisibility(View.GONE);
						activity.searchBar.setVisibility(View.VISIBLE);
						activity.searchInput.requestFocus();
						((InputMethodManager)activity.getSystemService("input_method")).showSoftInput(activity.searchInput, InputMethodManager.SHOW_IMPLICIT);
						// The fragment for the current tab gets onDismiss: tab 1 channels, 2
						// classes, 3 conversations, 4 friends. Any other tab, or a null fragment,
						// is left alone.
						final int currentTab = activity.currentTab;
						if (currentTab == 1) {
							final MyActivityListener channelFragment = activity.channelFragment;
							if (channelFragment != null) {
								channelFragment.onDismiss();
							}
						}
						else if (currentTab == 3) {
							final MyActivityListener conversationFragment = activity.conversationFragment;
							if (conversationFragment != null) {
								conversationFragment.onDismiss();
							}
						}
						else if (currentTab == 4) {
							final MyActivityListener friendsFragment = activity.friendsFragment;
							if (friendsFragment != null) {
								friendsFragment.onDismiss();
							}
						}
						else if (currentTab == 2) {
							final MyActivityListener classesFragment = activity.classesFragment;
							if (classesFragment != null) {
								classesFragment.onDismiss();
							}
						}
						break;
					}
				}
				return;
			}
			case "SET_CONVERSATION_TAB": {
				final int int1 = bundle.getInt("EXTRA_TAB", 0);
				// Falls back to the first tab when no tab matches the requested value
				int n = 1;
				// Each candidate from IntEnum.values(5) is compared by its ordinal with EXTRA_TAB,
				// and the loop stops at the first match.
				for (final int candidate : androidx.compose.ui.node.IntEnum.values(5)) {
					if (int1 == androidx.compose.ui.node.IntEnum.ordinal(candidate)) {
						n = candidate;
						break;
					}
				}
				activity.selectTab(n);
				// For any tab except the one with ordinal 2, the work ends once the tab is
				// selected. That tab also resets the conversation fragment, when present, and
				// schedules a refresh with false.
				if (androidx.compose.ui.node.IntEnum.ordinal(n) != 2) {
					return;
				}
				final MyActivityListener conversationFragment2 = activity.conversationFragment;
				if (conversationFragment2 != null) {
					conversationFragment2.onReset();
				}
				activity.scheduleRefresh(false);
				return;
			}
			case "SET_LOCATION": {
				try {
					// Missing coordinates read as 0.0. updateLocation takes latitude before
					// longitude, the reverse of the order they are read in.
					final double longitude = bundle.getDouble("EXTRA_LONGITUDE", 0.0);
					final double latitude = bundle.getDouble("EXTRA_LATITUDE", 0.0);
					activity.controller.updateLocation(latitude, longitude);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				return;
			}
			default: {
				return;
			}
		}
	}

	@Override
	public void onActivityResult(final androidx.activity.result.ActivityResult o) {
		switch (action) {
			case 0: {
				final androidx.activity.result.ActivityResult result = o;
				final MyMainActivity activity = this.activity;
				// Results other than RESULT_OK, such as a cancelled picker, are ignored.
				if (result.getResultCode() != Activity.RESULT_OK) {
					return;
				}
				final Intent data = result.getData();
				// A null or empty nick opens no chat.
				final String nick = data.getStringExtra("nick");
				if (nick != null && !nick.isEmpty()) {
					final Intent intent = new Intent(activity, MyPrivateMessageActivity.class);
					intent.putExtra("EXTRA_TARGET_USER", nick);
					activity.startActivity(intent);
				}
				return;
			}
			default: {
				final androidx.activity.result.ActivityResult result2 = o;
				final MyMainActivity activity2 = this.activity;
				if (result2.getResultCode() != Activity.RESULT_OK) {
					return;
				}
				// users is a JSON array of strings. If the extra is absent or parsing fails
				// partway, the list keeps only what was added so far, possibly nothing, and
				// startCall still runs with it.
				final ArrayList list = new ArrayList();
				final String users = result2.getData().getStringExtra("users");
				if (users != null) {
					try {
						final JSONArray jsonArray = new JSONArray(users);
						for (int i = 0; i < jsonArray.length(); ++i) {
							list.add(jsonArray.getString(i));
						}
					}
					catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
				activity2.controller.startCall(activity2, list);
				return;
			}
		}
	}

	@Override
	public void execute() {
		// Each tab switch happens only when hasCurrentFragment is true; otherwise the action is
		// dropped.
		final int action = this.action;
		final MyMainActivity activity = this.activity;
		switch (action) {
			case 1: {
				if (activity.hasCurrentFragment()) {
					activity.selectTab(1);
				}
				return;
			}
			case 3: {
				if (activity.hasCurrentFragment()) {
					activity.selectTab(3);
				}
				return;
			}
			case 4: {
				if (activity.hasCurrentFragment()) {
					activity.selectTab(4);
				}
				return;
			}
			default: {
				if (activity.hasCurrentFragment()) {
					activity.selectTab(5);
				}
				return;
			}
		}
	}
}
