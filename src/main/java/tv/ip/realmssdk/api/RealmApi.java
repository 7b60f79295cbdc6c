/*
 * Declares the realm backend's HTTP endpoints for Retrofit. Each method is a Kotlin suspend
 * function as seen from Java: it takes a Continuation as its last argument, returns Object, and
 * resumes with a Response whose status code and body the caller must check. Most task, answer,
 * file, room and external-token calls send User-Agent and X-Api-Key headers. Device lookups send
 * X-Authorization instead. Registration and device creation send only User-Agent, and the channel
 * list sends no headers at all.
 */
package tv.ip.realmssdk.api;

import java.util.List;

import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tv.ip.realmssdk.api.model.AnswerAgreementRequest;
import tv.ip.realmssdk.api.model.AnswerAgreementResponse;
import tv.ip.realmssdk.api.model.AnswerRequest;
import tv.ip.realmssdk.api.model.AnswerResponse;
import tv.ip.realmssdk.api.model.AnswerWithTaskAndQuestionsResponse;
import tv.ip.realmssdk.api.model.CategoryResponse;
import tv.ip.realmssdk.api.model.ChannelCategoryResponse;
import tv.ip.realmssdk.api.model.ChannelListResponse;
import tv.ip.realmssdk.api.model.CreateDeviceRequest;
import tv.ip.realmssdk.api.model.DeviceResponse;
import tv.ip.realmssdk.api.model.EssayCheckRequest;
import tv.ip.realmssdk.api.model.EssayCheckResponse;
import tv.ip.realmssdk.api.model.ExternalTokenResponse;
import tv.ip.realmssdk.api.model.QuestionCheckRequest;
import tv.ip.realmssdk.api.model.QuestionCheckResponse;
import tv.ip.realmssdk.api.model.RegistrationRequest;
import tv.ip.realmssdk.api.model.RegistrationTokenRequest;
import tv.ip.realmssdk.api.model.RoomListResponse;
import tv.ip.realmssdk.api.model.TaskWithAnswerResponse;
import tv.ip.realmssdk.api.model.TaskWithQuestionsResponse;
import tv.ip.realmssdk.api.model.UploadFileResponse;
import tv.ip.realmssdk.api.model.UserAnswerResponse;

public interface RealmApi {
    /**
     * The path is relative, so Retrofit resolves it under the base URL's path. The leading-slash
     * paths below resolve from the host root instead.
     */
    @POST("tms/task/{task_id}/question/{question_id}/correct")
    Object submitQuestionCheck(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Path("task_id") long taskId, @Path("question_id") long questionId, @Body QuestionCheckRequest questionCheckRequest, Continuation<? super Response<QuestionCheckResponse>> continuation);

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path
     * segments of the base URL, unlike the relative tms paths around it.
     */
    @PUT("/tms/task/{task_id}/question/{question_id}/answer/{answer_id}/agreement")
    Object updateAnswerAgreement(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Path("task_id") long taskId, @Path("question_id") long questionId, @Path("answer_id") long answerId, @Body AnswerAgreementRequest answerAgreementRequest, Continuation<? super Response<AnswerAgreementResponse>> continuation);

    /**
     * preview_mode=false is fixed in the URL template, so callers cannot change it.
     * applyForTaskWithAnswer uses the same path and adds answer_id and answer_fields.
     */
    @GET("tms/task/{task_id}/apply?preview_mode=false")
    Object applyForTask(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Path("task_id") long taskId, Continuation<? super Response<TaskWithQuestionsResponse>> continuation);

    /**
     * Retrofit leaves null query values out, so the boxed Boolean and Long filters and the strings
     * act as optional filters. limit and offset are primitives and are always sent. Each list
     * entry becomes a repeated parameter: fields=[a, b] gives fields=a&fields=b.
     */
    @GET("tms/answer")
    Object getAnswers(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Query("fields") List<String> fields, @Query("nick") String nick, @Query("task_is_essay") Boolean taskIsEssay, @Query("task_is_exam") Boolean taskIsExam, @Query("pending_agreement") Boolean pendingAgreement, @Query("status") String status, @Query("task_category_id") Long taskCategoryId, @Query("publication_target") List<String> publicationTarget, @Query("limit") int limit, @Query("offset") int offset, Continuation<? super Response<List<AnswerResponse>>> continuation);

    /**
     * No api key is sent here; the realm name in the path picks the registration target, and the
     * result is a DeviceResponse.
     */
    @POST("registration/{realm}")
    Object registerRealmDevice(@Header("User-Agent") String userAgent, @Path("realm") String realm, @Body RegistrationRequest registrationRequest, Continuation<? super Response<DeviceResponse>> continuation);

    /**
     * Sends only User-Agent and the request body, with no path or query values.
     */
    @POST("device")
    Object createDevice(@Header("User-Agent") String userAgent, @Body CreateDeviceRequest createDeviceRequest, Continuation<? super Response<DeviceResponse>> continuation);

    /**
     * The path is fixed, so only the RegistrationTokenRequest body varies between calls.
     */
    @POST("registration/edusp/token")
    Object registerWithToken(@Header("User-Agent") String userAgent, @Body RegistrationTokenRequest registrationTokenRequest, Continuation<? super Response<DeviceResponse>> continuation);

    /**
     * POST creates an answer for the task, while updateAnswer sends the same AnswerRequest body by
     * PUT to an existing answer id.
     */
    @POST("tms/task/{task_id}/answer")
    Object submitAnswer(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Path("task_id") long taskId, @Body AnswerRequest answerRequest, Continuation<? super Response<UserAnswerResponse>> continuation);

    @Multipart
    @POST("tms/file")
    Object uploadFile(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Part List<MultipartBody.Part> parts, Continuation<? super Response<UploadFileResponse>> continuation);

    /**
     * expiredOnly and filterExpired are primitives and always sent, even when false. withAnswer,
     * isEssay, isExam and categoryId are dropped from the query when null.
     */
    @GET("tms/task/todo")
    Object getTodoTasks(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Query("with_answer") Boolean withAnswer, @Query("expired_only") boolean expiredOnly, @Query("filter_expired") boolean filterExpired, @Query("is_essay") Boolean isEssay, @Query("is_exam") Boolean isExam, @Query("category_id") Long categoryId, @Query("publication_target") List<String> publicationTarget, @Query("limit") int limit, @Query("offset") int offset, Continuation<? super Response<List<TaskWithAnswerResponse>>> continuation);

    /**
     * The leading slash resolves from the host root. Retrofit URL-encodes token and card_label as
     * query values.
     */
    @GET("/mas/external-auth/{token_name}/check")
    Object checkExternalToken(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Path("token_name") String tokenName, @Query("token") String token, @Query("card_label") String cardLabel, Continuation<? super Response<ExternalTokenResponse>> continuation);

    /**
     * categoryIds becomes one category_ids parameter per id, and a null list omits the parameter.
     */
    @GET("room/category")
    Object getRoomCategories(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Query("realm") String realm, @Query("category_ids") List<Long> categoryIds, Continuation<? super Response<List<CategoryResponse>>> continuation);

    /**
     * Every with_* flag is fixed in the template, so each call requests the task, genre, questions
     * and assessed skills together with the answer.
     */
    @GET("tms/task/{task_id}/answer/{answer_id}?with_task=true&with_genre=true&with_questions=true&with_assessed_skills=true")
    Object getAnswerDetails(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Path("task_id") long taskId, @Path("answer_id") long answerId, Continuation<? super Response<AnswerWithTaskAndQuestionsResponse>> continuation);

    /**
     * Returns the same TaskWithQuestionsResponse type as applyForTask, but from the expired
     * endpoint.
     */
    @GET("tms/task/{task_id}/expired")
    Object getExpiredTask(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Path("task_id") long taskId, Continuation<? super Response<TaskWithQuestionsResponse>> continuation);

    /**
     * The leading slash resolves from the host root, like checkExternalToken, and card_label is
     * left out when null.
     */
    @GET("/mas/external-auth/{token_name}/generate")
    Object generateExternalToken(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Path("token_name") String tokenName, @Query("card_label") String cardLabel, Continuation<? super Response<ExternalTokenResponse>> continuation);

    /**
     * Sends neither User-Agent nor api key. mas_token is marked encoded, so Retrofit inserts the
     * value as given without percent-encoding, and the caller must pass it already encoded.
     */
    @GET("css/channel")
    Object getChannels(@Query("category") String category, @Query(encoded = true, value = "mas_token") String masToken, @Query("limit") int limit, @Query("offset") int offset, Continuation<? super Response<ChannelListResponse>> continuation);

    /**
     * A single EssayCheckRequest yields a list of EssayCheckResponse, not one result.
     */
    @POST("tms/task/{task_id}/essay-check")
    Object checkEssay(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Path("task_id") long taskId, @Body EssayCheckRequest essayCheckRequest, Continuation<? super Response<List<EssayCheckResponse>>> continuation);

    /**
     * answerId is a primitive and always sent alongside the fixed preview_mode=false. Each
     * answerFields entry is added as a repeated answer_fields parameter.
     */
    @GET("tms/task/{task_id}/apply?preview_mode=false")
    Object applyForTaskWithAnswer(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Path("task_id") long taskId, @Query("answer_id") long answerId, @Query("answer_fields") List<String> answerFields, Continuation<? super Response<TaskWithQuestionsResponse>> continuation);

    /**
     * All three flags are primitives and always sent. For example, listAll=false still adds
     * list_all=false to the query.
     */
    @GET("room/user")
    Object getRoomList(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Query("list_all") boolean listAll, @Query("with_cards") boolean withCards, @Query("with_external_id") boolean withExternalId, Continuation<? super Response<RoomListResponse>> continuation);

    /**
     * Authenticates with X-Authorization instead of X-Api-Key and sends no User-Agent. deviceId is
     * a String path segment.
     */
    @GET("device/{device_id}/category")
    Object getDeviceCategories(@Header("X-Authorization") String authorization, @Path("device_id") String deviceId, @Query("realm") String realm, Continuation<? super Response<List<ChannelCategoryResponse>>> continuation);

    /**
     * Uses the same X-Authorization header as getDeviceCategories and returns the same
     * DeviceResponse type as registration.
     */
    @GET("device/{device_id}")
    Object getDevice(@Header("X-Authorization") String authorization, @Path("device_id") String deviceId, Continuation<? super Response<DeviceResponse>> continuation);

    /**
     * PUT to an existing answer id, with the same body and response types as submitAnswer.
     */
    @PUT("tms/task/{task_id}/answer/{answer_id}")
    Object updateAnswer(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Path("task_id") long taskId, @Path("answer_id") long answerId, @Body AnswerRequest answerRequest, Continuation<? super Response<UserAnswerResponse>> continuation);

    /**
     * parentId is a primitive long, so parent_id is always sent and cannot be left out through
     * this method.
     */
    @GET("tms/category")
    Object getCategories(@Header("User-Agent") String userAgent, @Header("X-Api-Key") String apiKey, @Query("realm") String realm, @Query("parent_id") long parentId, @Query("limit") int limit, @Query("offset") int offset, Continuation<? super Response<List<CategoryResponse>>> continuation);
}
