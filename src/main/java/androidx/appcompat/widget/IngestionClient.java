package androidx.appcompat.widget;

import api.IngestionApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the analytics ingestion service: api is the Retrofit IngestionApi for the url, apiKey the
 * api key sent with each call.
 */
public final class IngestionClient {
    public final Object api;
    public final Object apiKey;

    public IngestionClient(String url, String apiKey) {
        // Retrofit resolves the relative paths of IngestionApi against a base url ending in "/".
        String baseUrl = url.endsWith("/") ? url : url + "/";
        this.api = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(IngestionApi.class);
        this.apiKey = apiKey;
    }

    /** Posts the facts, one JSON object a line; the callback gets the result. */
    public final void postFacts(String facts, com.google.android.gms.dynamite.RequestListener callback) {
        RequestBody body = RequestBody.create(facts, MediaType.get("application/x-ndjson; charset=utf-8"));
        ((IngestionApi) this.api).postFacts((String) this.apiKey, body).enqueue(callback);
    }
}
