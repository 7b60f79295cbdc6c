/*
 * Routes clicks from the main screen's controls to MyMainActivity, one mode per control. Most
 * modes start a screen, share an invite or request permissions, then hide the floating menu. Modes
 * 7 and 8 handle the search bar, 9 opens the drawer, and 10 and 11 hide or show the floating menu.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

public final class MainMenuClickListener implements View.OnClickListener
{
	public final int mode;
	public final MyMainActivity activity;

	public MainMenuClickListener(final MyMainActivity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		final int mode = this.mode;
		final MyMainActivity activity = this.activity;
		switch (mode) {
			case 0: {
				activity.floatingMenu.setVisibility(View.GONE);
				activity.loadTemplate(null);
				return;
			}
			case 1: {
				// startupDone is cleared before asking for the microphone and camera, and
				// notificationPermissionCallback is passed as the callback.
				activity.startupDone = false;
				activity.requestPermissionsDefault(activity.notificationPermissionCallback, "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
				activity.floatingMenu.setVisibility(View.GONE);
				return;
			}
			case 2: {
				final int noTab2 = MyMainActivity.NO_TAB;
				activity.launchUserPicker(1);
				activity.floatingMenu.setVisibility(View.GONE);
				return;
			}
			case 3: {
				final Intent intent = new Intent(activity, MyGroupProfileActivity.class);
				intent.putExtra("EXTRA_IS_BROADCAST", true);
				activity.startActivity(intent);
				activity.floatingMenu.setVisibility(View.GONE);
				return;
			}
			case 4: {
				activity.startActivity(new Intent(activity, MyGroupProfileActivity.class));
				activity.floatingMenu.setVisibility(View.GONE);
				return;
			}
			case 5: {
				activity.startActivity(new Intent(activity, MySearchUserList.class));
				activity.floatingMenu.setVisibility(View.GONE);
				return;
			}
			case 6: {
				final ChatController n = activity.controller;
				final String shareText = activity.getResources().getString(R.string.invite_friend_msg);
				// The $LINK_INVITE_FRIEND$ placeholder in the invite message is replaced by the
				// invite URL followed by the stored invite_token. For example, URL "u/" and token
				// "t" give "u/t".
				ChatController.shareText(activity, shareText.replace("$LINK_INVITE_FRIEND$", n.application.getString(R.string.invite_url) + ChatDatabase.instance.getStringSetting("invite_token")), null);
				activity.floatingMenu.setVisibility(View.GONE);
				return;
			}
			case 7: {
				final int noTab = MyMainActivity.NO_TAB;
				activity.resetSearchBar();
				return;
			}
			case 8: {
				// With text in the search box, a press clears the search and refreshes. With an
				// empty box it resets the search bar instead, so two presses first clear and then
				// reset.
				if (activity.searchInput.getText().length() > 0) {
					activity.clearSearchAndRefresh();
					return;
				}
				activity.resetSearchBar();
				return;
			}
			case 9: {
				final DrawerLayout drawerLayout = activity.drawerLayout;
				// 8388611 is Gravity.START, so the drawer on the layout's start edge opens.
				drawerLayout.openDrawer(8388611);
				return;
			}
			case 10: {
				activity.floatingMenu.setVisibility(View.GONE);
				return;
			}
			case 11: {
				activity.floatingMenu.setVisibility(View.VISIBLE);
				return;
			}
			default: {
				// Modes 12 and above, and negative modes, request only the microphone permission
				// with connectionListener as the callback.
				activity.requestPermissionsDefault(activity.connectionListener, "android.permission.RECORD_AUDIO");
				activity.floatingMenu.setVisibility(View.GONE);
				return;
			}
		}
	}
}
