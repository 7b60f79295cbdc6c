/*
 * Adds a tie to the shared ChatController to the permission activity. onCreate takes the
 * controller instance and marks it active, and onResume registers the dispatcher once. onDestroy
 * removes the dispatcher and clears active again, so the listener stays registered from the first
 * resume until destroy.
 */
package tv.ip.my.activities;

import android.os.Bundle;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.MainController;

public class PermissionActivity extends tv.ip.permission.PermissionActivity {
    public MainController controller;
    public CallbackDispatcher dispatcher;
    public boolean registered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.controller = ChatController.instance;
        this.dispatcher = new CallbackDispatcher(18, this);
        this.controller.active = true;
    }

    @Override
    public void onDestroy() {
        this.controller.removeListener(this.dispatcher);
        this.controller.active = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The registered flag is never reset, so pause and resume cycles never add the same
        // dispatcher twice.
        if (!this.registered) {
            this.controller.addListener(this.dispatcher);
            this.registered = true;
        }
    }
}
