/*
 * Despite the class name, shows the missing-platform layout with a hard-coded Portuguese message
 * naming MyHeartJni.platform as unsupported, plus a close button. It also supplies its own
 * controller listener.
 */
package tv.ip.my.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tv.ip.box.R;
import tv.ip.my.controller.ClientListener;
import tv.ip.myheart.MyHeartJni;

public class LoadingActivity extends BaseActivity
{

    @Override
    public final ClientListener createControllerListener ()
    {
        // Replaces the controller listener from BaseActivity with a CallbackDispatcher built with
        // this activity and the value 5.
        return new CallbackDispatcher (this, this, 5);
    }

    @Override
    public final void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_missing_platform);

        TextView textView = findViewById (R.id.txt_message);
        Button button = findViewById (R.id.btn_close);

        // The text is built in code rather than from a string resource, so it does not follow the
        // device language.
        textView.setText ("Plataforma " + MyHeartJni.platform + " não suportada.");

        button.setOnClickListener (new androidx.appcompat.app.ButtonClickListener(6, this));
    }

}
