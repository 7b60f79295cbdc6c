/*
 * Lets the user choose which media types (images, audio, videos, documents) apply to each of four
 * connection types: chat and channel, over Wi-Fi and over mobile data. onCreate fills the media
 * names, shows one summary line per connection type from controller.settings.getMediaFlags, and
 * wires four buttons to ChatNetworkClickListener. showMediaTypeDialog edits a copy of one type's
 * flags in a multi-choice dialog and passes the copy to the OK listener.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import tv.ip.box.R;
import tv.ip.my.controller.ConnectionType;

public class ChatSettingsActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;
    public TextView wifiChatSummary;
    public TextView wifiChannelSummary;
    public TextView mobileChatSummary;
    public TextView mobileChannelSummary;
    public Toolbar toolbar;
    /**
     * The index order must match the flag arrays from getMediaFlags: 0 images, 1 audio, 2 videos,
     * 3 documents. getMediaTypesSummary indexes this array with the flag array's length.
     */
    public final CharSequence[] mediaTypeNames = new CharSequence[4];

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_settings);
        this.toolbar = findViewById(R.id.app_bar);
        if (this.toolbar != null) {
            this.toolbar.setTitle(this.getString(R.string.chat_settings));
            this.setSupportActionBar(this.toolbar);
            if(this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        mediaTypeNames[0] = getString(R.string.images);
        mediaTypeNames[1] = getString(R.string.audio);
        mediaTypeNames[2] = getString(R.string.videos);
        mediaTypeNames[3] = getString(R.string.documents);
        Button wifiChatButton = findViewById(R.id.btn_chat_wifi);
        Button wifiChannelButton = findViewById(R.id.btn_channel_wifi);
        Button mobileChatButton = findViewById(R.id.btn_chat_mobile);
        Button mobileChannelButton = findViewById(R.id.btn_channel_mobile);
        wifiChatSummary = findViewById(R.id.txt_chat_wifi);
        wifiChannelSummary = findViewById(R.id.txt_channel_wifi);
        mobileChatSummary = findViewById(R.id.txt_chat_mobile);
        mobileChannelSummary = findViewById(R.id.txt_channel_mobile);
        updateSummaries();
        // Each button gets the same listener class with its own code: Wi-Fi chat 0, Wi-Fi channel
        // 1, mobile chat 2, mobile channel 3.
        wifiChatButton.setOnClickListener(new ChatNetworkClickListener(this, 0));
        wifiChannelButton.setOnClickListener(new ChatNetworkClickListener(this, 1));
        mobileChatButton.setOnClickListener(new ChatNetworkClickListener(this, 2));
        mobileChannelButton.setOnClickListener(new ChatNetworkClickListener(this, 3));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The action bar's up arrow just closes the screen.
            case android.R.id.home -> {
                this.finish();
                return true;
            } default -> {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Builds the summary by appending each selected name and a space. For example, flags {true,
     * false, true, false} give the images name, a space, the videos name and a trailing space.
     * When nothing is selected the result is the no_media string instead of an empty line.
     */
    public final String getMediaTypesSummary(ConnectionType type) {
        String summary = "";
        boolean[] selected = controller.settings.getMediaFlags(type);
        for(int i = 0; i < selected.length; i++) {
            if(selected[i]) summary += mediaTypeNames[i] + " ";
        }
        if(summary.isEmpty()) summary = getString(R.string.no_media);
        return summary;
    }

    public final void updateSummaries() {
        mobileChannelSummary.setText(getMediaTypesSummary(ConnectionType.CHANNEL_MOBILE));
        wifiChannelSummary.setText(getMediaTypesSummary(ConnectionType.CHANNEL_WIFI));
        mobileChatSummary.setText(getMediaTypesSummary(ConnectionType.CHAT_MOBILE));
        wifiChatSummary.setText(getMediaTypesSummary(ConnectionType.CHAT_WIFI));
    }

    public static void showMediaTypeDialog(ChatSettingsActivity activity, ConnectionType type) {
        // The clone means checkbox taps change only this copy. The stored settings stay as they
        // are until the OK listener gets the copy, and Cancel drops it.
        boolean[] selected = activity.controller.settings.getMediaFlags(type).clone();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DialogInterface.OnMultiChoiceClickListener mapChoiceListener = new MultiChoiceListener(selected);
        builder.setMultiChoiceItems(activity.mediaTypeNames, selected, mapChoiceListener);
        DialogInterface.OnClickListener okListener = new MultiChoiceClickListener(activity, type, selected, 1);
        builder.setPositiveButton("Ok", okListener);
        DialogInterface.OnClickListener okClickListener = new DialogClickListener4(1, activity);
        builder.setNegativeButton(R.string.cancel, okClickListener);
        builder.create();
        builder.show();
    }
}
