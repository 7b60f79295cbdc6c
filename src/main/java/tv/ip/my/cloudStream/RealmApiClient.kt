package tv.ip.my.cloudStream

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import okhttp3.i0
import okhttp3.internal.connection.j
import okhttp3.m
import okhttp3.r0
import org.json.JSONException
import org.json.JSONObject
import retrofit2.u0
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

/**
 * One class serves several unrelated roles, chosen by mode, and each role stores different types
 * in the untyped fields state, target and owner. Every method casts those fields for its own role,
 * so calling a method on an instance built for another mode throws a ClassCastException or
 * NullPointerException.
 */
class RealmApiClient : UploadListener, m, ResultListener {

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
        // The notification client reports back to this instance, so its results arrive in onResult
        // and are forwarded to owner.
        mode = 6
        this.owner = owner
        target = NotificationClient(context, this, login, phone, secret)
    }

    // Parses a message with "action", "target" and "body"
    @Throws(JSONException::class)
    constructor(json: String) {
        mode = 3
        val `object` = JSONObject(json)
        // The nested action is built in mode 2. If "action" is missing, the JSON passed is null,
        // and the nested instance ends up with a null owner.
        state = RealmApiClient(`object`.optJSONObject("action"), 2)
        target = `object`.optString("target", "")
        owner = `object`.optString("body", "")
    }

    // Mode 4 reads a realm role with its permissions, any other mode reads an action
    constructor(json: JSONObject?, mode: Int) {
        this.mode = mode
        // Any type other than "link" or "message", compared ignoring case, maps to
        // ContentType.Unknown. For example, "LINK" maps to link. Missing body and target become
        // empty strings.
        if (mode != 4) {
            if (json != null) {
                owner = json.optString("body", "")
                state = json.optString("target", "")
                val type = json.optString("type", "")
                target =
                    if (type.equals("link", ignoreCase = true)) ContentType.link else if (type.equals("message", ignoreCase = true)) ContentType.message else ContentType.Unknown
            } else {
                // With no JSON, state and target stay null, so getRealmName returns null in mode
                // 2.
                owner = null
            }
        } else {
            // Mode 4 requires a non-null object, and null throws here. Missing permission keys
            // become false through optBoolean, and a missing "realm" or "role" becomes an empty
            // string.
            val `object` = json!!
            val permissions = HashMap<String, Any?>()
            state = permissions
            target = `object`.optString("realm")
            owner = `object`.optString("role")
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

    /**
     * Starts with an empty permission map, so hasRealmEditRights returns false until entries are
     * added.
     */
    constructor(realm: String, profile: String) {
        mode = 4
        state = HashMap<String, Any?>()
        target = realm
        owner = profile
    }

    // Restores a window position stored in the "scr_ui" preferences
    constructor(context: Context, config: String, statusBar: WindowManager.LayoutParams) {
        // Keys are prefixed with config, so "chat" reads "chat_POSITION_X", "chat_POSITION_Y" and
        // "chat_GRAVITY". A missing key keeps the value already in statusBar. savePosition writes
        // the same keys.
        mode = 5
        target = config
        state = statusBar
        owner = context.getSharedPreferences("scr_ui", Context.MODE_PRIVATE)
        val preferences = owner as SharedPreferences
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

    /**
     * owner is cast to UploadListener when results arrive, and state must be the ChatController
     * that owns the pending upload count and wake lock.
     */
    constructor(chatController: ChatController, itemView: RealmApiClient, media: MediaItem) {
        mode = 1
        state = chatController
        owner = itemView
        target = media
    }

    constructor(deviceService: RealmApi, realm: String, appVersionName: String, versionCode: Int) {
        mode = 8
        target = deviceService
        owner = realm
        // This string is the first argument of most requests. For example, realm "demo", version
        // "1.2.0", code 42 on SDK 33 gives "demo/1.2.0+42-irmmobile (Android/33)". The bare realm
        // is kept in owner for calls that need it separately.
        state = "$realm/$appVersionName+$versionCode-irmmobile (Android/${Build.VERSION.SDK_INT})"
    }

    /**
     * If reading the response throws partway, fields read before the failure are kept and the rest
     * stay at their defaults: status 0, raw "", and no headers.
     */
    private fun parseResponse(response: u0<*>): ResponseData<Any?> {
        var raw = ""
        var status = 0
        var body: Any? = null
        var headers: Map<String, String> = emptyMap()

        try {
            status = response.a.l
            body = response.b
            raw = response.c?.v() ?: ""
            val headersList = response.a.n
            // Header names are lowercased with Locale.ROOT so lookups do not depend on the device
            // locale. If a name repeats, associate keeps only the last value.
            headers = headersList.associate { it.first.lowercase(Locale.ROOT) to it.second }
        } catch (e: Exception) {
            Log.e("HttpClient", "processDeviceResponse: ", e)
        }

        return ResponseData(body, status, raw, headers)
    }

    suspend fun applyForTask(
        taskId: String?,
        offset: Long,
    ): ResponseData<Any?> {
        // Like every request method below, any exception, including a cast failure when this
        // instance was not built with mode 8, is logged and turned into an empty ResponseData.
        // Callers never receive the exception.
        try {
            val response = (target as RealmApi).applyForTask(state as String?, taskId, offset)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getTask: ", e)
        }
        return ResponseData()
    }

    suspend fun createDevice(deviceToken: String, status: String): ResponseData<Any?> {
        try {
            // This call takes status first and does not send state.
            val response = (target as RealmApi).getDevice(status, deviceToken)
            return parseResponse(response)
        } catch (err: Exception) {
            Log.e("HttpClient", "createDevice: ", err)
        }
        return ResponseData()
    }

    suspend fun registration(deviceToken: String, cachedHash: String): ResponseData<Any?> {
        try {
            val request = RegistrationRequest(deviceToken, cachedHash)
            val response = (target as RealmApi).registerRealmDevice(state as String?, owner as String?, request)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "registration: ", e)
        }
        return ResponseData()
    }

    fun hasRealmEditRights(): Boolean {
        // Only a stored Boolean true counts. Missing keys or values of any other type count as
        // false. Any one of the three permissions is enough.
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
    ): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).getCategories(
                state as String?,
                transportTypeName,
                owner as String?,
                attrFilter,
                resource,
                0x0
            )
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getRoomList: ", e)
        }
        return ResponseData()
    }

    fun getBody(): String? {
        return when (mode) {
            2 -> owner as String?
            else -> owner as String?
        }
    }

    fun getRealmName(): String? {
        return when (mode) {
            // Mode 2 returns the action's target string. Other modes require target to be a
            // non-null String and remove every "#", so "#news" becomes "news".
            2 -> state as String?
            else -> (target as String).replace("#", "")
        }
    }

    // Stores the window position in the "scr_ui" preferences
    fun savePosition() {
        val editor = (owner as SharedPreferences).edit()
        val key = target as String?
        val params = state as WindowManager.LayoutParams
        editor.putInt(key + "_POSITION_X", params.x)
        editor.putInt(key + "_POSITION_Y", params.y)
        editor.putInt(key + "_GRAVITY", params.gravity)
        // commit writes synchronously, so the position is stored when this returns.
        editor.commit()
    }

    suspend fun answerAgreement(
        attrId: String,
        entries: Long,
        slotID: Long,
        reportId: Long,
        offset: Boolean,
    ): ResponseData<Any?> {
        try {
            val request = AnswerAgreementRequest(offset)
            val response = (target as RealmApi).updateAnswerAgreement(state as String?, attrId, entries, slotID, reportId, request)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "answerAgreement: ", e)
        }
        return ResponseData()
    }

    /**
     * Check answer request
     */
    suspend fun answerCheck(answerId: String, slotID: Long, prodId: Long, seek: Any?): ResponseData<Any?> {
        try {
            val request = QuestionCheckRequest(AnswerBody(seek))
            val response = (target as RealmApi).submitQuestionCheck(state as String?, answerId, slotID, prodId, request)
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
        id: String?,
        taskId: Long,
        prodId: Long,
        linkId: List<Any>,
    ): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).applyForTaskWithAnswer(
                state as String?,
                id,
                taskId,
                prodId,
                linkId
            )
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getTaskWithAnswer: ", e)
        }
        return ResponseData()
    }

    suspend fun getFinishedTaskWithAnswer(
        answerId: String,
        attrId: Long,
        slotID: Long,
    ): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).getAnswerDetails(state as String?, answerId, attrId, slotID)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getFinishedTaskWithAnswer: ", e)
        }
        return ResponseData()
    }

    suspend fun createAnswer(answerId: String, slotID: Long, request: AnswerRequest): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).submitAnswer(state as String?, answerId, slotID, request)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "createAnswer: ", e)
        }
        return ResponseData()
    }

    /**
     * The realm name comes from the argument here, not from state or owner.
     */
    suspend fun getChannelList(realmName: String?, type: String?, customAttrStart: Int): ResponseData<Any?> {
        try {
            val response =
                (target as RealmApi).getChannels(realmName, type, customAttrStart, 0x0)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getChannelList: ", e)
        }
        return ResponseData()
    }

    suspend fun checkExternalToken(
        token: String,
        acceptsString: String,
        owner: String,
        key: String,
    ): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).checkExternalToken(state as String?, token, acceptsString, owner, key)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "checkExternalToken: ", e)
        }
        return ResponseData()
    }

    suspend fun generateExternalToken(
        realmVersion: String,
        pass: String,
        owner: String,
    ): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).generateExternalToken(state as String?, realmVersion, pass, owner)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "generateExternalToken: ", e)
        }
        return ResponseData()
    }

    suspend fun createDeviceRequest(request: CreateDeviceRequest): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).createDevice(state as String?, request)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "createDevice: ", e)
        }
        return ResponseData()
    }

    suspend fun getChannelCategories(transportTypeName: String?, action: String?): ResponseData<Any?> {
        try {
            // action is sent where other calls send state.
            val response = (target as RealmApi).getDeviceCategories(action, transportTypeName, owner as String?)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getChannelCategories: ", e)
        }
        return ResponseData()
    }

    suspend fun getFloorListByFilter(
        transportTypeName: String?,
        userFieldIndices: List<Any>,
        id: String?,
        email: Boolean?,
        phone: Boolean?,
        isHidden: Boolean?,
        query: String?,
        resource: Long?,
        code: List<Any>,
        page: Int,
        perPage: Int,
    ): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).getAnswers(
                state as String?,
                transportTypeName,
                userFieldIndices,
                id,
                email,
                phone,
                isHidden,
                query,
                resource,
                code,
                page,
                perPage
            )
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getRoomList: ", e)
        }
        return ResponseData()
    }

    suspend fun getFloorListByCategory(
        transportTypeName: String?,
        categories: List<Any>,
    ): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).getRoomCategories(
                state as String?,
                transportTypeName,
                owner as String?,
                categories
            )
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getRoomList: ", e)
        }
        return ResponseData()
    }

    suspend fun getExpiredTask(attrId: String?, slotID: Long): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).getExpiredTask(state as String?, attrId, slotID)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getExpiredTask: ", e)
        }
        return ResponseData()
    }

    /**
     * Registration with a token
     */
    suspend fun registrationToken(cachedHash: String): ResponseData<Any?> {
        try {
            val request = RegistrationTokenRequest(cachedHash)
            val response = (target as RealmApi).registerWithToken(state as String?, request)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "registrationToken: ", e)
        }
        return ResponseData()
    }

    /**
     * Upload file to server
     */
    suspend fun uploadFile(type: String, body: i0): ResponseData<Any?> {
        try {
            val parts = body.b
            val response = (target as RealmApi).uploadFile(state as String?, type, parts)
            return parseResponse(response)
        } catch (error: Exception) {
            Log.e("HttpClient", "uploadFile: ", error)
        }
        return ResponseData()
    }

    suspend fun getFloorListByState(realmName: String, type: Boolean, page: Boolean): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).getRoomList(
                state as String?,
                realmName,
                type,
                page,
                false
            )
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getRoomList: ", e)
        }
        return ResponseData()
    }

    /**
     * The parameter state shadows the field. this.state is the prefix sent first, and the
     * parameter is sent second.
     */
    suspend fun getFloorListFiltered(
        state: String?,
        onlyActive: Boolean,
        hidGenericDesktop: Boolean,
        isHidden: Boolean,
        query: Boolean?,
        id: Boolean?,
        resource: Long?,
        code: List<Any>,
        page: Int,
        perPage: Int,
    ): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).getTodoTasks(
                this.state as String?,
                state,
                onlyActive,
                hidGenericDesktop,
                isHidden,
                query,
                id,
                resource,
                code,
                page,
                perPage
            )
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "getRoomList: ", e)
        }
        return ResponseData()
    }

    /**
     * Update answer
     */
    suspend fun updateAnswer(attrId: String?, entries: Long, slotID: Long, request: AnswerRequest): ResponseData<Any?> {
        try {
            val response = (target as RealmApi).updateAnswer(state as String?, attrId, entries, slotID, request)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "updateAnswer: ", e)
        }
        return ResponseData()
    }

    /**
     * Check essay
     */
    suspend fun essayCheck(answerId: String, slotID: Long, id: String, seek: String): ResponseData<Any?> {
        try {
            val request = EssayCheckRequest(id, seek)
            val response = (target as RealmApi).checkEssay(state as String?, answerId, slotID, request)
            return parseResponse(response)
        } catch (e: Exception) {
            Log.e("HttpClient", "essayCheck: ", e)
        }
        return ResponseData()
    }

    /**
     * Here state must be an UploadQueue and target its MediaItem. The item leaves the queue before
     * the listener in owner is notified.
     */
    override fun onFailure(e: com.google.firebase.crashlytics.internal.metadata.k) {
        (state as UploadQueue).items.remove(target as MediaItem?)
        (owner as UploadListener).onFailure(e)
    }

    override fun e(call: j, error: IOException) {
        when (mode) {
            1 -> {
                val controller = state as ChatController
                // The wake lock is released only when the last pending upload finishes, so
                // parallel uploads keep it held. The isHeld check avoids releasing a lock that is
                // no longer held, which Android rejects with an exception.
                if (--controller.pendingUploads <= 0 && controller.wakeLock.isHeld) {
                    (state as ChatController).wakeLock.release()
                }
                (owner as UploadListener).onFailure(com.google.firebase.crashlytics.internal.metadata.k())
            }
            else -> {
                error.message
            }
        }
    }

    /**
     * Handles the response only when request.y(Any::class.java) equals NOTIFICATION_UPLOAD_FILE.
     * If the body cannot be read, it is treated as "{}", which has no "aws_id" and so takes the
     * failure path.
     */
    override fun l(call: j, response: r0) {
        val type = NotificationType.NOTIFICATION_UPLOAD_FILE
        val request = call.b
        val responseBody = response.o
        var body = "{}"
        when (mode) {
            1 -> {
                try {
                    body = responseBody.v()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (request.y(Any::class.java) == type) {
                    val media = target as MediaItem
                    // On success the aws_id and the status are written to the database before the
                    // cloud stream entry is created. A body without "aws_id" throws JSONException
                    // and is handled like a failed response, with channel 7.
                    if (response.b()) {
                        try {
                            val awsId = JSONObject(body).getString("aws_id")
                            media.awsId = awsId
                            media.channel = 6
                            ChatDatabase.instance.setMediaAwsId(media.id, media.awsId)
                            ChatDatabase.instance.decrementMediaStatus(media.id, media.channel)
                            (state as ChatController).cloudStreamManager.create(media, owner as UploadListener)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            media.channel = 7
                            (owner as UploadListener).onFailure(com.google.firebase.crashlytics.internal.metadata.k())
                            ChatDatabase.instance.decrementMediaStatus(media.id, media.channel)
                        }
                    } else {
                        media.channel = 7
                        (owner as UploadListener).onFailure(com.google.firebase.crashlytics.internal.metadata.k())
                        ChatDatabase.instance.decrementMediaStatus(media.id, media.channel)
                    }
                    // Every handled upload, successful or not, lowers the pending count once.
                    val controller = state as ChatController
                    if (--controller.pendingUploads <= 0 && controller.wakeLock.isHeld) {
                        (state as ChatController).wakeLock.release()
                    }
                }
            }
            else -> {
                try {
                    body = responseBody.v()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (request.y(Any::class.java) == type) {
                    // Outside mode 1, the result is posted to the main looper, so its handling
                    // runs on the main thread rather than on the HTTP callback thread.
                    Handler(ChatController.instance.application.mainLooper)
                        .post(androidx.core.provider.a_2(16, this, response, body))
                }
            }
        }
    }

    override fun onComplete() {
    }

    override fun onCancel(action: Any?) {
        // Like onFailure, this removes the item from the queue before forwarding the cancel.
        val result = action as String?
        (state as UploadQueue).items.remove(target as MediaItem?)
        (owner as UploadListener).onCancel(result)
    }

    /**
     * Routing depends on the ordinal of message.type, not on the constant itself. Reordering or
     * inserting NotificationType constants silently sends messages to the wrong branch or drops
     * them.
     */
    override fun onResult(message: ChatMessage) {
        // Dispatch on the position of the notification type
        when (message.type.ordinal) {
            25 -> {
                val callback = owner as RequestCallback?
                if (callback != null) callback.onLoginFailed(message, message.error)
            }

            // These four ordinals share one branch, which then picks the callback by comparing
            // constants. If the ordinals and constants stop matching, no callback fires.
            9, 10, 27, 89 -> {
                val list = message.login
                val password = message.password
                val profileData = message.code
                val callback = owner as RequestCallback?
                if (callback != null) {
                    val mType = message.type
                    if (mType == NotificationType.NOTIFICATION_REG_CONFIRM) {
                        callback.onRegisterResult(list, password, profileData, message, message.error)
                    } else if (mType == NotificationType.NOTIFICATION_REG_ACTIVATE) {
                        callback.onLoginResult(list, password, profileData, message, message.error)
                    } else if (mType == NotificationType.NOTIFICATION_REG_GUEST) {
                        callback.onCodeRequestResult(list, password, profileData, message.error)
                    } else if (mType == NotificationType.NOTIFICATION_REGISTRATION_THIRD_PART) {
                        callback.onSmsResult(list, password, profileData, message, message.error)
                    }
                }
            }

            37 -> {
                val thumbnailId = message.avatarId
                val realValue = message.nick
                val tag = message.email
                val phoneNumber = message.phone
                val firstName = message.firstName
                val lastName = message.lastName
                val RegKey = message.about
                val callback = owner as RequestCallback?
                if (callback != null) callback.onAccountUpdate(
                    thumbnailId,
                    realValue,
                    tag,
                    phoneNumber,
                    firstName,
                    lastName,
                    RegKey,
                    message,
                    message.error
                )
            }

            // Unlike the branches above, this cast has no null check, so it needs a non-null
            // owner.
            95 -> {
                (owner as RequestCallback).onRecoverPasswordFailed(message, message.error)
            }

            // The payload replaces state before the callback runs, so the callback already sees
            // the new value.
            8 -> {
                state = message.payload
                (owner as RequestCallback).onNetworkError(message.error)
            }

            else -> {}
        }
    }

    override fun toString(): String {
        when (mode) {
            // Mode 4 serializes realm, role and every permission into one flat object, which the
            // mode 4 JSON constructor reads back. A null realm or role is omitted. A failure
            // during building returns whatever was added so far. For example:
            // {"realm":"r","role":"admin","mas_realm_edit":true,...}.
            4 -> {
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
