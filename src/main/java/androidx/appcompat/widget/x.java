package androidx.appcompat.widget;

import api.IngestionApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the analytics ingestion service: k is the Retrofit IngestionApi for the url, b the
 * api key sent with each call.
 */
public final class x {
    public final Object k;
    public final Object b;

    public x(String url, String apiKey) {
        // Retrofit resolves the relative paths of IngestionApi against a base url ending in "/".
        String baseUrl = url.endsWith("/") ? url : url + "/";
        this.k = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(IngestionApi.class);
        this.b = apiKey;
    }

    /** Posts the facts, one JSON object a line; the callback gets the result. */
    public final void b(String facts, com.google.android.gms.dynamite.RequestListener callback) {
        RequestBody body = RequestBody.create(facts, MediaType.get("application/x-ndjson; charset=utf-8"));
        ((IngestionApi) this.k).postFacts((String) this.b, body).enqueue(callback);
    }
}
