/*
 * OkHttp callback that turns each completed call into a JSONObject with a "header" object and a
 * "body" value, then routes it by status code to onSuccess or onError. Subclasses implement
 * onSuccess, and onError does nothing unless overridden. The request tag is cast to the
 * NotificationType passed to both callbacks, so a request tagged with another type fails that
 * cast. T is cast without checks: onSuccess receives the JSONObject wrapper, while onError
 * receives the raw body string or null.
 */
package tv.ip.my.controller;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.util.NotificationType;

public abstract class ResponseListener<T> implements Callback {
    public abstract void onSuccess(T response, NotificationType tag) throws JSONException;

    public void onError(ResponseError error, T response, NotificationType tag) {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (AppController.DEBUG) {
            Log.e("OKHTTPLOG", "ResponseListener - onFailure: " + e.getMessage());
        }
        // Transport failures such as timeouts have no body, so onError gets a null response and an
        // error whose code is 0.
        onError(new ResponseError(e), null, (NotificationType)call.request().tag());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody responseBody = response.body();
        Headers headers = response.headers();
        int code = response.code();
        NotificationType tag = (NotificationType)call.request().tag();
        String responseString = responseBody != null ? responseBody.string() : "";
        if (AppController.DEBUG) {
            Log.d("OKHTTPLOG", "requestJsonObject: "+"onResponse X-Sequence-Number: " + headers.get("X-Sequence-Number") + " response: " +responseString);
        }
        int len = responseString.length();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonHeaders = new JSONObject();
        // Duplicate header names collapse into one key because put overwrites. With two Set-Cookie
        // lines, only the last value remains.
        for (int ix = 0; ix < headers.size(); ix++) {
            try {
                jsonHeaders.put(headers.name(ix), headers.value(ix));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonObject.put("header", jsonHeaders);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Records whether the body was built, so the catch block can tell a parse failure from an
        // exception thrown inside a callback.
        boolean parsed = false;
        try {
            if (len == 0) {
                jsonObject.put("body",  new JSONObject());
            } else {
                char first = responseString.charAt(0);
                // The body type is picked from the first character only. Leading whitespace or
                // non-JSON text yields an empty object. Malformed JSON after '{' or '[' throws and
                // is caught below, where it is reported through onError.
                switch (first) {
                    case '{':
                        jsonObject.put("body",  new JSONObject(responseString));
                        break;
                    case '[':
                        jsonObject.put("body",  new JSONArray(responseString));
                        break;
                    default:
                        jsonObject.put("body",  new JSONObject());
                        break;
                }
            }
            parsed = true;
            // Both 2xx and 3xx codes reach onSuccess with the wrapper. For example, a 304 with an
            // empty body yields {"header":{...},"body":{}}. Codes below 200 reach neither
            // callback.
            if (code >= 200 && code < 300) {
                onSuccess((T)jsonObject, tag);
            } else if (code >= 300 && code < 400) {
                onSuccess((T)jsonObject, tag);
            } else if (code >= 400) {
                if (AppController.DEBUG) {
                    Log.e("OKHTTPLOG", "requestJsonObject: onError: " + code + " response: " + responseString);
                }
                // The error keeps the status code, the HTTP reason phrase and the raw text. The
                // raw text is also passed as the response in place of the JSON wrapper.
                onError(new ResponseError(code, response.message(), responseString), (T) responseString, tag);
            }
        } catch (Exception e) {
            if (AppController.DEBUG) {
                Log.e("OKHTTPLOG", "requestJsonObject: onError: " + code + " response: " + responseString + " - " + e.getMessage());
            }
            // Crashlytics starts with the app, so the error is always recorded.
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("E/OKHTTPLOG: " + e.getMessage());
            // Only parse failures reach onError here. An exception thrown by onSuccess or onError
            // is recorded, but it does not lead to a second onError call.
            if (!parsed) {
                onError(new ResponseError(code, response.message(), responseString), null, tag);
            }
        }
    }
}
