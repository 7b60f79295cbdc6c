/*
 * About screen with link buttons for terms, privacy and help, a version line, and a toolbar whose
 * up arrow closes the screen. The three link buttons share AboutLinkListener and are told apart by
 * an index.
 */
package tv.ip.my.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import tv.ip.box.R;
import tv.ip.my.util.FileUtils;
import tv.ip.myheart.MyHeartJni;

public class AboutActivity extends BaseActivity {
    public Toolbar toolbar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Button buttonPrivacy = findViewById(R.id.btn_privacy);
        Button buttonTerms = findViewById(R.id.btn_terms);
        Button buttonHelp = findViewById(R.id.btn_help);
        // In the wiring here, index 0 is terms, 1 is privacy and 2 is help.
        buttonTerms.setOnClickListener(new AboutLinkListener(this, 0));
        buttonPrivacy.setOnClickListener(new AboutLinkListener(this, 1));

        // Help is hidden when the faq_url resource is empty; its listener is attached either way.
        if (getString(R.string.faq_url).isEmpty())
            buttonHelp.setVisibility(View.GONE);

        buttonHelp.setOnClickListener(new AboutLinkListener(this, 2));

        TextView version = findViewById(R.id.version);

        long versionCode = FileUtils.getVersionCode(this);
        String versionName = FileUtils.getVersionName(this);
        // For example, versionName "2.1", versionCode 45 and platform "android" produce "2.1 (45)
        // [android]". Locale.ENGLISH fixes the digit formatting.
        String versionText = String.format(Locale.ENGLISH, "%s (%d)", versionName, versionCode).concat(" [").concat(MyHeartJni.platform).concat("]");
        version.setText(versionText);

        this.toolbar = findViewById(R.id.app_bar);
        if (this.toolbar != null) {
            this.toolbar.setTitle(getString(R.string.about));
            setSupportActionBar(this.toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // home is the up arrow enabled above, and finishing the activity returns to the previous
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
