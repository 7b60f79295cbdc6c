package tv.ip.my.livedata;

import androidx.lifecycle.b0;

/**
 * The single shared instance lives in EventBus.bus.
 */
public final class EventLiveData extends b0 {

    public static final int DEFAULT_VERSION = 0;

}
