package com.google.android.gms.dynamite;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import tv.ip.my.cloudStream.Request;

/**
 * Base of the request callbacks. For a cloud-stream Request (its payload): g receives the reply,
 * h an error reply, i a timeout. As a Retrofit callback: d receives the body of a successful
 * answer, c the HTTP code and the error texts of a failed one, code 0 when no answer came.
 */
public abstract class h implements retrofit2.Callback {

    public void g(Request request, String response) {
    }

    public void h(Request request, com.google.firebase.crashlytics.internal.metadata.RequestError error) {
    }

    public void i() {
    }

    public void c(int code, ArrayList errors) {
    }

    public void d(Object body) {
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            d(response.body());
            return;
        }
        ArrayList errors = new ArrayList();
        try {
            if (response.errorBody() != null) {
                errors.add(response.errorBody().string());
            }
        } catch (IOException ignored) {
        }
        c(response.code(), errors);
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        ArrayList errors = new ArrayList();
        errors.add(String.valueOf(t.getMessage()));
        c(0, errors);
    }
}
