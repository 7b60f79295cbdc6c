package com.google.android.gms.dynamite;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import tv.ip.my.cloudStream.Request;

/**
 * Base of the request callbacks. For a cloud-stream Request (its payload): onReply receives the
 * reply, onReplyError an error reply, onTimeout a timeout. As a Retrofit callback: onSuccess
 * receives the body of a successful answer, onFailure the HTTP code and the error texts of a failed
 * one, code 0 when no answer came.
 */
public abstract class RequestListener implements retrofit2.Callback {

    public void onReply(Request request, String response) {
    }

    public void onReplyError(Request request, com.google.firebase.crashlytics.internal.metadata.RequestError error) {
    }

    public void onTimeout() {
    }

    public void onFailure(int code, ArrayList errors) {
    }

    public void onSuccess(Object body) {
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
            return;
        }
        ArrayList errors = new ArrayList();
        try {
            if (response.errorBody() != null) {
                errors.add(response.errorBody().string());
            }
        } catch (IOException ignored) {
        }
        onFailure(response.code(), errors);
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        ArrayList errors = new ArrayList();
        errors.add(String.valueOf(t.getMessage()));
        onFailure(0, errors);
    }
}
