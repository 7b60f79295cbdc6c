package tv.ip.my.activities;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionManager;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.List;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.PhonePermissionFragment;
import tv.ip.permission.PermissionActivity;
import tv.ip.start.AppStart;

/** The main screen shows the phone permission panel while READ_PHONE_STATE is missing and not declined for good. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PhoneStatePanelTest {

    private static PhonePermissionFragment panel(MyMainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhonePermissionFragment) return (PhonePermissionFragment) f;
        }
        return null;
    }

    /** The user leaves the main screen and comes back to it. */
    private static void comeBack(AppStart start, MyMainActivity main) {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(main);
        android.callActivityOnResume(main);
        start.settle();
    }

    @Test
    public void continueAsksAndTheGrantedPermissionEndsThePanel() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11912340071");
            assertNotNull(AppStart.describe(main), panel(main));
            panel(main).requireView().findViewById(R.id.btn_continue).performClick();
            PermissionActivity asking = (PermissionActivity) start.afterAction();
            ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
            assertEquals(List.of(READ_PHONE_STATE), List.of(request.requestedPermissions));
            // the user allows it when Android asks
            shadowOf(start.app).grantPermissions(READ_PHONE_STATE);
            // with it the app listens to the SIM subscriptions (MobileNetworkManager): Android calls a new listener
            // back through its looper, Robolectric inside the registration, where initialize() would register again
            Shadow.<ShadowContextImpl>extract(start.app.getBaseContext()).setSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE,
                    new SubscriptionManager(start.app) {
                        @Override
                        public void addOnSubscriptionsChangedListener(OnSubscriptionsChangedListener listener) {
                            addOnSubscriptionsChangedListener(new Handler(Looper.myLooper())::post, listener);
                        }
                    });
            asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
            assertTrue(asking.isFinishing());
            comeBack(start, main);
            assertNull(panel(main));
        }
    }

    @Test
    public void notNowWithTheBoxTickedKeepsThePanelAway() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11912340072");
            // "Not now" with the box left empty: the panel goes, and comes back with the screen
            panel(main).requireView().findViewById(R.id.btn_disable).performClick();
            start.settle();
            assertNull(panel(main));
            comeBack(start, main);
            PhonePermissionFragment again = panel(main);
            assertNotNull(AppStart.describe(main), again);
            again.notShowAgainBox.performClick();
            again.requireView().findViewById(R.id.btn_disable).performClick();
            comeBack(start, main);
            assertNull(panel(main));
        }
    }
}
