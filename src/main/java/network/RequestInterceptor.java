package network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.ip.my.controller.AppController;

/**
 * Logs each request of the API client with its X-Sequence-Number, and the time its response
 * took, as HttpBaseController's logging interceptor does.
 */
public final class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();
        if (AppController.DEBUG)
            Log.d("OKHTTPLOG", String.format("Sending %s request X-Sequence-Number: %s - url: %s", request.method(), request.header("X-Sequence-Number"), request.url()));

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        if (AppController.DEBUG)
            Log.d("OKHTTPLOG", String.format("Received response for %s X-Sequence-Number: %s url: %s in %.1fms", request.method(), request.header("X-Sequence-Number"), response.request().url(), (t2 - t1) / 1e6d));

        return response;
    }
}
