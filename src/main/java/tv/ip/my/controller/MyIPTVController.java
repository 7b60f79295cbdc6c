/*
 * Subclass of AppController that keeps one process-wide controller in the inherited static
 * instance field. It adds a log line when the app moves to background or foreground, after the
 * parent handling has run.
 */
package tv.ip.my.controller;

import android.app.Application;
import android.util.Log;

import tv.ip.my.util.Logger;

public class MyIPTVController extends AppController {

    private static String TAG = "MyIPTVController";

    protected MyIPTVController(Application application, ApplicationInterface ai) {
        super(application, ai);
    }

    /**
     * The instance is created only on the first call in a process, but init() runs on every call,
     * so later calls re-run init on the existing object.
     */
    public static void createInstance(Application application, ApplicationInterface ai) {
        Log.d("DESTROYLOG", "MyIPTVController createInstance pid: " + android.os.Process.myPid());
        if (instance == null) {
            Log.d("DESTROYLOG", "MyIPTVController createInstance pid: " + android.os.Process.myPid() + " instance == null ");
            instance = new MyIPTVController(application, ai);
        }
        instance.init();
    }

    public static MyIPTVController getInstance() {
        return (MyIPTVController) instance;
    }

    @Override
    protected void onAppBackground() {
        super.onAppBackground();
        Logger.log(TAG, "onAppBackground");
    }

    @Override
    protected void onAppForeground() {
        super.onAppForeground();
        Logger.log(TAG, "onAppForeground");
    }
}
