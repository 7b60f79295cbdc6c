package tv.ip.my.activities;

import androidx.activity.result.contract.ActivityResultContracts;

import tv.ip.my.controller.ChatController;
import tv.ip.my.quiz.QuizFragmentListener;

/**
 * The base of the channel and room screens (ChannelActivity, RoomActivity): a HostActivity that
 * also hosts polls (PollSession wants this type as its host) and the screen capture.
 */
public abstract class BaseVideoActivity extends HostActivity implements QuizFragmentListener {

    /** The screen capture (1) and the invite picker (2) answer through RecorderResultCallback. */
    @Override
    public void registerResultLaunchers() {
        projectionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new RecorderResultCallback(this, 1));
        inviteLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new RecorderResultCallback(this, 2));
    }

    /** Shows the elapsed time of the timed session. */
    public static void updateTimerText(BaseVideoActivity activity, long millis) {
        if (activity.timerText != null) {
            activity.timerText.setText(ChatController.formatDuration(millis, true));
        }
    }
}
