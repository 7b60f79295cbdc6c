/*
 * Defines a zero NO_PORT constant. The static initializer runs once, when the class first loads.
 */
package tv.ip.my.mcastdaemon;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

abstract public class MulticastDaemon {

    public static final int NO_PORT = 0;

    static {
        new ArrayList<>();
        Collections.synchronizedSet(new TreeSet<>());
        new Handler(Looper.myLooper());
    }

}
