package tv.ip.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.l;
import com.google.firebase.heartbeatinfo.d;
import com.squareup.otto.e;
import com.squareup.otto.f;
import com.squareup.otto.g;
import com.squareup.otto.i;
import com.squareup.otto.j;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.ip.permission.events.PermissionState;

public class Permission {
    public final Context context;
    public PermissionListener listener;
    public String[] permissions;
    public String denyMessage;
    public boolean gotoSettingButton = true;
    public Class activityClass;
    public String settingMessage;
    public String deniedCloseButtonText;
    public String rationaleConfirmText;
    public boolean showRationaleDialog;

    public Permission(Context context) {
        this.context = context;
        // context must be non-null, since getString is called on it here. Both the settings button
        // and the rationale dialog are on by default.
        deniedCloseButtonText = context.getString(R.string.permission_close);
        rationaleConfirmText = context.getString(R.string.permission_confirm);
        showRationaleDialog = true;

        // Registers this object's producers and subscribers on the event bus
        l bus = l.g();
        ((j) bus.m).b(bus);
        HashMap producers = ((d) (g) bus.n).g(this);
        for (Class type : (Set<Class>) producers.keySet()) {
            f producer = (f) producers.get(type);
            // Only one producer per event type is accepted. A second one throws here, and the
            // producers of this object handled in earlier iterations stay registered.
            f previousProducer = (f) ((ConcurrentMap) bus.k).putIfAbsent(type, producer);
            if (previousProducer != null) {
                throw new IllegalArgumentException("Producer method for type " + type + " found on type "
                        + String.valueOf(producer.a.getClass()) + ", but already registered by type "
                        + String.valueOf(previousProducer.a.getClass()) + ".");
            }
            // Handlers that already subscribe to this type are passed to l.e together with the new
            // producer right away.
            Set handlers = (Set) ((ConcurrentMap) bus.b).get(type);
            if (handlers != null && !handlers.isEmpty()) {
                for (e handler : (Set<e>) handlers) {
                    l.e(handler, producer);
                }
            }
        }
        HashMap subscribers = ((d) (g) bus.n).h(this);
        for (Class type : (Set<Class>) subscribers.keySet()) {
            Set handlers = (Set) ((ConcurrentMap) bus.b).get(type);
            // The handler set is created on first use. putIfAbsent keeps a set that another thread
            // stored first, so subscriptions added there are kept.
            if (handlers == null) {
                handlers = new CopyOnWriteArraySet<>();
                Set existingHandlers = (Set) ((ConcurrentMap) bus.b).putIfAbsent(type, handlers);
                if (existingHandlers != null) {
                    handlers = existingHandlers;
                }
            }
            // addAll returns false only when every handler of this object is already in the set,
            // that is, when this object was registered before.
            if (!handlers.addAll((Set) subscribers.get(type))) {
                throw new IllegalArgumentException("Object already registered.");
            }
        }
        // Passes each producer to the handlers just added for its type. producer.d is checked
        // again before each handler, so the loop stops as soon as that flag is false. Only
        // handlers whose d flag is set are passed to l.e.
        for (Map.Entry entry : (Set<Map.Entry>) subscribers.entrySet()) {
            Class type = (Class) entry.getKey();
            f producer = (f) ((ConcurrentMap) bus.k).get(type);
            if (producer != null && producer.d) {
                for (e handler : (Set<e>) entry.getValue()) {
                    if (!producer.d) {
                        break;
                    }
                    if (handler.d) {
                        l.e(handler, producer);
                    }
                }
            }
        }
    }

    /**
     * Throws NullPointerException unless setPermissionListener() and setPermissions() were called
     * first. The listener is told the result right away when nothing needs asking; otherwise it
     * hears later through onPermissionResult.
     */
    public void check() {
        if (listener == null) {
            throw new NullPointerException("You must setPermissionListener() on Permission");
        }
        if (permissions == null) {
            throw new NullPointerException("You must setPermissions() on Permission");
        }
        // Below Android 6.0 permissions are granted at install time, and an empty list has nothing
        // to ask for, so both count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.length == 0) {
            listener.onPermissionGranted();
            // Each path that reports a result to the listener also calls l.g().m(this), as
            // onPermissionResult does.
            l.g().m(this);
        } else {
            Context context = this.context;

            if (context != null) {
                boolean isGranted = true;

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
                    l.g().m(this);
                    return;
                }
            }

            Intent intent;

            // A custom activityClass receives the same extras below, so it must read these keys.
            if (activityClass == null) {
                intent = new Intent(context, PermissionActivity.class);
            } else {
                intent = new Intent(context, activityClass);
            }
            intent.putExtra("permissions", permissions);
            intent.putExtra("deny_message", denyMessage);
            intent.putExtra("package_name", context.getPackageName());
            intent.putExtra("setting_button", gotoSettingButton);
            intent.putExtra("denied_dialog_close_text", deniedCloseButtonText);
            intent.putExtra("rationale_confirm_text", rationaleConfirmText);
            intent.putExtra("Setting", settingMessage);
            intent.putExtra("show_rationale_dialog", showRationaleDialog);

            // Needed because context need not be an Activity; starting an activity from a
            // non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @i
    public void onPermissionResult(PermissionState permissionState) {
        if (permissionState.granted) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(permissionState.deniedPermissions);
        }

        // Called after both granted and denied results, so the listener gets exactly one answer
        // per delivered result.
        l.g().m(this);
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
        return androidx.core.content.f.a(context, permission)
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

    public Permission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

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
