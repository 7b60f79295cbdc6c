/*
 * Account options screen with a toolbar whose up arrow closes it, plus logout and clear-cache
 * buttons that share AccountOptionsClickListener and are told apart by an index. The
 * change-password button is always hidden and gets no listener.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import tv.ip.box.R;

public class AccountOptionsActivity extends BaseActivity {

    public Toolbar toolbar;
    public AlertDialog alertDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_options);

        this.toolbar = findViewById(R.id.app_bar);

        // The toolbar is only set up when the layout contains app_bar.
        if (this.toolbar != null) {
            this.toolbar.setTitle(getString(R.string.account));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        Button btnLogout = findViewById(R.id.btn_logout);
        Button btnClearCache = findViewById(R.id.btn_clear_cache);
        Button btnChangePassword = findViewById(R.id.btn_change_password);

        // Index 0 is logout and index 1 is clear cache.
        btnLogout.setOnClickListener(new AccountOptionsClickListener(this, 0));
        btnClearCache.setOnClickListener(new AccountOptionsClickListener(this, 1));
        // Hidden unconditionally and never given a listener.
        btnChangePassword.setVisibility(View.GONE);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // home is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
