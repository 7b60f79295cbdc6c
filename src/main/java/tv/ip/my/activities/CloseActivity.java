package tv.ip.my.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tv.ip.my.controller.ChatController;

/**
 * Closes the app from the hub (after a database switch, or on request): the close is recorded,
 * this screen finishes, and the launcher activity is brought forward with CLEAR_TOP, which clears
 * the screens above it and consumes the close request.
 */
public class CloseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatController.markAppClosed(this);
        finish();
        Intent intent = new Intent(this, MyInitActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
