/*
 * A shared event channel. post hands an event name and a Bundle, together with the static bus, to
 * a runnable that runs on the main looper.
 */
package tv.ip.my.livedata;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.TwoValueRunnable;

abstract public class EventBus {

    public final static EventLiveData bus = new EventLiveData();

    public static void post(String event, Bundle data) {
        new Handler(Looper.getMainLooper()).post(new TwoValueRunnable(11, bus, event, data));
    }

}
