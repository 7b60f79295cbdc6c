/*
 * ListFragment counterpart of the delegate pattern: it takes the AppController singleton in
 * onCreate, registers its event handler while resumed and removes it on pause. It also stops the
 * controller's activity transition timer on resume and starts it on pause. Subclasses override
 * createAppEventsHandler to handle events.
 */
package tv.ip.my.fragments;

import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppControllerEvents;

public class MyBaseListFragment extends ListFragment {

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
        // The timer is stopped before the delegate is added, and on pause it is started before the
        // delegate is removed.
        mAppController.stopActivityTransitionTimer();
        mAppController.addDelegate(mAppEvents);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAppController.startActivityTransitionTimer();
        mAppController.removeDelegate(mAppEvents);
    }

    /**
     * Public here, unlike the protected method in MyBaseFragment; the default returns a plain
     * AppControllerEvents instance.
     */
    public AppControllerEvents createAppEventsHandler() {
        return new AppControllerEvents();
    }
}
