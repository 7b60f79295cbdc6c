/*
 * Routes an app launch to the right screen, then finishes itself. A repeat launcher start closes
 * at once. If the shared MainController reports a meeting ready, it refreshes stored credentials
 * and then either hands guest sessions to the controller, honours a pending close request, or
 * opens MyMainActivity in a fresh task with an optional channel. Otherwise the controller chooses
 * the main screen. All state comes from the MainController.instance singleton.
 */
package tv.ip.my.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kotlinx.coroutines.AppHelpers;
import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.MainController;

public class MyInitActivity extends AppCompatActivity {
    /**
     * Holds the MainController singleton, typed as ChatController and assigned in onCreate before
     * any branch reads it.
     */
    public ChatController controller;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uri);
        boolean isTaskRoot = isTaskRoot();
        Intent startIntent = getIntent();
        String action = startIntent.getAction();
        this.controller = MainController.instance;
        int callState = this.controller.callState;
        // A second launcher start while the app is already running just closes this entry point
        if (!isTaskRoot && this.controller.callState != 1 && startIntent.hasCategory("android.intent.category.LAUNCHER") && action != null && action.equals("android.intent.action.MAIN")) {
            finish();
        } else if (this.controller.isMeetingReady()) {
            this.controller.updateStoredCredentials();
            if (this.controller.isGuestSession()) {
                this.controller.startMainActivity(this, null);
                finish();
            } else {
                // When the close_app flag is set, it is cleared, the controller's activity
                // reference is dropped and no screen is started, but this activity still finishes.
                if (getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).getBoolean("close_app", false)) {
                    MainController.clearAppClosed(this);
                    this.controller.activity = null;
                } else {
                    String channel = null;
                    // SIP_CHANNEL is read only when SINGLE_AUTH_EXTRA is present; a literal "null"
                    // in any letter case counts as no channel.
                    if (getIntent().hasExtra("SINGLE_AUTH_EXTRA")) {
                        channel = getIntent().getStringExtra("SIP_CHANNEL");
                    }
                    if (channel != null && !channel.equalsIgnoreCase("null")) {
                        MainController.instance.setChannel(channel);
                    }
                    // A failed start is printed and reported, and the finish() after this block
                    // still runs.
                    try {
                        Intent startIntent2 = new Intent(this, MyMainActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
                        startIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(startIntent2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelpers.reportException(e);
                    }
                }
                finish();
            }
        } else {
            // Both the guest branch and this not-ready branch leave the choice of screen to the
            // controller, passing no extra data.
            this.controller.startMainActivity(this, null);
            finish();
        }
    }
}
