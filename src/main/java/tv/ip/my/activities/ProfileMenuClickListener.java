/*
 * Click handler for the profile navigation drawer, with the mode given at construction selecting
 * one menu action. Many modes close the drawer and start another activity from the menu's context,
 * some with an EXTRA_TYPE or EXTRA_EDIT_PROFILE extra. Others count taps to reveal the labs
 * button, show an extra-life share dialog, ask for confirmation before the labs screen, log out,
 * or show the server dialog. The tap counter, the pending refresh callback, the current dialog and
 * the labs button are state kept on ProfileNavigationMenu and shared with it.
 */
package tv.ip.my.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

public final class ProfileMenuClickListener
        implements View.OnClickListener {
    /**
     * 0 shows the server dialog, 2 logs out, 3 to 9 and 11 to 15 map to the cases below, and 1, 10
     * and any other value open the glass session screen.
     */
    public final int mode;
    public final ProfileNavigationMenu menu;

    public ProfileMenuClickListener(ProfileNavigationMenu profileNavigationMenu, int mode) {
        this.mode = mode;
        this.menu = profileNavigationMenu;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            default: {
                ProfileNavigationMenu.closeDrawer(this.menu);
                Context context = this.menu.context;
                try {
                    // The activity class is looked up by name at runtime; if it is not found the
                    // stack trace is printed and nothing opens, though the drawer is already
                    // closed.
                    Class<?> clazz = Class.forName("tv.ip.my.activities.CreateGlassSessionActivity");
                    Intent intent = new Intent(context, clazz);
                    context.startActivity(intent);
                    return;
                }
                catch (ClassNotFoundException classNotFoundException) {
                    classNotFoundException.printStackTrace();
                    return;
                }
            }
            case 15: {
                ProfileNavigationMenu.closeDrawer(this.menu);
                this.menu.context.startActivity(new Intent(this.menu.context, MyPrivacySettingsActivity.class));
                return;
            }
            case 14: {
                ProfileNavigationMenu.closeDrawer(this.menu);
                this.menu.context.startActivity(new Intent(this.menu.context, ChatSettingsActivity.class));
                return;
            }
            case 13: {
                ProfileNavigationMenu.closeDrawer(this.menu);
                Intent intent = new Intent(this.menu.context, MyUserListActivity.class);
                intent.putExtra("EXTRA_TYPE", 1);
                this.menu.context.startActivity(intent);
                return;
            }
            case 12: {
                ProfileNavigationMenu.closeDrawer(this.menu);
                Intent intent = new Intent(this.menu.context, MyUserListActivity.class);
                intent.putExtra("EXTRA_TYPE", 0);
                this.menu.context.startActivity(intent);
                return;
            }
            case 11: {
                ProfileNavigationMenu.closeDrawer(this.menu);
                this.menu.context.startActivity(new Intent(this.menu.context, GetExtraLifeActivity.class));
                return;
            }
            case 9: {
                ProfileNavigationMenu.closeDrawer(this.menu);
                Intent intent = new Intent(this.menu.context, ProfileActivity.class);
                intent.putExtra("EXTRA_EDIT_PROFILE", true);
                this.menu.context.startActivity(intent);
                return;
            }
            case 8: {
                // Hidden tap counter: the first tap schedules refreshListener after 5000 ms, and
                // the tenth tap shows the labs button, resets the count to 0 and cancels that
                // pending callback. For example, nine taps leave requestCode at 9 with the
                // callback still pending.
                if (this.menu.requestCode == 0) {
                    this.menu.mainHandler.postDelayed(this.menu.refreshListener, 5000L);
                }
                ++this.menu.requestCode;
                if (this.menu.requestCode >= 10) {
                    this.menu.labsButton.setVisibility(View.VISIBLE);
                    com.google.firebase.crashlytics.internal.persistence.SendQueue.getInstance().getClass();
                    this.menu.requestCode = 0;
                    this.menu.mainHandler.removeCallbacks(this.menu.refreshListener);
                }
                return;
            }
            case 7: {
                // A previous dialog held by the menu is dismissed first, so at most one of these
                // dialogs is shown at a time through menu.dialog.
                if (this.menu.dialog != null) {
                    this.menu.dialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this.menu.context);
                builder.setTitle(this.menu.context.getString(R.string.extra_life_title));
                // The message resource is used as a format string, with the own nick as its only
                // argument.
                builder.setMessage(String.format(this.menu.context.getString(R.string.extra_life_message), new Object[]{ChatController.instance.getOwnNick()}));
                builder.setNegativeButton(R.string.close, new ExtraLifeDialogListener(this, 0));
                builder.setPositiveButton(R.string.share, new ExtraLifeDialogListener(this, 1));
                // show() can throw when the context can no longer show windows; that is swallowed
                // and menu.dialog keeps its previous value.
                try {
                    this.menu.dialog = builder.show();
                    return;
                }
                catch (RuntimeException runtimeException) {
                    return;
                }
            }
            case 6: {
                ProfileNavigationMenu.closeDrawer(this.menu);
                Context context = this.menu.context;
                Intent intent = new Intent(context, AboutActivity.class);
                try {
                    context.startActivity(intent);
                    return;
                }
                catch (Exception exception) {
                    return;
                }
            }
            case 5: {
                // When settings.satSupported is false the user must confirm first: yes goes
                // through LabsDialogClickListener mode 1 and cancel through mode 0.
                if (!this.menu.appController.settings.satSupported) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this.menu.context).setTitle(R.string.btn_labs).setMessage(R.string.advanced_options_alert_message).setPositiveButton(R.string.yes, new LabsDialogClickListener(this, 1)).setNegativeButton(R.string.cancel, new LabsDialogClickListener(this, 0)).create();
                    alertDialog.show();
                    return;
                }
                ProfileNavigationMenu.closeDrawer(this.menu);
                Context context = this.menu.context;
                Intent intent = new Intent(context, LabsActivity.class);
                try {
                    context.startActivity(intent);
                    return;
                }
                catch (Exception exception) {
                    return;
                }
            }
            case 4: {
                ProfileNavigationMenu.closeDrawer(this.menu);
                Intent intent = new Intent(this.menu.context, MyUserListActivity.class);
                intent.putExtra("EXTRA_TYPE", 2);
                this.menu.context.startActivity(intent);
                return;
            }
            case 3: {
                ProfileNavigationMenu.closeDrawer(this.menu);
                Context context = this.menu.context;
                Intent intent = new Intent(context, AccountOptionsActivity.class);
                try {
                    context.startActivity(intent);
                    return;
                }
                catch (Exception exception) {
                    return;
                }
            }
            case 2: {
                ProfileNavigationMenu.closeDrawer(this.menu);
                // Logout order: push tokens are cleared and the controller shut down before image
                // caches are cleared, the user marked inactive and the server settings reset; only
                // then is the main activity started and this one finished.
                this.menu.appController.settings.setPushToken("");
                this.menu.appController.settings.setSnsPushToken("");
                this.menu.appController.shutdown(false);
                ChatController.clearImageCaches();
                this.menu.appController.settings.userInfo.setActive(false, true);
                // The chat server's default host is kept as the server for the next log-in.
                ChatDatabase.instance.setStringSetting("sip_server", this.menu.appController.settings.serverHostDefault);
                ChatDatabase chatDatabase = ChatDatabase.instance;
                ChatController chatController = this.menu.appController;
                chatController.getClass();
                // The API server host is rebuilt from the app name, which is placed in front of
                // -api in the host name.
                chatDatabase.setStringSetting("mas_server", String.format("https://%s-api.streamhost.example", chatController.settings.appName));
                this.menu.appController.startMainActivity(this.menu.getContext(), null);
                // The context is cast to Activity to finish it; if it is not an Activity the
                // exception is ignored and only the main-activity start takes effect.
                try {
                    ((Activity)this.menu.getContext()).finish();
                }
                catch (Exception exception) {
                }
                return;
            }
            // Mode 0 falls through: the drawer closes and the controller shows its server dialog
            // on the menu's context.
            case 0: 
        }
        ProfileNavigationMenu.closeDrawer(this.menu);
        this.menu.appController.showServerDialog(this.menu.context);
    }
}
