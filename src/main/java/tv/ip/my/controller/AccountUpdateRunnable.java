/*
 * Applies a set of account values to the controller's stored user info when run. If the login
 * names a user other than the current own nick, it first switches the device nick and moves the
 * database files that PrefixFileFilter selects for the old database name over to the new name. It
 * then opens a new ChatDatabase on that name and posts a restart task to the main thread one
 * second later. After that it writes each remaining field into the user info, skipping a null or
 * empty password or server and turning a null realm, nick name or phone into an empty string.
 */
package tv.ip.my.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.PrefixFileFilter;

/**
 * All values are captured by the constructor and only read in run, so one instance describes one
 * fixed update.
 */
public final class AccountUpdateRunnable implements Runnable {

    public final ChatController controller;
    public final String login;
    public final String password;
    public final String server;
    public final String realm;
    public final String nickName;
    public final String phone;
    public final boolean guest;
    public final long timestamp;
    public final String email;
    public final boolean enabled;

    @Override
    public final void run() {
        // A non-empty login that differs from the own nick (case ignored) moves the database
        // to a new name. Otherwise the database is left alone.
        if (this.login != null
                && !this.login.isEmpty()
                && !this.login.equalsIgnoreCase(this.controller.getOwnNick())) {
            // Reading the database name before and after setDeviceNick gives the old and new names
            // that the files are moved between.
            String oldDbName = this.controller.settings.userInfo.getDatabaseName();
            this.controller.settings.userInfo.setDeviceNick(this.login);
            String newDbName = this.controller.settings.userInfo.getDatabaseName();
            Context context = this.controller.application;
            // Rename the database files of the old name to the new one, then reopen the database.
            try {
                PrefixFileFilter filter = new PrefixFileFilter(oldDbName);
                // If the directory cannot be listed, listFiles returns null and the loop throws;
                // the outer catch then logs it and the new database is not opened.
                for (File file : new File(context.getDatabasePath(oldDbName).getParent()).listFiles(filter)) {
                    try {
                        // The old name is stripped from each file name and the rest is appended to
                        // the new name, so with old name a.db and new name b.db the file
                        // a.db-journal maps to b.db-journal.
                        File databasePath = context.getDatabasePath(newDbName.concat(file.getName().replace(oldDbName, "")));
                        file.getName();
                        // A file is moved only when the target does not exist yet, so a file
                        // already stored under the new name is never overwritten.
                        if (file.exists() && !databasePath.exists()) {
                            file.renameTo(databasePath);
                            file.getName();
                            databasePath.getName();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        kotlinx.coroutines.AppHelpers.reportException(e);
                    }
                }
                // The new database becomes the shared instance only after every rename has been
                // tried, so it opens over the moved files.
                ChatDatabase.instance = new ChatDatabase(context, newDbName);
            } catch (Exception e) {
                e.printStackTrace();
                kotlinx.coroutines.AppHelpers.reportException(e);
            }
            // TaskRunnable kind 5 gets this instance and runs restartAfterDbSwitch one second
            // later on the main looper; it is posted even when the move or reopen failed.
            new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(5, this), 1000);
        }
        // The password value is stored through setUserName and the server value through setUserId,
        // each skipped when null or empty so the stored value stays.
        if (this.password != null && !this.password.isEmpty()) {
            this.controller.settings.userInfo.setUserName(this.password, true);
        }
        if (this.server != null && !this.server.isEmpty()) {
            this.controller.settings.userInfo.setUserId(this.server, true);
        }
        String realmValue = this.realm;
        if (realmValue == null) {
            realmValue = "";
        }
        // setAvatarId is static and receives the realm value; unlike password and server, a null
        // realm or nick name is written as an empty string.
        UserConfig.setAvatarId(realmValue, true);
        UserConfig userInfo2 = this.controller.settings.userInfo;
        String nickValue = this.nickName;
        if (nickValue == null) {
            nickValue = "";
        }
        userInfo2.setUserEmail(nickValue, true);
        String phoneValue = this.phone;
        // Plus signs are removed before storing, so +49123 becomes 49123; a null phone is stored
        // as an empty string.
        this.controller.settings.userInfo.setPhoneNumber(phoneValue != null ? phoneValue.replace("+", "") : "");
        // These setters take the flags, the timestamp and the email string as they are, with no
        // null or range check.
        this.controller.settings.userInfo.setSharingLocation(this.guest, true);
        this.controller.settings.userInfo.setBirthDate(this.timestamp, true);
        this.controller.settings.userInfo.setGender(this.email, true);
        this.controller.settings.userInfo.setGuest(this.enabled);
    }

    public AccountUpdateRunnable(ChatController controller, String login, String password, String server, String realm, String nickName, String phone, boolean guest, long timestamp, String email, boolean enabled) {
        this.controller = controller;
        this.login = login;
        this.password = password;
        this.server = server;
        this.realm = realm;
        this.nickName = nickName;
        this.phone = phone;
        this.guest = guest;
        this.timestamp = timestamp;
        this.email = email;
        this.enabled = enabled;
    }
}
