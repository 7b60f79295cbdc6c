/*
 * Shows one stored invite, looked up by the EXTRA_ID extra, and finishes at once when the intent
 * or the record is missing. The invite's server and remoteId fields fill the title and message.
 * Only invites with audioMode 6 show an action button, whose label depends on
 * ChatController.isSuffixLmn for the channel, and sometimes a channel line. The toolbar's
 * navigation and the action button both use NotificationClickListener, with indexes 0 and 1.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.CallRequest;

public class NotificationActivity extends BaseActivity {
    public CallRequest notification = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notifications);
        Intent intent = this.getIntent();
        if (intent != null) {
            String id = intent.getStringExtra("EXTRA_ID");
            notification = ChatDatabase.instance.getInviteById(id);
        }
        // This covers both a missing intent and an id that getInviteById does not resolve.
        if (notification == null) {
            finish();
            return;
        }
        Toolbar mToolBar = findViewById(R.id.app_bar);
        if (mToolBar != null) {
            mToolBar.setTitle(R.string.notifications);
            this.setSupportActionBar(mToolBar);
            mToolBar.setNavigationOnClickListener(new NotificationClickListener(this, 0));
        }

        final TextView txtTitle = findViewById(R.id.txt_title);
        final TextView txtMessage = findViewById(R.id.txt_message);
        final TextView txtChannel = findViewById(R.id.txt_channel);
        txtTitle.setText(notification.server);
        txtMessage.setText(notification.remoteId);

        View actionView = findViewById(R.id.action_view);
        final Button actionButton = findViewById(R.id.action_btn);

        // Both views start hidden, and only the audioMode 6 branch shows them.
        actionView.setVisibility(View.GONE);
        txtChannel.setVisibility(View.GONE);

        if (notification.audioMode == 6) {
            // The channel line appears only when isSuffixP accepts the channel, and it shows
            // prefixHash's result, not the raw channel.
            if (ChatController.isSuffixP(notification.channel)) {
                String s = ChatController.prefixHash(notification.channel);
                txtChannel.setVisibility(View.VISIBLE);
                txtChannel.setText(s);
            }
            actionView.setVisibility(View.VISIBLE);
            actionButton.setText(ChatController.isSuffixLmn(notification.channel) ? "Acessar turma" : "Acessar canal");
            actionButton.setOnClickListener(new NotificationClickListener(this, 1));
        }
    }
}
