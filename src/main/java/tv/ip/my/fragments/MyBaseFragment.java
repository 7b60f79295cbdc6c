/*
 * Base fragment that takes the AppController singleton in onCreate and registers its event handler
 * as a delegate only while resumed, removing it again in onPause. Subclasses receive controller
 * events by overriding createAppEventsHandler; the default returns an empty anonymous
 * AppControllerEvents.
 */
package tv.ip.my.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppControllerEvents;

public class MyBaseFragment extends Fragment {

    protected AppController mAppController;
    protected AppControllerEvents mAppEvents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppController = AppController.getInstance();
        mAppEvents = createAppEventsHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAppController.addDelegate(mAppEvents);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAppController.removeDelegate(mAppEvents);
    }

    /**
     * Called once per onCreate, so the same handler object is added in onResume and removed in
     * onPause.
     */
    protected AppControllerEvents createAppEventsHandler() {
        return new AppControllerEvents() {
        };
    }
}
