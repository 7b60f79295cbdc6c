/*
 * A standalone screen, extending AppCompatActivity instead of BaseActivity, that tells the user
 * the app cannot run here. With the boolean IS_EMULATOR extra it shows the unsupported-device
 * string. Otherwise it shows the unsupported-platform string followed by MyHeartJni.platform. The
 * close button gets a click listener built with this activity.
 */
package tv.ip.my.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import tv.ip.box.R;
import tv.ip.myheart.MyHeartJni;

public class MissingPlatform extends AppCompatActivity
{
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_missing_platform);

        TextView textView = findViewById (R.id.txt_message);
        Button button = findViewById (R.id.btn_close);

        // The platform name is appended with no separator, so any spacing must come from the
        // string resource.
        final String generalMsg = getString (R.string.unsupported_platform) + MyHeartJni.platform;

        // Both a null intent and a missing extra fall back to false and show the general platform
        // message.
        if (getIntent() != null && getIntent().getBooleanExtra("IS_EMULATOR", false)) {
            textView.setText(getString(R.string.unsupported_device));
        } else {
            textView.setText(generalMsg);
        }

        button.setOnClickListener (new com.google.android.material.textfield.IndexedClickListener(5, this));
    }
}
