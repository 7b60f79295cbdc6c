package tv.ip.my.activities;

/**
 * The main screen's one shared refresh task (MyMainActivity.refreshTask). scheduleRefresh queues it
 * at most once; when it runs, the conversations tab reloads its list and unread counts, if that tab
 * has registered itself.
 */
public final class UnreadCountRunnable implements Runnable {
    public final MyMainActivity activity;

    public UnreadCountRunnable(MyMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) return;
        MyActivityListener conversations = activity.conversationFragment;
        if (conversations != null) {
            conversations.onReset();
        }
    }
}
