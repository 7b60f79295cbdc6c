package tv.ip.my.util;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Looks up an address from a latitude and a longitude off the main thread; the caller writes the
 * lookup and what to do with its result. The context is held weakly, so a closed screen is not kept.
 */
public abstract class FetchAddressTask extends AsyncTask<Double, Void, String> {
    protected final WeakReference<Context> context;

    public FetchAddressTask(Context context) {
        this.context = new WeakReference<>(context);
    }
}
