/*
 * A MutableLiveData subclass for the event bus, with a zero version constant.
 */
package tv.ip.my.livedata;

import androidx.lifecycle.MutableLiveData;

public final class EventLiveData extends MutableLiveData {

    public static final int DEFAULT_VERSION = 0;

}
