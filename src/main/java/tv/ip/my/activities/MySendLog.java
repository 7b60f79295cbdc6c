/*
 * Activity that finishes as soon as it is created, so launching it shows nothing.
 */
package tv.ip.my.activities;

import android.app.Activity;
import android.os.Bundle;

public class MySendLog extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
