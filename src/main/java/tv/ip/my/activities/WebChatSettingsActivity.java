/*
 * Settings screen for web chat. The switch starts from controller.settings.webChatEnabled, and the
 * logout button shows only when the WebChatManager restores a session. Both controls use
 * WebChatSettingsClickListener, told apart by the codes 0 and 1. A UiTaskRunnable is posted once,
 * 2 seconds after creation, and onDestroy removes it so it cannot run after the screen is gone.
 */
package tv.ip.my.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import tv.ip.box.R;
import tv.ip.my.webchat.WebChatManager;

public class WebChatSettingsActivity extends BaseActivity {
    public Toolbar toolbar;
    public SwitchCompat enabledSwitch;
    public Button logoutButton;
    /**
     * Bound to the looper of the thread that constructs the activity, since the field initializer
     * runs during construction.
     */
    public final Handler handler = new Handler(Looper.myLooper());
    public UiTaskRunnable refreshTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webchat_settings);

        toolbar = findViewById(R.id.app_bar);

        if (toolbar != null) {
            toolbar.setTitle(this.getString(R.string.web_chat));
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        enabledSwitch = findViewById(R.id.switch_webchat_enabled);
        logoutButton = findViewById(R.id.btn_logout);

        enabledSwitch.setChecked(controller.settings.webChatEnabled);

        enabledSwitch.setOnClickListener(new WebChatSettingsClickListener(this, 0));

        WebChatManager webChatManager = controller.webChatManager;
        // A null manager counts as not restored, and restoreSession is not called in that case.
        boolean isRestored = webChatManager != null && webChatManager.restoreSession();

        if (!isRestored) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
        }

        logoutButton.setOnClickListener(new WebChatSettingsClickListener(this, 1));

        refreshTask = new UiTaskRunnable(21,this);

        // Posted only once here, with a 2 second delay.
        handler.postDelayed(refreshTask, 2000);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops the refresh task if it has not run yet.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
