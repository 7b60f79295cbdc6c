/*
 * Shows the user's web access token in lower case, along with instructions that name the web
 * address resource, and an up button that closes the screen. If the token is null, toLowerCase
 * throws, the exception is ignored, and the field keeps its layout text.
 */
package tv.ip.my.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import tv.ip.box.R;

public class WebAccessActivity extends BaseActivity {
    public Toolbar toolbar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_access);

        toolbar = findViewById(R.id.app_bar);

        if (toolbar != null) {
            toolbar.setTitle(this.getString(R.string.web_access));
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        TextView txtToken = findViewById(R.id.txt_token);

        try {
            txtToken.setText(controller.settings.webToken.toLowerCase());
        }catch (Exception ignore){}


        TextView txtInstruction = findViewById(R.id.txt_instructions);
        // The instruction string is formatted with the web_url resource as its single argument.
        txtInstruction.setText(this.getString(R.string.access_web_instruction,this.getString(R.string.web_url)));
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The up arrow closes this screen instead of navigating to a parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
