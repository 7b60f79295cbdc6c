package androidx.core.content.res;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ResponseTask;
import tv.ip.my.util.NotificationType;

/**
 * Callback of an API request (BaseApiClient, NotificationClient and the quiz and poll clients
 * enqueue it as the OkHttp callback). The answer is handed to a ResponseTask on the main thread:
 * onSuccess receives the parsed JSON reply of a 2xx/3xx answer, onError the error of a 4xx/5xx answer. A
 * request that got no answer reaches onError with code 0. Subclasses that do not care about errors
 * keep onError as it is.
 */
public abstract class ApiCallback implements okhttp3.Callback {

    public abstract void onSuccess(JSONObject response, NotificationType type) throws JSONException;

    public void onError(ApiException error, String url, NotificationType type) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        String text = "";
        try {
            ResponseBody body = response.body();
            if (body != null) {
                text = body.string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(new ResponseTask(this, call.request().headers(), response.code(), text,
                response.headers(), typeOf(call), response));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        final ApiException error = new ApiException(e);
        error.message = String.valueOf(e.getMessage());
        error.code = 0;
        error.body = "";
        final NotificationType type = typeOf(call);
        new Handler(Looper.getMainLooper()).post(() -> onError(error, "", type));
    }

    /** The NotificationType the request was tagged with, or null. */
    private static NotificationType typeOf(Call call) {
        Object tag = call.request().tag(Object.class);
        return tag instanceof NotificationType ? (NotificationType) tag : null;
    }
}
