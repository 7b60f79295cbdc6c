package tv.ip.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import tv.ip.my.activities.DialogClickListener;
import tv.ip.my.activities.DialogClickListener4;
import tv.ip.permission.events.PermissionState;

/**
 * Asks the user for the permissions that Permission.check() found missing, with the texts that it
 * put in the intent, and posts the answer as a PermissionState on PermissionBus before finishing.
 * A denial may offer the app's settings screen; coming back from there checks again.
 */
public class PermissionActivity extends AppCompatActivity {
    public static final int REQ_CODE_PERMISSION_REQUEST = 10;

    public String[] permissions;
    public String denyMessage;
    public String targetPackage;
    public boolean hasSettingButton;
    public String settingButtonText;
    public String deniedCloseButtonText;
    public String rationaleConfirmText;
    public boolean showRationaleDialog;
    public ActivityResultLauncher<Intent> settingsLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        permissions = extras.getStringArray("permissions");
        denyMessage = extras.getString("deny_message");
        targetPackage = extras.getString("package_name");
        hasSettingButton = extras.getBoolean("setting_button", true);
        settingButtonText = extras.getString("Setting");
        deniedCloseButtonText = extras.getString("denied_dialog_close_text");
        rationaleConfirmText = extras.getString("rationale_confirm_text");
        showRationaleDialog = extras.getBoolean("show_rationale_dialog", true);
        if (permissions == null) {
            permissions = new String[0];
        }
        if (TextUtils.isEmpty(settingButtonText)) {
            settingButtonText = getString(R.string.permission_setting);
        }
        if (TextUtils.isEmpty(deniedCloseButtonText)) {
            deniedCloseButtonText = getString(R.string.permission_close);
        }
        if (TextUtils.isEmpty(rationaleConfirmText)) {
            rationaleConfirmText = getString(R.string.permission_confirm);
        }
        // Coming back from the settings screen only checks again, it does not ask again.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> checkPermissions(true));
        checkPermissions(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArray("permissions", permissions);
        outState.putString("deny_message", denyMessage);
        outState.putString("package_name", targetPackage);
        outState.putBoolean("setting_button", hasSettingButton);
        outState.putString("Setting", settingButtonText);
        outState.putString("denied_dialog_close_text", deniedCloseButtonText);
        outState.putString("rationale_confirm_text", rationaleConfirmText);
        outState.putBoolean("show_rationale_dialog", showRationaleDialog);
        super.onSaveInstanceState(outState);
    }

    /**
     * The permissions that are not granted yet.
     */
    public ArrayList<String> missingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!Permission.hasPermission(this, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Reports at once when nothing is missing, or after a visit to the settings screen; otherwise
     * asks, first explaining why when the system says so and the caller allowed it.
     */
    public void checkPermissions(boolean fromSettings) {
        ArrayList<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            permissionResult(null);
        } else if (fromSettings) {
            permissionResult(missing);
        } else if (showRationaleDialog && needsRationale(missing) && !TextUtils.isEmpty(denyMessage)) {
            showRationaleDialog(missing);
        } else {
            requestPermissionList(missing);
        }
    }

    public boolean needsRationale(ArrayList<String> missing) {
        for (String permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    public void showRationaleDialog(final ArrayList<String> missing) {
        new AlertDialog.Builder(this)
                .setMessage(denyMessage)
                .setCancelable(false)
                .setNegativeButton(deniedCloseButtonText, (dialog, which) -> permissionResult(missing))
                .setPositiveButton(rationaleConfirmText, new DialogClickListener(this, 5, missing))
                .show();
    }

    public void requestPermissionList(ArrayList<String> needPermissions) {
        ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[0]),
                REQ_CODE_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_CODE_PERMISSION_REQUEST) {
            return;
        }
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty answer means the request was interrupted: count what is still missing.
        if (permissions.length == 0) {
            denied = missingPermissions();
        }
        if (denied.isEmpty()) {
            permissionResult(null);
        } else {
            showPermissionDenyDialog(denied);
        }
    }

    /**
     * Without a deny message the denial is reported at once; otherwise the message is shown, with
     * a button to the settings screen when the caller asked for it.
     */
    public void showPermissionDenyDialog(final ArrayList<String> denied) {
        if (TextUtils.isEmpty(denyMessage)) {
            permissionResult(denied);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(denyMessage)
                .setCancelable(false)
                .setNegativeButton(deniedCloseButtonText, (dialog, which) -> permissionResult(denied));
        if (hasSettingButton) {
            builder.setPositiveButton(settingButtonText, new DialogClickListener4(20, this));
        }
        builder.show();
    }

    public void permissionResult(ArrayList<String> deniedPermissions) {
        finish();
        overridePendingTransition(0, 0);
        boolean granted = deniedPermissions == null || deniedPermissions.isEmpty();
        PermissionBus.getInstance().post(new PermissionState(granted,
                deniedPermissions != null ? deniedPermissions : new ArrayList<String>()));
    }
}
