package tv.ip.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Permission.check() sends a missing permission to PermissionActivity, whose answer comes back
 * over PermissionBus to the listener as a denial; once the permission is held, check() reports it
 * granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionTest {

    @Test
    public void deniedThenGrantedReachTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                heard.add("granted");
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                heard.add("denied " + deniedPermissions);
            }
        };

        Shadows.shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        new Permission(app).setPermissions(Manifest.permission.CAMERA).setPermissionListener(listener).check();
        Intent asked = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("check() must open the permission screen", asked);
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());

        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, asked);
        PermissionActivity activity = controller.setup().get();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the screen must ask the system", request);
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), List.of(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("denied [" + Manifest.permission.CAMERA + "]"), heard);

        heard.clear();
        Shadows.shadowOf(app).clearNextStartedActivities();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        new Permission(app).setPermissions(Manifest.permission.CAMERA).setPermissionListener(listener).check();
        assertEquals(Collections.singletonList("granted"), heard);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
