/*
 * Shows a full-screen alarm for a channel event, even over the lock screen. onCreate reads the
 * channel, title and description from the launching intent and shows them, with the channel's
 * banner when one is found. It resets the stored event fields for that channel in the chat
 * database, starts a looping alarm tone and a repeating vibration, and cancels notification 4.
 * dismissAlarm runs its cleanup once, guarded by alarmStopped: it stops sound, vibration, audio
 * focus and the window flags, then finishes and starts MyInitActivity. onDestroy repeats the
 * resource cleanup for any other way the screen ends.
 */
package tv.ip.my.activities;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import tv.ip.box.R;
import tv.ip.my.channelLists.ChannelListState;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChannelCard;
import tv.ip.my.util.AppImageView;

public class ChannelEventAlarmActivity extends BaseActivity {
  /**
   * These flags let the alarm appear over the keyguard, dismiss the keyguard, turn the screen on
   * and keep it on. dismissAlarm clears this same set.
   */
  private final static int DEFAULT_FLAGS =
      WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
      WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
      WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

  public AppImageView banner;
  public Button showEventButton;
  public Button cancelButton;
  public TextView titleView;
  public TextView descriptionView;
  public ImageButton closeButton;

  public AudioManager audioManager;
  public Vibrator vibrator;
  public AudioFocusListener audioFocusListener;
  /**
   * The first dismissAlarm call sets this, so later calls (for example a back press after a
   * button) return at once instead of finishing and relaunching again.
   */
  public boolean alarmStopped = false;

  public String channel;
  public String title;
  public String description;
  public MediaPlayer mediaPlayer;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // These base-class fields are set before super.onCreate, so they are already in place when the
    // base class's onCreate runs.
    checkSessionOnResume = false;
    isPersistent = true;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_channel_event_alarm);
    getWindow().addFlags(DEFAULT_FLAGS);
    Intent intent = getIntent();
    channel = intent.getStringExtra("channel");
    intent.getLongExtra("timestamp", 0);
    title = intent.getStringExtra("title");
    description = intent.getStringExtra("description");
    closeButton = findViewById(R.id.btn_close);
    showEventButton = findViewById(R.id.btn_show_event);
    cancelButton = findViewById(R.id.btn_cancel);
    titleView = findViewById(R.id.txt_title);
    descriptionView = findViewById(R.id.txt_description);
    TextView eventTimeView = findViewById(R.id.txt_event_time);
    TextView eventTimerView = findViewById(R.id.txt_event_timer);
    banner = findViewById(R.id.banner);
    titleView.setText(title);
    descriptionView.setText(description);
    // All three buttons share one listener class and differ by code: close 0, cancel 1, show event
    // 2.
    closeButton.setOnClickListener(new AlarmClickListener(this, 0));
    cancelButton.setOnClickListener(new AlarmClickListener(this, 1));
    showEventButton.setOnClickListener(new AlarmClickListener(this, 2));
    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    audioFocusListener = new AudioFocusListener();
    ChannelListState channelListState = controller.channelListManager.getDefaultState();
    // Look up the alarm's channel by name, ignoring case
    ChannelCard channelItem = null;
    if (channel != null) {
      // The loop runs over a copy of the channel list, so changes to the shared list during the
      // search can't disturb it. With a null channel no lookup happens and channelItem stays null.
      Iterator iterator = new ArrayList<>(channelListState.channels).iterator();
      while (iterator.hasNext()) {
        ChannelCard candidate = (ChannelCard) iterator.next();
        if (candidate.channelId.equalsIgnoreCase(channel)) {
          channelItem = candidate;
          break;
        }
      }
    }
    // The channel's description field is used as the banner image URI. The banner is made visible
    // only when a matching channel has a non-empty one.
    if(channelItem != null && !channelItem.description.isEmpty()) {
      banner.setImageStringUri(channelItem.description);
      banner.setVisibility(View.VISIBLE);
    }
    // Clear the stored event of this channel
    ChatDatabase database = ChatDatabase.instance;
    // Locking the shared ChatDatabase instance keeps the exists check and the update or insert
    // together against other code that locks the same object. An existing row gets event_ts 0 and
    // empty title and description. Otherwise a new row with those cleared values plus the channel
    // name is inserted.
    synchronized (database) {
      if (channel != null) {
        boolean exists = database.hasChannel(channel);
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("event_ts", 0L);
        values.put("event_title", "");
        values.put("event_description", "");
        if (exists) {
          writableDatabase.update("my_channel", values, "channel=?", new String[]{channel});
        } else {
          values.put("channel", channel);
          writableDatabase.insert("my_channel", null, values);
        }
      }
    }
    // Asks for transient focus on the notification stream. A failure is only logged, and the tone
    // still starts.
    try {
          audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_NOTIFICATION,
        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    } catch(Exception e) {
      e.printStackTrace();
    }
    // If MediaPlayer.create fails and returns null, setLooping throws inside the try below. The
    // catch logs it, and the vibration in the same block is skipped too.
    mediaPlayer = MediaPlayer.create(this, R.raw.alarm_tone);
    try {
      mediaPlayer.setLooping(true);
      mediaPlayer.start();
      // The pattern is in milliseconds: wait 0, then 750 on, 1250 off, 750 on, 1250 off, 750 on,
      // 4500 off. That makes one 9250 ms cycle, and repeat index 0 loops it from the start until
      // cancel().
      if(vibrator.hasVibrator()) vibrator.vibrate(new long[]{
        0, 750, 1250, 750, 1250, 750, 4500
      }, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(4);
  }

  @Override
  public final void onBackPressed() {
    dismissAlarm();
  }

  public final void dismissAlarm() {
    if (alarmStopped) return;
    alarmStopped = true;
    try {
      if (mediaPlayer != null) {
        try {
          mediaPlayer.release();
        } catch (Exception ignored) {}
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if(vibrator.hasVibrator()) {
        vibrator.cancel();
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    try {
      audioManager.abandonAudioFocus(audioFocusListener);
    } catch(Exception e) {
      e.printStackTrace();
    }
    // Clears the flags so the device can turn the screen off and lock again once the alarm is
    // gone.
    getWindow().clearFlags(DEFAULT_FLAGS);

    ChatController.markAppClosed(this);

    // After finishing, MyInitActivity is started as a launcher main intent.
    // FLAG_ACTIVITY_CLEAR_TOP makes an instance already in the task come forward with the
    // activities above it closed.
    finish();
    Intent it = new Intent(this, MyInitActivity.class);
    it.addCategory(Intent.CATEGORY_LAUNCHER);
    it.setAction(android.content.Intent.ACTION_MAIN);
    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(it);
  }

  @Override
  public final void onDestroy() {
    // Runs cleanup regardless of alarmStopped, so the tone, vibration and focus also stop when the
    // activity is destroyed without going through dismissAlarm.
    super.onDestroy();
    try {
      if (mediaPlayer != null) {
        try {
          mediaPlayer.release();
        } catch (Exception ignored) {}
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if(vibrator.hasVibrator()) vibrator.cancel();
    } catch(Exception e) {
      e.printStackTrace();
    }
    try {
      audioManager.abandonAudioFocus(audioFocusListener);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
}
