/*
 * Runs one of three UI steps on a BaseChatFragment, chosen by the action code given at
 * construction: scroll the chat to its last item, update the recording timer, or start voice
 * recording. Action 2 reposts the fragment's timerRunnable after 1000 ms, so the timer keeps
 * ticking until that callback is removed from timerHandler.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.ip.my.controller.ChatController;

public final class ChatUpdateRunnable implements Runnable {
    public final int action;
    public final BaseChatFragment fragment;

    public ChatUpdateRunnable(BaseChatFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int action = this.action;
        BaseChatFragment baseChatFragment = this.fragment;
        switch (action) {
            case 1:
                // getCount() - 1 is the last row; with 10 items it selects position 9.
                baseChatFragment.chatListView.setSelection(baseChatFragment.chatAdapter.getCount() - 1);
                baseChatFragment.topDateHeader.setVisibility(View.GONE);
                return;
            case 2:
                // Time elapsed since startUptime in ms. Example: 125000 ms gives 2 minutes and 125
                // - 120 = 5 seconds, shown as "02:05"; minutes are not capped at 59.
                long uptime = ChatController.instance.getUptime() - baseChatFragment.startUptime;
                baseChatFragment.recordTimeText.setText(String.format(Locale.ENGLISH, "%02d:%02d", Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(uptime)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(uptime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(uptime)))));
                baseChatFragment.timerHandler.postDelayed(baseChatFragment.timerRunnable, 1000L);
                return;
            default:
                // Any action other than 1 or 2, including 0, starts voice recording.
                baseChatFragment.startVoiceRecording();
                return;
        }
    }
}
