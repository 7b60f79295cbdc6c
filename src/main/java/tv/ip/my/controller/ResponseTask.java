/*
 * Finishes one HTTP exchange on whatever thread runs it: response headers are copied into a header
 * object, the response text kept in url is parsed into the body, and the status then decides
 * between onSuccess and onError of the ApiCallback. Exceptions from parsing or from the handler
 * are reported to Crashlytics; header copy errors are only printed.
 */
package tv.ip.my.controller;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.res.ApiCallback;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import tv.ip.my.util.NotificationType;

/**
 * Wraps a response as {header, body}. Statuses 200–399 go to handler onSuccess and 400+ to handler onError.
 */
public final class ResponseTask implements Runnable
{
    public final int statusCode;
    /**
     * Read only for its status message, which becomes the ApiException message.
     */
    public final okhttp3.Response response;
    /**
     * Request headers; only X-Sequence-Number is read, and only into log text.
     */
    public final okhttp3.Headers requestBody;
    public final okhttp3.Headers bodyMessage;
    public final NotificationType eventType;
    /**
     * Holds the response text, not an address: it is parsed as the body and kept as the error
     * body.
     */
    public final String url;
    public final ApiCallback handler;

    public ResponseTask(ApiCallback handler, okhttp3.Headers requestBody, int statusCode, String url, okhttp3.Headers message, NotificationType eventType, okhttp3.Response response)
    {
        this.handler = handler;
        this.requestBody = requestBody;
        this.statusCode = statusCode;
        this.url = url;
        this.bodyMessage = message;
        this.eventType = eventType;
        this.response = response;
    }

    @Override
    public final void run()
    {
        final okhttp3.Response response = this.response;
        final ApiCallback handler = this.handler;
        final String url = this.url;
        // url must be non-null; empty text gives an empty body object.
        final int length = url.length();

        final JSONObject result = new JSONObject();
        final JSONObject header = new JSONObject();

        for (int i = 0; i < this.bodyMessage.size(); i++)
        {
            try
            {
                // Repeated header names keep the last value, e.g. two Set-Cookie lines leave only
                // the second.
                header.put(this.bodyMessage.name(i), this.bodyMessage.value(i));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            result.put("header", header);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Exception error;

        handle:
        {
            try
            {
                // the body is parsed as array or object depending on its first character
                Object body;

                if (length == 0)
                {
                    body = new JSONObject();
                }
                else
                {
                    final char first = url.charAt(0);

                    if (first == '[')
                    {
                        body = new JSONArray(url);
                    }
                    else if (first == '{')
                    {
                        body = new JSONObject(url);
                    }
                    else
                    {
                        // Text starting with anything else, e.g. "OK", becomes an empty object and
                        // still counts as parsed.
                        body = new JSONObject();
                    }
                }

                result.put("body", body);
            }
            catch (Exception e)
            {
                // A parse error is passed to handler onError with the raw text as the body, and reported.
                error = e;
                try
                {
                    handler.onError(apiError(), url, this.eventType);
                }
                catch (Exception handlerError)
                {
                    // A failure inside the handler is ignored here; the parse error is still reported.
                }
                break handle;
            }

            try
            {
                // Any status from 200 to 399 is success, e.g. 304 reaches onSuccess with the
                // parsed body.
                if (this.statusCode >= 200 && this.statusCode < 300 || this.statusCode >= 300 && this.statusCode < 400)
                {
                    handler.onSuccess(result, this.eventType);
                    return;
                }

                // A status below 200, e.g. 101, reaches neither callback and returns without
                // reporting.
                if (this.statusCode >= 400)
                {
                    String.format(Locale.ENGLISH, "[X-Sequence-Number: %s] -> onError [code: %d]: %s",
                            this.requestBody.get("X-Sequence-Number"), Integer.valueOf(this.statusCode), url);

                    handler.onError(apiError(), url, this.eventType);
                }

                // A normal return skips the report.
                return;
            }
            catch (Exception e)
            {
                // An exception thrown by onSuccess or onError ends here and is reported below.
                error = e;
            }
        }

        String.format(Locale.ENGLISH, "[X-Sequence-Number: %s] -> onError [code: %d]: %s, message: %s",
                this.requestBody.get("X-Sequence-Number"), Integer.valueOf(this.statusCode), url, error.getMessage());

        try
        {
            // Any failure of the report itself is swallowed.
            FirebaseCrashlytics.getInstance().recordException(error);
        }
        catch (Exception e)
        {
        }
    }

    /** The error for handler onError: its message from the response, and the raw text kept as the body so handlers can parse it. */
    private ApiException apiError()
    {
        final String message = this.response.message();
        final ApiException apiError = new ApiException(message);
        apiError.message = message;
        // code carries the HTTP status, e.g. 404 for a not-found reply.
        apiError.code = this.statusCode;
        apiError.body = this.url;
        return apiError;
    }
}
