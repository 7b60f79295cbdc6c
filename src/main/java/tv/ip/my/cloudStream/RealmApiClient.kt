/*
 * Bundles several unrelated roles in one class, chosen by constructor: the constructor stores a
 * mode number and fills three untyped slots, `state`, `target` and `owner`, whose meaning depends
 * on that mode. With a RealmApi (mode 8), it wraps Retrofit suspend calls and turns each response
 * into a ResponseData. With JSON or a realm and role, it holds a parsed action message (modes 2
 * and 3) or a role record with a permission map (mode 4) that `toString` turns back into JSON. It
 * can also keep a window position in shared preferences (mode 5), act as the OkHttp callback for
 * one media upload (mode 1), and relay registration notifications to a RequestCallback (mode 6).
 * Methods cast the slots to the types their mode stored, so call only the methods that match the
 * constructor used, or the casts throw ClassCastException.
 */
package tv.ip.my.cloudStream

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import tv.ip.my.controller.ApiException
import tv.ip.my.controller.ChatController
import tv.ip.my.controller.NotificationClient
import tv.ip.my.controller.ResultListener
import tv.ip.my.database.ChatDatabase
import tv.ip.my.model.ContentType
import tv.ip.my.model.MediaItem
import tv.ip.my.util.ChatMessage
import tv.ip.my.util.NotificationType
import tv.ip.my.util.RequestCallback
import tv.ip.realmssdk.api.RealmApi
import tv.ip.realmssdk.api.model.AnswerAgreementRequest
import tv.ip.realmssdk.api.model.AnswerAgreementResponse
import tv.ip.realmssdk.api.model.AnswerResponse
import tv.ip.realmssdk.api.model.AnswerWithTaskAndQuestionsResponse
import tv.ip.realmssdk.api.model.CategoryResponse
import tv.ip.realmssdk.api.model.ChannelCategoryResponse
import tv.ip.realmssdk.api.model.ChannelListResponse
import tv.ip.realmssdk.api.model.DeviceResponse
import tv.ip.realmssdk.api.model.EssayCheckResponse
import tv.ip.realmssdk.api.model.ExternalTokenResponse
import tv.ip.realmssdk.api.model.QuestionCheckResponse
import tv.ip.realmssdk.api.model.RoomListResponse
import tv.ip.realmssdk.api.model.TaskWithAnswerResponse
import tv.ip.realmssdk.api.model.TaskWithQuestionsResponse
import tv.ip.realmssdk.api.model.UploadFileResponse
import tv.ip.realmssdk.api.model.UserAnswerResponse
import tv.ip.realmssdk.api.model.AnswerBody
import tv.ip.realmssdk.api.model.AnswerRequest
import tv.ip.realmssdk.api.model.CreateDeviceRequest
import tv.ip.realmssdk.api.model.EssayCheckRequest
import tv.ip.realmssdk.api.model.QuestionCheckRequest
import tv.ip.realmssdk.api.model.RegistrationRequest
import tv.ip.realmssdk.api.model.RegistrationTokenRequest
import tv.ip.realmssdk.api.model.ResponseData
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Implements three listener interfaces so that one instance can be handed to OkHttp, to the upload
 * pipeline, or to a NotificationClient, depending on its mode.
 */
open class RealmApiClient : tv.ip.my.cloudStream.Callback, Callback, ResultListener {

    /**
     * Set once by each constructor; `onFailure`, `onResponse`, `getBody`, `getRealmName` and
     * `toString` branch on it to decide how to read the slots below.
     */
    val mode: Int
    var state: Any? = null
    var target: Any? = null
    val owner: Any?

    constructor(mode: Int, state: Any?, target: Any?, owner: Any?) {
        this.mode = mode
        this.state = state
        this.target = target
        this.owner = owner
    }

    // Registration through a notification client that reports back to this instance
    constructor(context: Context, owner: RequestCallback?, login: String?, phone: String?, secret: String?) {
        // `state` stays null here until a notification of ordinal 8 stores a message id in it; the
        // NotificationClient gets `this` as its listener, so its results come back through
        // `onMessage` and `onResult`.
        mode = 6
        this.owner = owner
        target = NotificationClient(context, this, login, phone, secret)
    }

    // Parses a message with "action", "target" and "body"
    @Throws(JSONException::class)
    constructor(json: String) {
        // Example: {"target":"#news","body":"hi"} gives target "#news" and owner "hi", and
        // getRealmName then returns "news"; missing keys become "", and malformed text throws
        // JSONException to the caller.
        mode = 3
        val `object` = JSONObject(json)
        // A missing "action" object gives a mode-2 instance built from null, whose owner is null
        // and whose state and target stay null.
        state = RealmApiClient(`object`.optJSONObject("action"), 2)
        target = `object`.optString("target", "")
        owner = `object`.optString("body", "")
    }

    // Mode 4 reads a realm role with its permissions, any other mode reads an action
    constructor(json: JSONObject?, mode: Int) {
        this.mode = mode
        // Every mode except 4 reads an action: owner takes "body", state takes "target", and
        // target becomes a ContentType.
        if (mode != 4) {
            if (json != null) {
                owner = json.optString("body", "")
                state = json.optString("target", "")
                val type = json.optString("type", "")
                // The match ignores case, so "LINK" also gives ContentType.link; any other or
                // missing type gives ContentType.Unknown.
                target =
                    if (type.equals("link", ignoreCase = true)) ContentType.link else if (type.equals("message", ignoreCase = true)) ContentType.message else ContentType.Unknown
            } else {
                owner = null
            }
        } else {
            // Mode 4 needs a JSON object; a null argument throws NullPointerException here.
            val `object` = json!!
            val permissions = HashMap<String, Any?>()
            state = permissions
            target = `object`.optString("realm")
            owner = `object`.optString("role")
            // optBoolean yields false for a missing or non-boolean key, so every permission below
            // is always present in the map as true or false.
            permissions["invite_invite_create"] = `object`.optBoolean("invite_invite_create")
            permissions["invite_invite_create_ephemeral"] = `object`.optBoolean("invite_invite_create_ephemeral")
            permissions["invite_invite_create_all"] = `object`.optBoolean("invite_invite_create_all")
            permissions["invite_invite_edit"] = `object`.optBoolean("invite_invite_edit")
            permissions["invite_invite_edit_others"] = `object`.optBoolean("invite_invite_edit_others")
            permissions["invite_invite_delete"] = `object`.optBoolean("invite_invite_delete")
            permissions["invite_invite_delete_others"] = `object`.optBoolean("invite_invite_delete_others")
            permissions["mas_config_upsert"] = `object`.optBoolean("mas_config_upsert")
            permissions["mas_realm_edit"] = `object`.optBoolean("mas_realm_edit")
            permissions["mas_realm_edit_all"] = `object`.optBoolean("mas_realm_edit_all")
        }
    }

    constructor(realm: String, profile: String) {
        // Starts with an empty permission map, so hasRealmEditRights returns false, and toString
        // writes only realm and role until entries are added.
        mode = 4
        state = HashMap<String, Any?>()
        target = realm
        owner = profile
    }

    // Restores a window position stored in the "scr_ui" preferences
    constructor(context: Context, config: String, statusBar: WindowManager.LayoutParams) {
        mode = 5
        target = config
        state = statusBar
        // All keys share the private "scr_ui" file and are prefixed with `config`, so a config of
        // "chat" reads "chat_POSITION_X", "chat_POSITION_Y" and "chat_GRAVITY"; savePosition
        // writes the same keys.
        owner = context.getSharedPreferences("scr_ui", Context.MODE_PRIVATE)
        val preferences = owner as SharedPreferences
        // The current LayoutParams values act as defaults, so a first run with nothing stored
        // keeps them; the passed object is changed in place.
        statusBar.x = preferences.getInt(
            config + "_POSITION_X",
            statusBar.x
        )
        statusBar.y = preferences.getInt(
            config + "_POSITION_Y",
            statusBar.y
        )
        statusBar.gravity = preferences.getInt(
            config + "_GRAVITY",
            statusBar.gravity
        )
    }

    constructor(chatController: ChatController, itemView: RealmApiClient, media: MediaItem) {
        // Upload mode: `owner` is used later as the cloudStream Callback that hears the upload
        // result, and `target` is the media item being sent.
        mode = 1
        state = chatController
        owner = itemView
        target = media
    }

    constructor(deviceService: RealmApi, realm: String, appVersionName: String, versionCode: Int) {
        mode = 8
        target = deviceService
        owner = realm
        // Example: realm "demo", version name "2.1", code 42 on SDK 33 gives
        // "demo/2.1+42-irmmobile (Android/33)"; most API wrappers below pass this string as their
        // first argument and `owner` as the realm.
        state = "$realm/$appVersionName+$versionCode-irmmobile (Android/${Build.VERSION.SDK_INT})"
    }

    /**
     * Builds the result from status code, body, error body text and headers; if reading any of
     * them throws, the exception is logged and the fields read so far are returned with the rest
     * left at their defaults.
     */
    private fun <T> parseResponse(response: Response<T>): ResponseData<T> {
        var raw = ""
        var status = 0
        var body: T? = null
        var headers: Map<String, String> = emptyMap()

        try {
            status = response.code()
            body = response.body()
            // The error body is read as a string once here; a successful response has no error
            // body, so raw stays "".
            raw = response.errorBody()?.string() ?: ""
            val headersList = response.headers()
            // Header names are lowercased with Locale.ROOT so lookups do not depend on the device
            // language; for a repeated header name, associate keeps the last value.
            headers = headersList.associate { it.first.lowercase(Locale.ROOT) to it.second }
        } catch (e: Exception) {
            Log.e("HttpClient", "processDeviceResponse: ", e)
        }

        return ResponseData(body, status, raw, headers)
    }

    /** Calls a RealmApi method, which takes the Continuation as its last argument, from a suspend function. */
    private suspend fun <T> call(request: (Continuation<Response<T>>) -> Any?): Response<T> =
        suspendCoroutineUninterceptedOrReturn { request(it) }

    /**
     * Each API wrapper below follows the same shape: cast `target` to RealmApi (mode 8), suspend
     * on the call, parse the response, and on any exception log it and return an empty
     * ResponseData instead of throwing.
     */
    suspend fun getTask(
        apiKey: String?,
        taskId: Long,
    ): ResponseData<TaskWithQuestionsResponse> {
        try {
            val response = call { (target as RealmApi).applyForTask(state as String?, apiKey, taskId, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getTask: ", e)
        }
        return ResponseData()
    }

    /**
     * Unlike `registration`, this call does not pass the client string in `state`; `status` goes
     * first and the device token second.
     */
    suspend fun createDevice(deviceToken: String, status: String): ResponseData<DeviceResponse> {
        try {
            val response = call { (target as RealmApi).getDevice(status, deviceToken, it) }
            return parseResponse(response)
        } catch (err: Exception) {
            Log.e("HttpClient", "createDevice: ", err)
        }
        return ResponseData()
    }

    suspend fun registration(deviceToken: String, cachedHash: String): ResponseData<DeviceResponse> {
        try {
            val request = RegistrationRequest(deviceToken, cachedHash)
            // Sends both the client string and the realm held in `owner`, along with the token and
            // cached hash wrapped in a RegistrationRequest.
            val response = call { (target as RealmApi).registerRealmDevice(state as String?, owner as String?, request, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "registration: ", e)
        }
        return ResponseData()
    }

    /**
     * Needs the mode-4 permission map; it returns true when any of the three keys holds exactly
     * Boolean true, and a missing key reads as null and counts as false. Example: mas_realm_edit
     * true and the other two false gives true. The invite permissions play no part.
     */
    fun hasRealmEditRights(): Boolean {
        val assueDataKey = true == (state as Map<*, *>)["mas_config_upsert"]
        val assueTimeKey = true == (state as Map<*, *>)["mas_realm_edit"]
        val assueIpKey = true == (state as Map<*, *>)["mas_realm_edit_all"]
        return assueDataKey || assueTimeKey || assueIpKey
    }

    /**
     * Room list request
     */
    suspend fun getRoomListPage(
        transportTypeName: String?,
        attrFilter: Long,
        resource: Int,
    ): ResponseData<List<CategoryResponse>> {
        try {
            // The realm comes from `owner`, and a fixed 0 is passed as the sixth argument.
            val response = call { (target as RealmApi).getCategories(
                state as String?,
                transportTypeName,
                owner as String?,
                attrFilter,
                resource,
                0x0,
                it
            ) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getRoomList: ", e)
        }
        return ResponseData()
    }

    /**
     * Returns `owner` in every mode; for modes 2 and 3 that is the message body text.
     */
    fun getBody(): String? {
        return when (mode) {
            2 -> owner as String?
            else -> owner as String?
        }
    }

    /**
     * Mode 2 returns the action's "target" string. Other modes need a String in `target`, as modes
     * 3, 4 and 5 store, and remove every '#', so "#news#" becomes "news".
     */
    fun getRealmName(): String? {
        return when (mode) {
            2 -> state as String?
            else -> (target as String).replace("#", "")
        }
    }

    // Stores the window position in the "scr_ui" preferences
    fun savePosition() {
        // Mode 5 only: writes the same three prefixed keys the mode-5 constructor reads. commit
        // writes to disk synchronously on the calling thread.
        val editor = (owner as SharedPreferences).edit()
        val key = target as String?
        val params = state as WindowManager.LayoutParams
        editor.putInt(key + "_POSITION_X", params.x)
        editor.putInt(key + "_POSITION_Y", params.y)
        editor.putInt(key + "_GRAVITY", params.gravity)
        editor.commit()
    }

    internal suspend fun postAgreementAnswer(
        attrId: String,
        entries: Long,
        slotID: Long,
        reportId: Long,
        offset: Boolean,
    ): ResponseData<AnswerAgreementResponse> {
        try {
            // The boolean is the only field sent in the request body; the ids go as separate call
            // arguments.
            val request = AnswerAgreementRequest(offset)
            val response = call { (target as RealmApi).updateAnswerAgreement(state as String?, attrId, entries, slotID, reportId, request, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "answerAgreement: ", e)
        }
        return ResponseData()
    }

    /**
     * Check answer request
     */
    internal suspend fun answerCheck(apiKey: String, taskId: Long, answerId: Long, questionCheckRequest: Any?): ResponseData<QuestionCheckResponse> {
        try {
            // A null answer payload makes `!!` throw here; the catch below logs it and an empty
            // ResponseData is returned.
            val request = QuestionCheckRequest(AnswerBody(questionCheckRequest!!))
            val response = call { (target as RealmApi).submitQuestionCheck(state as String?, apiKey, taskId, answerId, request, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "answerCheck: ", e)
        }
        return ResponseData()
    }

    /**
     * Get Task data with answer
     */
    suspend fun getTaskWithAnswer(
        apiKey: String?,
        taskId: Long,
        answerId: Long,
        columns: List<String>,
    ): ResponseData<TaskWithQuestionsResponse> {
        try {
            // The column list is forwarded as given, next to the task and answer ids.
            val response = call { (target as RealmApi).applyForTaskWithAnswer(
                state as String?,
                apiKey,
                taskId,
                answerId,
                columns,
                it
            ) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getTaskWithAnswer: ", e)
        }
        return ResponseData()
    }

    suspend fun getFinishedTaskWithAnswer(
        apiKey: String,
        taskId: Long,
        answerId: Long,
    ): ResponseData<AnswerWithTaskAndQuestionsResponse> {
        try {
            val response = call { (target as RealmApi).getAnswerDetails(state as String?, apiKey, taskId, answerId, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getFinishedTaskWithAnswer: ", e)
        }
        return ResponseData()
    }

    suspend fun createAnswer(apiKey: String, taskId: Long, createAnswerRequest: AnswerRequest): ResponseData<UserAnswerResponse> {
        try {
            val response = call { (target as RealmApi).submitAnswer(state as String?, apiKey, taskId, createAnswerRequest, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "createAnswer: ", e)
        }
        return ResponseData()
    }

    suspend fun getChannelList(realmName: String?, type: String?, customAttrStart: Int): ResponseData<ChannelListResponse> {
        try {
            // The realm comes from the caller rather than from `owner`, and no client string is
            // sent; the fourth argument is a fixed 0.
            val response =
                call { (target as RealmApi).getChannels(realmName, type, customAttrStart, 0x0, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getChannelList: ", e)
        }
        return ResponseData()
    }

    internal suspend fun checkExternalToken(
        apiKey: String,
        externalId: String,
        externalToken: String,
        externalProvider: String?,
    ): ResponseData<ExternalTokenResponse> {
        try {
            val response = call { (target as RealmApi).checkExternalToken(state as String?, apiKey, externalId, externalToken, externalProvider, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "checkExternalToken: ", e)
        }
        return ResponseData()
    }

    internal suspend fun generateExternalToken(
        apiKey: String,
        externalId: String,
        externaProvider: String?,
    ): ResponseData<ExternalTokenResponse> {
        try {
            val response = call { (target as RealmApi).generateExternalToken(state as String?, apiKey, externalId, externaProvider, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "generateExternalToken: ", e)
        }
        return ResponseData()
    }

    suspend fun createDeviceRequest(createDeviceRequest: CreateDeviceRequest): ResponseData<DeviceResponse> {
        try {
            val response = call { (target as RealmApi).createDevice(state as String?, createDeviceRequest, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "createDevice: ", e)
        }
        return ResponseData()
    }

    suspend fun getChannelCategories(transportTypeName: String?, action: String?): ResponseData<List<ChannelCategoryResponse>> {
        try {
            // `action` takes the first argument position that other wrappers fill with the client
            // string, and the realm comes from `owner`.
            val response = call { (target as RealmApi).getDeviceCategories(action, transportTypeName, owner as String?, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getChannelCategories: ", e)
        }
        return ResponseData()
    }

    internal suspend fun getRoomListByFilter(
        apiKey: String?,
        columns: List<String>,
        beginningFrom: String?,
        isExam: Boolean?,
        isEssay: Boolean?,
        isRevised: Boolean?,
        status: String?,
        taskId: Long?,
        userId: List<String>,
        limit: Int,
        offset: Int,
    ): ResponseData<List<AnswerResponse>> {
        try {
            // Nullable filters are forwarded as they are, next to the limit and offset for paging.
            val response = call { (target as RealmApi).getAnswers(
                state as String?,
                apiKey,
                columns,
                beginningFrom,
                isEssay,
                isExam,
                isRevised,
                status,
                taskId,
                userId,
                limit,
                offset,
                it
            ) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getRoomList: ", e)
        }
        return ResponseData()
    }

    suspend fun getRoomListByCategory(
        apiKey: String?,
        categoryIds: List<Long>,
    ): ResponseData<List<CategoryResponse>> {
        try {
            // Sends the category id list together with the realm from `owner`.
            val response = call { (target as RealmApi).getRoomCategories(
                state as String?,
                apiKey,
                owner as String?,
                categoryIds,
                it
            ) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getRoomList: ", e)
        }
        return ResponseData()
    }

    suspend fun getTaskWithQuestions(attrId: String?, slotID: Long): ResponseData<TaskWithQuestionsResponse> {
        try {
            val response = call { (target as RealmApi).getExpiredTask(state as String?, attrId, slotID, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getExpiredTask: ", e)
        }
        return ResponseData()
    }

    /**
     * Registration with a token
     */
    suspend fun registrationToken(cachedHash: String): ResponseData<DeviceResponse> {
        try {
            val request = RegistrationTokenRequest(cachedHash)
            val response = call { (target as RealmApi).registerWithToken(state as String?, request, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "registrationToken: ", e)
        }
        return ResponseData()
    }

    /**
     * Upload file to server
     */
    suspend fun uploadFile(apiKey: String, body: MultipartBody): ResponseData<UploadFileResponse> {
        try {
            // Only the part list of the multipart body is forwarded to the API method, not the
            // body object.
            val parts = body.parts
            val response = call { (target as RealmApi).uploadFile(state as String?, apiKey, parts, it) }
            return parseResponse(response)
        } catch (error: Exception) {
            Log.e("HttpClient", "uploadFile: ", error)
        }
        return ResponseData()
    }

    suspend fun getRoomListByState(apiKey: String, eagerMode: Boolean, removeGroups: Boolean): ResponseData<RoomListResponse> {
        try {
            // The fifth argument is always false for this request.
            val response = call { (target as RealmApi).getRoomList(
                state as String?,
                apiKey,
                eagerMode,
                removeGroups,
                false,
                it
            ) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getRoomList: ", e)
        }
        return ResponseData()
    }

    internal suspend fun getRoomListFiltered(
        apiKey: String?,
        beginningFilterSet: Boolean,
        statusFilterValue: Boolean,
        taskDone: Boolean,
        hasCardsFilterValue: Boolean?,
        isExamOrEssay: Boolean?,
        answerStatusFilterValue: Long?,
        taskTypeFilterValue: List<String>,
        pageSize: Int,
        page: Int,
    ): ResponseData<List<TaskWithAnswerResponse>> {
        try {
            // The page size and page number are forwarded for paging.
            val response = call { (target as RealmApi).getTodoTasks(
                this.state as String?,
                apiKey,
                beginningFilterSet,
                statusFilterValue,
                taskDone,
                isExamOrEssay,
                hasCardsFilterValue,
                answerStatusFilterValue,
                taskTypeFilterValue,
                pageSize,
                page,
                it
            ) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getRoomList: ", e)
        }
        return ResponseData()
    }

    /**
     * Update answer
     */
    suspend fun updateAnswer(apiKey: String?, taskId: Long, answerId: Long, answerRequest: AnswerRequest): ResponseData<UserAnswerResponse> {
        try {
            val response = call { (target as RealmApi).updateAnswer(state as String?, apiKey, taskId, answerId, answerRequest, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "updateAnswer: ", e)
        }
        return ResponseData()
    }

    /**
     * Check essay
     */
    internal suspend fun essayCheck(apiKey: String, taskId: Long, essayCheckRequestCreate: String, essayCheckRequestUpdate: String?): ResponseData<List<EssayCheckResponse>> {
        try {
            // A null update text makes `!!` throw; like other failures it is logged and yields an
            // empty ResponseData.
            val request = EssayCheckRequest(essayCheckRequestCreate, essayCheckRequestUpdate!!)
            val response = call { (target as RealmApi).checkEssay(state as String?, apiKey, taskId, request, it) }
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "essayCheck: ", e)
        }
        return ResponseData()
    }

    /**
     * Removes the media item held in `target` from the controller's item list, then passes the
     * same error on to the callback in `owner`.
     */
    override fun onError(e: com.google.firebase.crashlytics.internal.metadata.RequestError) {
        (state as CloudController).items.remove(target as MediaItem?)
        (owner as tv.ip.my.cloudStream.Callback).onError(e)
    }

    /**
     * Only upload mode (1) reacts to a transport failure; other modes read the message and do
     * nothing with it.
     */
    override fun onFailure(call: Call, error: IOException) {
        when (mode) {
            1 -> {
                val controller = state as ChatController
                // Every upload decrements the controller's active count once, here or in
                // onResponse; the wake lock is released when the count reaches zero or below and
                // the lock is still held.
                if (--controller.activeUploads <= 0 && controller.uploadWakeLock.isHeld) {
                    (state as ChatController).uploadWakeLock.release()
                }
                (owner as tv.ip.my.cloudStream.Callback).onError(com.google.firebase.crashlytics.internal.metadata.RequestError())
            }
            else -> {
                error.message
            }
        }
    }

    /**
     * Reads the whole response body into a string once; if reading fails, `body` stays "{}". Only
     * requests tagged with the upload-file notification type are handled; other responses are read
     * and then ignored.
     */
    override fun onResponse(call: Call, response: okhttp3.Response) {
        val type = NotificationType.NOTIFICATION_UPLOAD_FILE
        val request = call.request()
        val responseBody = response.body!!
        var body = "{}"
        when (mode) {
            1 -> {
                try {
                    body = responseBody.string()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // The tag is looked up under the Any class key and compared with the upload-file
                // type.
                if (request.tag(Any::class.java) == type) {
                    val media = target as MediaItem
                    if (response.isSuccessful) {
                        try {
                            // Example: {"aws_id":"abc"} sets url "abc" and position 6, stores both
                            // in ChatDatabase and hands the item to the cloud stream manager. A
                            // body without "aws_id", including the "{}" fallback, throws
                            // JSONException and takes the failure path with position 7.
                            val awsId = JSONObject(body).getString("aws_id")
                            media.url = awsId
                            media.position = 6
                            ChatDatabase.instance.setMediaAwsId(media.id, media.url)
                            ChatDatabase.instance.decrementMediaStatus(media.id, media.position)
                            (state as ChatController).cloudStreamManager.create(media, owner as tv.ip.my.cloudStream.Callback)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            media.position = 7
                            (owner as tv.ip.my.cloudStream.Callback).onError(com.google.firebase.crashlytics.internal.metadata.RequestError())
                            ChatDatabase.instance.decrementMediaStatus(media.id, media.position)
                        }
                    } else {
                        // A non-2xx status also sets position 7, reports an error to `owner` and
                        // records the status in the database.
                        media.position = 7
                        (owner as tv.ip.my.cloudStream.Callback).onError(com.google.firebase.crashlytics.internal.metadata.RequestError())
                        ChatDatabase.instance.decrementMediaStatus(media.id, media.position)
                    }
                    // Runs after success and failure alike, so each tagged upload response lowers
                    // the active count exactly once.
                    val controller = state as ChatController
                    if (--controller.activeUploads <= 0 && controller.uploadWakeLock.isHeld) {
                        (state as ChatController).uploadWakeLock.release()
                    }
                }
            }
            else -> {
                try {
                    body = responseBody.string()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (request.tag(Any::class.java) == type) {
                    // In other modes the body and response are passed to a ResultRunnable posted
                    // on the application's main looper, so it runs on the UI thread.
                    Handler(ChatController.instance.application.mainLooper)
                        .post(androidx.core.provider.ResultRunnable(16, this, response, body))
                }
            }
        }
    }

    override fun onComplete() {
    }

    /**
     * Message deliveries go through the same dispatch as results.
     */
    override fun onMessage(message: ChatMessage) {
        onResult(message)
    }

    // A registration client holds no session, so these session events leave it unchanged.
    override fun onMissingCredentials() {
    }

    override fun onNotRegistered() {
    }

    override fun onSessionMissing() {
    }

    override fun onSessionUnavailable() {
    }

    /**
     * The result must be a String or null; any other type makes the cast throw before the item is
     * removed.
     */
    override fun onSuccess(action: Any?) {
        // Like onError, this removes the item from the queue before forwarding the result.
        val result = action as String?
        (state as CloudController).items.remove(target as MediaItem?)
        (owner as tv.ip.my.cloudStream.Callback).onSuccess(result)
    }

    override fun onResult(message: ChatMessage) {
        // Dispatch on the position of the notification type
        when (message.type.ordinal) {
            // This branch and the next two skip the callback when `owner` is null.
            25 -> {
                val callback = owner as RequestCallback?
                if (callback != null) callback.onLoginFailed(message, message.error as ApiException?)
            }

            // The four ordinals share one branch; an inner check on the named type chooses the
            // callback, and a type matching none of the four constants does nothing. Nick,
            // password and device id are passed as the first three arguments.
            9, 10, 27, 89 -> {
                val list = message.nick
                val password = message.password
                val profileData = message.deviceId
                val callback = owner as RequestCallback?
                if (callback != null) {
                    val mType = message.type
                    if (mType == NotificationType.NOTIFICATION_REG_CONFIRM) {
                        callback.onRegisterResult(list, password, profileData, message, message.error as ApiException?)
                    } else if (mType == NotificationType.NOTIFICATION_REG_ACTIVATE) {
                        callback.onLoginResult(list, password, profileData, message, message.error as ApiException?)
                    } else if (mType == NotificationType.NOTIFICATION_REG_GUEST) {
                        // Unlike the other three callbacks, the guest code result does not receive
                        // the message itself.
                        callback.onCodeRequestResult(list, password, profileData, message.error as ApiException?)
                    } else if (mType == NotificationType.NOTIFICATION_REGISTRATION_THIRD_PART) {
                        callback.onSmsResult(list, password, profileData, message, message.error as ApiException?)
                    }
                }
            }

            // Copies the account fields from the message and passes them to onAccountUpdate
            // together with the message and its error.
            37 -> {
                val thumbnailId = message.avatarId
                val realValue = message.nick
                val tag = message.email
                val phoneNumber = message.phone
                val firstName = message.firstName
                val lastName = message.lastName
                val RegKey = message.about
                val callback = owner as RequestCallback?
                // The account's nick first, then its avatar id, as the callbacks read them.
                if (callback != null) callback.onAccountUpdate(
                    realValue,
                    thumbnailId,
                    tag,
                    phoneNumber,
                    firstName,
                    lastName,
                    RegKey,
                    message,
                    message.error as ApiException?
                )
            }

            // This branch and the next cast `owner` to a non-null RequestCallback, so a null owner
            // throws instead of being skipped.
            95 -> {
                (owner as RequestCallback).onRecoverPasswordFailed(message, message.error as ApiException?)
            }

            8 -> {
                // Keeps the message id in `state` before reporting the network error.
                state = message.id
                (owner as RequestCallback).onNetworkError(message.error as ApiException?)
            }

            else -> {}
        }
    }

    /**
     * Mode 4 serialises the role so that the JSON constructor with mode 4 can read it back; other
     * modes use the default Object string.
     */
    override fun toString(): String {
        when (mode) {
            4 -> {
                // Example: realm "r1", role "admin" and an empty map give
                // {"realm":"r1","role":"admin"}. A null realm or role is left out, and a
                // permission key equal to "realm" or "role" overwrites that entry.
                val json = JSONObject()
                try {
                    val realm = target as String?
                    if (realm != null) {
                        json.put("realm", realm)
                    }
                    val role = owner as String?
                    if (role != null) {
                        json.put("role", role)
                    }
                    for ((key, value) in state as Map<*, *>) {
                        // If any put throws, the loop stops and the object filled so far is
                        // returned.
                        json.put(key as String?, value)
                    }
                } catch (skip: Exception) {
                }
                return json.toString()
            }
            else -> return super.toString()
        }
    }

}
