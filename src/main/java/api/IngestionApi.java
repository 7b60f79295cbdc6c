package api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import tv.ip.analytics.model.Config;
import tv.ip.analytics.model.ServerTs;

/**
 * The analytics ingestion service. The api key goes in X-Api-Key, as for the realm API.
 */
public interface IngestionApi {

    @GET("ingestion/config")
    Call<Config> getConfig(@Header("X-Api-Key") String apiKey);

    @GET("mas/server/ts")
    Call<ServerTs> getServerTs(@Header("X-Api-Key") String apiKey);

    /** The facts, one JSON object a line. */
    @POST("ingestion/facts")
    Call<ResponseBody> postFacts(@Header("X-Api-Key") String apiKey, @Body RequestBody facts);
}
