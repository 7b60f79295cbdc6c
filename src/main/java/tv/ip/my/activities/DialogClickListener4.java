/*
 * One DialogInterface click listener serves many dialogs, picking its behaviour by the mode given
 * at construction and casting payload to the object that mode expects. Most modes only dismiss or
 * cancel the dialog. The others request the terms again, refresh a playlist, open the avatar
 * options for one of two profile screens, close a report screen, pick an image or video attachment
 * in a chat, or open the app's system settings. The payload type must match the mode, or the cast
 * throws ClassCastException.
 */
package tv.ip.my.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.chat.fragments.ChatFragment3;
import tv.ip.my.chat.fragments.FragmentClickListener2;
import tv.ip.permission.PermissionActivity;

public final class DialogClickListener4 implements DialogInterface.OnClickListener
{
	public final int mode;
	public final Object payload;

	public DialogClickListener4(final int mode, final Object payload) {
		this.mode = mode;
		this.payload = payload;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int which) {
		final int mode = this.mode;
		final Object payload = this.payload;
		switch (mode) {
			case 0: {
				// cancel, unlike dismiss, also fires the dialog's cancel listener before it
				// closes.
				dialogInterface.cancel();
				return;
			}
			case 1: {
				dialogInterface.dismiss();
				return;
			}
			case 2: {
				((MyAcceptTerms)((TermsUiTask)payload).target.target).requestTerms();
				return;
			}
			case 3: {
				dialogInterface.dismiss();
				return;
			}
			case 4: {
				dialogInterface.dismiss();
				return;
			}
			case 5: {
				dialogInterface.cancel();
				return;
			}
			case 6: {
				final androidx.core.content.res.PlaylistMoveCallback playlistHolder = (androidx.core.content.res.PlaylistMoveCallback)payload;
				final MyPlaylistActivity myPlaylistActivity = (MyPlaylistActivity)playlistHolder.activity;
				// Fetches info through a PlaylistCallback2 in mode 2 and asks for the file list
				// again, and only after both requests are sent is the dialog dismissed.
				myPlaylistActivity.streamController.getInfo(new PlaylistCallback2(myPlaylistActivity, 2));
				((MyPlaylistActivity)playlistHolder.activity).requestFileList();
				dialogInterface.dismiss();
				return;
			}
			case 7: {
				dialogInterface.dismiss();
				return;
			}
			case 8: {
				dialogInterface.dismiss();
				return;
			}
			case 9: {
				final MyProfileClickListener clickListener = (MyProfileClickListener)payload;
				final Intent intent4 = new Intent(clickListener.activity, CropImageActivity.class);
				final MyProfileActivity profileActivity = clickListener.activity;
				// which is the chosen list item. Item 0 opens the crop screen, item 1 opens it
				// with EXTRA_TAKE_PHOTO, and item 2 shows the user's avatar URL in the image
				// viewer. Any other value returns without dismissing the dialog.
				if (which != 0) {
					if (which != 1) {
						if (which != 2) {
							return;
						}
						final Intent intent5 = new Intent(profileActivity, MyImageViewActivity.class);
						final UserConfig userInfo2 = profileActivity.controller.settings.userInfo;
						intent5.putExtra("IMAGE_FILE_URL", ChatController.instance.settings.getUserAvatarUrl(userInfo2.deviceNick));
						profileActivity.startActivity(intent5);
						return;
					}
					intent4.putExtra("EXTRA_TAKE_PHOTO", true);
				}
				// Outside edit mode the crop screen is launched for a result with
				// EXTRA_ONLY_UPLOAD; in edit mode it is started plainly.
				if (!profileActivity.editMode) {
					intent4.putExtra("EXTRA_ONLY_UPLOAD", true);
					profileActivity.activityResultLauncher.launch(intent4);
				}
				else {
					profileActivity.startActivity(intent4);
				}
				dialogInterface.dismiss();
				return;
			}
			case 10: {
				dialogInterface.dismiss();
				return;
			}
			case 11: {
				final ProfileClickListener clickListener = (ProfileClickListener)payload;
				final Intent intent2 = new Intent(clickListener.activity, CropImageActivity.class);
				final ProfileActivity profileActivity = clickListener.activity;
				// Uses the same item mapping as mode 9, except that the crop screen is always
				// started plainly, with no result launcher and no EXTRA_ONLY_UPLOAD.
				if (which != 0) {
					if (which != 1) {
						if (which != 2) {
							return;
						}
						final Intent intent3 = new Intent(profileActivity, MyImageViewActivity.class);
						final UserConfig userInfo = profileActivity.controller.settings.userInfo;
						intent3.putExtra("IMAGE_FILE_URL", ChatController.instance.settings.getUserAvatarUrl(userInfo.deviceNick));
						profileActivity.startActivity(intent3);
						return;
					}
					intent2.putExtra("EXTRA_TAKE_PHOTO", true);
				}
				profileActivity.startActivity(intent2);
				dialogInterface.dismiss();
				return;
			}
			case 12: {
				// Reaches the ReportActivity through three nested target fields, then closes its
				// dialog and finishes it.
				final UiTaskRunnable task = (UiTaskRunnable)payload;
				((ReportActivity)((androidx.appcompat.app.ButtonClickListener)((ResponseHandler)task.target).target).target).dismissDialog();
				((ReportActivity)((androidx.appcompat.app.ButtonClickListener)((ResponseHandler)task.target).target).target).finish();
				return;
			}
			case 13: {
				// Item 0 selects a JPEG image as attachment kind 1, and item 1 selects an MP4
				// video as kind 2. mimeFilter is assigned before openAttachment runs. Other items
				// return without dismissing.
				if (which != 0) {
					if (which != 1) {
						return;
					}
					final ChatFragment3 owner = ((FragmentClickListener2)payload).owner;
					owner.mimeFilter = "video/mp4";
					owner.openAttachment(2);
				}
				else {
					final ChatFragment3 owner2 = ((FragmentClickListener2)payload).owner;
					owner2.mimeFilter = "image/jpeg";
					owner2.openAttachment(1);
				}
				dialogInterface.dismiss();
				return;
			}
			case 14: {
				dialogInterface.dismiss();
				return;
			}
			case 15: {
				dialogInterface.dismiss();
				return;
			}
			case 16: {
				dialogInterface.dismiss();
				return;
			}
			case 17: {
				dialogInterface.dismiss();
				return;
			}
			case 18: {
				dialogInterface.dismiss();
				return;
			}
			case 19: {
				dialogInterface.cancel();
				return;
			}
			// Modes 20 and above, and any negative mode, open the app-details settings page for
			// targetPackage through the settings launcher.
			default: {
				try {
					final Intent setData = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + ((PermissionActivity)payload).targetPackage));
					((PermissionActivity)payload).settingsLauncher.launch(setData);
				}
				catch (ActivityNotFoundException ex) {
					// If no activity handles the app-details action, launch throws
					// ActivityNotFoundException and the general application settings list is
					// opened instead.
					ex.printStackTrace();
					final Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
					((PermissionActivity)payload).settingsLauncher.launch(intent);
				}
				return;
			}
		}
	}
}
