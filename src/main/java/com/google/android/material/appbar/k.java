package com.google.android.material.appbar;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.ip.my.activities.HostActivity;
import tv.ip.my.cloudStream.BotState;
import tv.ip.my.cloudStream.Callback;
import tv.ip.realmssdk.api.RealmApi;

/**
 * Two uses. As the Realm API client, k is the Retrofit RealmApi for the base url. As a
 * cloud-stream callback, k is the screen, b the value it keeps and a the kind: 23 = the start of
 * a recording (b = the recorder state before it), 26 = a playlist change (b = the item). Kinds
 * other than 23 take no action on the result.
 */
public final class k implements Callback {
    public final Object k;
    public final Object b;
    public final int a;

    public k(String baseUrl) {
        // Retrofit resolves the relative paths of RealmApi against a base url ending in "/".
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.k = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build().create(RealmApi.class);
        this.b = null;
        this.a = 0;
    }

    public k(Object owner, Object value, int kind) {
        this.k = owner;
        this.b = value;
        this.a = kind;
    }

    @Override
    public final void onSuccess(Object result) {
    }

    @Override
    public final void onError(com.google.firebase.crashlytics.internal.metadata.k error) {
        if (this.a == 23) {
            // The recording did not start: the recorder goes back to its state before it and the
            // sharing buttons come back.
            HostActivity activity = (HostActivity) this.k;
            activity.cloudStreamRecorder.setState((BotState) this.b);
            activity.setSharingButtonsEnabled(true);
        }
    }
}
