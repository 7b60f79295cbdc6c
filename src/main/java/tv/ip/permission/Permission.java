/*
 * Requests Android runtime permissions through a builder-style object and reports the outcome to a
 * PermissionListener. The constructor registers the object on the PermissionBus. check needs a
 * listener and permissions set first; it then either reports a grant at once or starts an
 * activity, passing the settings as Intent extras. A PermissionState posted on the bus reaches
 * onPermissionResult. Every path that reports to the listener also unregisters the object, so each
 * instance serves one request.
 */
package tv.ip.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;

import tv.ip.permission.events.PermissionState;

public class Permission {
    public final Context context;
    public PermissionListener listener;
    public String[] permissions;
    public String denyMessage;
    /**
     * Defaults: gotoSettingButton and showRationaleDialog are true, and the two button texts come
     * from string resources. denyMessage, settingMessage and activityClass stay null unless set.
     */
    public boolean gotoSettingButton = true;
    /**
     * When null, check launches PermissionActivity instead.
     */
    public Class activityClass;
    public String settingMessage;
    public String deniedCloseButtonText;
    public String rationaleConfirmText;
    public boolean showRationaleDialog;

    /**
     * Registration happens here, before check, so an instance that is built but never checked
     * stays registered on the bus.
     */
    public Permission(Context context) {
        this.context = context;
        deniedCloseButtonText = context.getString(R.string.permission_close);
        rationaleConfirmText = context.getString(R.string.permission_confirm);
        showRationaleDialog = true;

        // Registers this object's producers and subscribers on the event bus
        PermissionBus.getInstance().register(this);
    }

    /**
     * Validation comes first, so an incomplete setup fails before any bus or activity work.
     */
    public void check() {
        if (listener == null) {
            throw new NullPointerException("You must setPermissionListener() on Permission");
        }
        if (permissions == null) {
            throw new NullPointerException("You must setPermissions() on Permission");
        }
        // Before Android 6.0 (API 23) permissions are granted at install time. An empty list, such
        // as from setPermissions() called with no arguments, has nothing to ask for. Both cases
        // report a grant at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.length == 0) {
            listener.onPermissionGranted();
            // Each path that reports a result to the listener also unregisters this object, as
            // onPermissionResult does.
            PermissionBus.getInstance().unregister(this);
        } else {
            Context context = this.context;

            if (context != null) {
                boolean isGranted = true;

                // One permission not yet granted is enough to send the whole list to the activity.
                // For example, with CAMERA granted and RECORD_AUDIO not, both go in the extras.
                for (String permission : permissions) {
                    // Verifica se cada permissão solicitada já foi concedida
                    if (!hasPermission(context, permission)) {
                        isGranted = false;
                        break;  // Caso alguma permissão não esteja garantida, pare o loop
                    }
                }

                if (isGranted) {
                    // Se todas as permissões estão garantidas, chama o callback de sucesso
                    listener.onPermissionGranted();
                    PermissionBus.getInstance().unregister(this);
                    return;
                }
            }

            Intent intent;

            if (activityClass == null) {
                intent = new Intent(context, PermissionActivity.class);
            } else {
                intent = new Intent(context, activityClass);
            }
            // The launched activity receives the settings under these string keys, so renaming a
            // key here changes what it can read.
            intent.putExtra("permissions", permissions);
            intent.putExtra("deny_message", denyMessage);
            intent.putExtra("package_name", context.getPackageName());
            intent.putExtra("setting_button", gotoSettingButton);
            intent.putExtra("denied_dialog_close_text", deniedCloseButtonText);
            intent.putExtra("rationale_confirm_text", rationaleConfirmText);
            intent.putExtra("Setting", settingMessage);
            intent.putExtra("show_rationale_dialog", showRationaleDialog);

            // Needed because context may be an application or service context, and starting an
            // activity from a non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Otto delivers each posted PermissionState to every registered subscriber of that type, so
     * any Permission registered at that moment receives the same result.
     */
    @Subscribe
    public void onPermissionResult(PermissionState permissionState) {
        if (permissionState.granted) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(permissionState.permissions);
        }

        PermissionBus.getInstance().unregister(this);
    }

    /**
     * Checks is a permission is granted
     *
     * @param context
     *            a context
     * @param permission
     *            a permission
     * @return a boolean to know if the permission is granted
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets denied permission message
     *
     * @param message
     *            message
     * @return this Permission
     */
    public Permission setDeniedMessage(String message) {
        this.denyMessage = message;
        return this;
    }

    /**
     * Each setter stores its value and returns this so calls chain; the values take effect only on
     * the next check.
     */
    public Permission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Keeps the varargs array itself, which check later sends as the permissions extra.
     */
    public Permission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Permission setActivityClass(Class activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    public Permission setGotoSettingButton(boolean gotoSettingButton) {
        this.gotoSettingButton = gotoSettingButton;
        return this;
    }

    public Permission setSettingMsgButton(String settingMessage) {
        this.settingMessage = settingMessage;
        return this;
    }

    public Permission setDeniedCloseButtonText(String deniedCloseButtonText) {
        this.deniedCloseButtonText = deniedCloseButtonText;
        return this;
    }

    public Permission setRationaleConfirmText(String rationaleConfirmText) {
        this.rationaleConfirmText = rationaleConfirmText;
        return this;
    }

    public Permission setShowRationaleDialog(boolean showRationaleDialog) {
        this.showRationaleDialog = showRationaleDialog;
        return this;
    }
}
