package tv.ip.my.chat.fragments;

import android.os.Bundle;

import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ClientListener;

/**
 * The listener is added to ChatController in onResume and removed in onPause, so each add has a matching
 * remove.
 */
public class CallFragment extends androidx.fragment.app.Fragment {
    public ChatController controller;
    public ClientListener listener;

    public CallFragment() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.controller = ChatController.instance;
        this.listener = this.createListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.controller.removeListener(this.listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.controller.addListener(this.listener);
    }

    /**
     * Subclasses can override this to supply their own listener. It is built once, in onCreate.
     */
    public ClientListener createListener() {
        return new CallbackDispatcher(22, this);
    }
}
