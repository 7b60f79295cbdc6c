package tv.ip.realmssdk.reporitory

import com.google.android.material.appbar.TargetCallback
import com.google.gson.Gson
import java.io.File
import java.net.HttpURLConnection
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.flow.AppUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import tv.ip.my.cloudStream.RealmApiClient
import tv.ip.realmssdk.api.RealmApi
import tv.ip.realmssdk.api.model.AnswerRequest
import tv.ip.realmssdk.api.model.CategoryResponse
import tv.ip.realmssdk.api.model.CreateDeviceRequest
import tv.ip.realmssdk.api.model.ResponseData
import tv.ip.realmssdk.api.model.RoomListResponse
import tv.ip.realmssdk.model.Answer
import tv.ip.realmssdk.model.AnswerAgreement
import tv.ip.realmssdk.model.AnswerStatus
import tv.ip.realmssdk.model.Category
import tv.ip.realmssdk.model.Channel
import tv.ip.realmssdk.model.ChannelCategory
import tv.ip.realmssdk.model.EssayCheck
import tv.ip.realmssdk.model.QuestionCheck
import tv.ip.realmssdk.model.Room
import tv.ip.realmssdk.model.Task
import tv.ip.realmssdk.model.TaskStatus
import tv.ip.realmssdk.model.TaskType
import tv.ip.realmssdk.model.TaskWithQuestions
import tv.ip.realmssdk.model.UploadFile
import tv.ip.realmssdk.model.UserAnswer
import tv.ip.realmssdk.model.UserQuestionAnswer
import tv.ip.realmssdk.model.UserSession

/**
 * Main repository for interacting with the Realm API and managing user sessions.
 */
class RealmRepository(
    apiPrefix: String,
    realm: String,
    appVersionName: String,
    buildNumber: Int
) {
    var userSession: UserSession? = null
    val apiClient: TargetCallback
    val cloudStream: RealmApiClient

    init {
        apiClient = TargetCallback("https://$apiPrefix-api.ip.tv")
        cloudStream = RealmApiClient(
            apiClient.target as RealmApi,
            realm,
            appVersionName,
            buildNumber
        )
    }

    /**
     * Retrieves tasks based on filters and pagination.
     *
     * @param apiKey The API session key. Must not be null.
     * @param filterValues Optional task status filter (null, EXPIRED or TODO are sent as flags).
     * @param groupCategoryFilterValue Optional task type filter.
     * @param answerStatusFilterValue Optional id filter passed to the server.
     * @param taskTypeFilterValue The publication targets; must not be empty.
     * @param pageSize Maximum number of items per page (range 1-100).
     * @param page Page offset for pagination.
     * @return `ResponseData` containing a list of `Task` objects.
     * @throws IllegalStateException if the session is invalid or parameter validation fails.
     */
    suspend fun getTasks(
        apiKey: String?,
        filterValues: TaskStatus?,
        groupCategoryFilterValue: TaskType?,
        answerStatusFilterValue: Long?,
        taskTypeFilterValue: List<String>,
        pageSize: Int,
        page: Int
    ): ResponseData<List<Task>> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }
        check(taskTypeFilterValue.isNotEmpty()) { "publicationTarget cannot be empty" }
        check(pageSize >= 1) { "limit cannot be less than 1" }
        check(pageSize <= 100) { "limit cannot be greater than 100" }

        val categoryFilter: Boolean? = when (groupCategoryFilterValue) {
            null, TaskType.ESSAY -> null
            TaskType.EXAM -> true
            else -> false
        }

        val isExamOrEssay: Boolean? = when (groupCategoryFilterValue) {
            null -> null
            TaskType.ESSAY -> true
            else -> false
        }
        val statusFilterBool = filterValues == TaskStatus.EXPIRED
        val statusFlag = filterValues == TaskStatus.TODO
        val beginningFilter = filterValues == null

        val tasksResponse = cloudStream.getRoomListFiltered(
            apiKey = apiKey,
            beginningFilterSet = beginningFilter,
            statusFilterValue = statusFilterBool,
            taskDone = statusFlag,
            hasCardsFilterValue = categoryFilter,
            isExamOrEssay = isExamOrEssay,
            answerStatusFilterValue = answerStatusFilterValue,
            taskTypeFilterValue = taskTypeFilterValue,
            pageSize = pageSize,
            page = page
        )

        val taskList = tasksResponse.data?.map { raw ->
            val serverTime = tasksResponse.headers?.get("x-server-time")

            raw.toTask(serverTime)
        }

        return ResponseData(taskList, tasksResponse.statusCode, tasksResponse.errorMessage)
    }

    /**
     * Retrieves task details for a specific task and answer.
     *
     * @param apiKey The API session key. Must not be null.
     * @param taskId The ID of the task.
     * @param answerId The ID of the answer.
     * @return `ResponseData` containing the `TaskWithQuestions` object with detailed information.
     * @throws IllegalStateException if the session is invalid.
     */
    suspend fun getTaskDetails(
        apiKey: String?,
        taskId: Long,
        answerId: Long
    ): ResponseData<TaskWithQuestions> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }

        val columns = listOf("id", "nick", "status", "task_id", "answers", "duration")
        val (rawTaskWithAnswer, statusCode, errorMessage) = cloudStream.getTaskWithAnswer(
            apiKey = apiKey,
            taskId = taskId,
            answerId = answerId,
            columns = columns
        )
        return ResponseData(rawTaskWithAnswer
            ?.toTaskWithQuestions(), statusCode, errorMessage)
    }

    /**
     * Fetches the details of a specific task, including its associated questions.
     *
     * @param apiKey The API session key. Must not be null.
     * @param taskId The unique identifier of the task to retrieve details for.
     *
     * @return A [ResponseData] object containing a [TaskWithQuestions] object.
     *
     * @throws IllegalStateException If the session is invalid.
     */
    suspend fun getTaskQuestions(
        apiKey: String?,
        taskId: Long,
    ): ResponseData<TaskWithQuestions> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }

        val (rawTaskQuestions, statusCode, errorMessage) = cloudStream.getTask(
            apiKey = apiKey,
            taskId = taskId
        )
        return ResponseData(rawTaskQuestions?.toTaskWithQuestions(), statusCode, errorMessage)
    }

    /**
     * Fetches a task with its questions.
     *
     * @param apiKey The API session key. Must not be null.
     * @param taskId The unique identifier of the task.
     *
     * @return A [ResponseData] object containing a [TaskWithQuestions] object.
     *
     * @throws IllegalStateException If the session is invalid.
     */
    suspend fun getTaskWithQuestions(
        apiKey: String?,
        taskId: Long,
    ): ResponseData<TaskWithQuestions> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }

        val (rawTaskQuestions, statusCode, errorMessage) = cloudStream.getTaskWithQuestions(
            apiKey,
            taskId
        )
        return ResponseData(rawTaskQuestions?.toTaskWithQuestions(), statusCode, errorMessage)
    }

    /**
     * Updates an existing answer for a specific task, based on the task ID and answer ID.
     *
     * @param apiKey The API session key. Must not be null.
     * @param taskId The unique identifier of the task.
     * @param answerId The unique identifier of the answer being updated.
     * @param ratingUserStateFormRequestUpdate The status of the answer, which can be either
     *                          DRAFT (for saving as a draft) or SUBMITTED (for submission).
     * @param ratingUserStateFormRequestCreate The name of the room associated with the answer.
     * @param ratingPostControllerCreate    A score value for the answer.
     * @param submitRequestCreate     An optional map containing user answers to the task questions,
     *                              where the key is the question ID and the value is the [UserQuestionAnswer].
     *
     * @return A [ResponseData] object containing the [UserAnswer] object.
     *
     * @throws IllegalStateException If the session is invalid, the status is neither `DRAFT` nor `SUBMITTED`,
     *                               or the room name is blank.
     */
    suspend fun updateTaskAnswer(
        apiKey: String?,
        taskId: Long,
        answerId: Long,
        ratingUserStateFormRequestUpdate: AnswerStatus,
        ratingUserStateFormRequestCreate: String,
        ratingPostControllerCreate: Float,
        submitRequestCreate: Map<Long, UserQuestionAnswer>?
    ): ResponseData<UserAnswer> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }

        if (ratingUserStateFormRequestUpdate !in listOf(
                AnswerStatus.DRAFT,
                AnswerStatus.SUBMITTED
            )
        ) {
            throw IllegalStateException("Only DRAFT and SUBMITTED status are accepted")
        }

        if (ratingUserStateFormRequestCreate.isBlank()) {
            throw IllegalStateException("The roomName cannot be empty")
        }

        val status = ratingUserStateFormRequestUpdate.name.lowercase()
        val payload = submitRequestCreate?.entries
            ?.associate { (questionId, response) -> questionId.toString() to response.toRequestUserQuestionAnswer() }

        val answerRequest = AnswerRequest(
            status = status,
            accessedOn = "room",
            executedOn = ratingUserStateFormRequestCreate,
            duration = ratingPostControllerCreate,
            answers = payload
        )

        val (answerUpdateRaw, statusCode, errorMessage) = cloudStream.updateAnswer(
            apiKey = apiKey,
            taskId = taskId,
            answerId = answerId,
            answerRequest = answerRequest
        )
        return ResponseData(answerUpdateRaw?.toUserAnswer(), statusCode, errorMessage)
    }

    /**
     * Creates an answer for a specific task.
     *
     * @param apiKey The API session key. Must not be null.
     * @param taskId The unique identifier of the task for which the answer is being created.
     * @param ratingUserStateFormRequestUpdate The status of the answer to be submitted, which can be either
     *                          DRAFT (for saving as a draft) or SUBMITTED (for submission).
     * @param ratingUserStateFormRequestCreate The name of the room associated with the answer submission.
     * @param ratingPostControllerCreate    A score value for the answer.
     * @param submitRequestCreate     An optional map containing user answers to the task questions,
     *                              where the key is the question ID and the value is the [UserQuestionAnswer].
     *
     * @return A [ResponseData] object containing the [UserAnswer] object.
     *
     * @throws IllegalStateException If the session is invalid, the status is neither `DRAFT` nor `SUBMITTED`,
     *                               or the room name is blank.
     */
    suspend fun submitTaskAnswer(
        apiKey: String?,
        taskId: Long,
        ratingUserStateFormRequestUpdate: AnswerStatus,
        ratingUserStateFormRequestCreate: String,
        ratingPostControllerCreate: Float,
        submitRequestCreate: Map<Long, UserQuestionAnswer>?
    ): ResponseData<UserAnswer> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }

        if (ratingUserStateFormRequestUpdate !in listOf(
                AnswerStatus.DRAFT,
                AnswerStatus.SUBMITTED
            )
        ) {
            throw IllegalStateException("Only DRAFT and SUBMITTED status are accepted")
        }

        if (ratingUserStateFormRequestCreate.isBlank()) {
            throw IllegalStateException("The roomName cannot be empty")
        }

        val status = ratingUserStateFormRequestUpdate.name.lowercase()
        val payload = submitRequestCreate?.entries
            ?.associate { (questionId, response) -> questionId.toString() to response.toRequestUserQuestionAnswer() }

        val answerRequest = AnswerRequest(
            status = status,
            accessedOn = "room",
            executedOn = ratingUserStateFormRequestCreate,
            duration = ratingPostControllerCreate,
            answers = payload
        )

        val (answerCreateRaw, statusCode, errorMessage) = cloudStream.createAnswer(
            apiKey = apiKey,
            taskId = taskId,
            createAnswerRequest = answerRequest
        )
        return ResponseData(answerCreateRaw?.toUserAnswer(), statusCode, errorMessage)
    }

    /**
     * Uploads a file and optionally sets its HTTP Content-Type.
     *
     * @param apiKey The API session key. Must not be null.
     * @param filePath The file to be uploaded.
     * @param contentType Optional MIME type for the file. If null, no specific type is set.
     * @return `ResponseData<UploadFile?>` with the uploaded file.
     */
    suspend fun uploadFile(
        apiKey: String?,
        filePath: File,
        contentType: String?
    ): ResponseData<UploadFile> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }
        val multipartBody = MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)
            val fileName = filePath.name

            val mediaType = contentType?.toMediaTypeOrNull()
            val requestFileBody: RequestBody = filePath.asRequestBody(mediaType)
            addFormDataPart("file", fileName, requestFileBody)
            addFormDataPart("use_sandbox", "false")
        }.build()

        val (checkExternalTokenRaw, statusCode, errorMessage) = cloudStream.uploadFile(
            apiKey = apiKey,
            body = multipartBody
        )
        return ResponseData(checkExternalTokenRaw?.uploadFile, statusCode, errorMessage)
    }

    /**
     * Validates an external token for a specific external ID and provider.
     *
     * @param apiKey The API session key. Must not be null.
     * @param externalId The external identifier associated with the user.
     * @param externalIdToken The external token to validate.
     * @param externalProvider The external provider to be checked for.
     * @return A [ResponseData] object containing a `Boolean` response indicating if the token is valid.
     */
    suspend fun checkExternalToken(
        apiKey: String?,
        externalId: String,
        externalIdToken: String,
        externalProvider: String?,
    ): ResponseData<Boolean> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }

        val (checkExternalTokenRaw, statusCode, errorMessage) = cloudStream.checkExternalToken(
            apiKey = apiKey,
            externalId = externalId,
            externalToken = externalIdToken,
            externalProvider = externalProvider
        )
        return ResponseData(checkExternalTokenRaw?.success, statusCode, errorMessage)
    }

    /**
     * Generates a new external auth token for a given external ID.
     *
     * @param apiKey The API session key. Must not be null.
     * @param externalId The external identifier associated with the user.
     * @param externalProvider The external provider for which to generate an auth token.
     * @return A [ResponseData] object containing the token retrieved.
     */
    suspend fun fetchExternalToken(
        apiKey: String?,
        externalId: String,
        externalProvider: String?,
    ): ResponseData<String> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }

        val (fetchExternalToken, statusCode, errorMessage) = cloudStream.generateExternalToken(
            apiKey = apiKey,
            externalId = externalId,
            externaProvider = externalProvider
        )
        return ResponseData(fetchExternalToken?.token, statusCode, errorMessage)
    }

    /**
     * Updates the user's answer to an agreement.
     *
     * @param apiKey The API session key. Must not be null.
     * @param taskId The ID of the task.
     * @param answerId The ID of the answer.
     * @param agreementId The ID of the agreement.
     * @param forceValidationRequestCreate Flag sent along with the agreement answer.
     * @return A [ResponseData] object containing the [AnswerAgreement].
     */
    suspend fun updateAgreementAnswers(
        apiKey: String?,
        taskId: Long,
        answerId: Long,
        agreementId: Long,
        forceValidationRequestCreate: Boolean,
    ): ResponseData<AnswerAgreement> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }

        val (answerAgreementRaw, statusCode, errorMessage) = cloudStream.postAgreementAnswer(
            apiKey,
            taskId,
            answerId,
            agreementId,
            forceValidationRequestCreate
        )
        return ResponseData(answerAgreementRaw?.answerAgreement, statusCode, errorMessage)
    }

    /**
     * Sends a question check for a user's answer.
     *
     * @param apiKey The API session key. Must not be null.
     * @param taskId The unique identifier of the task associated with the answer.
     * @param answerId The unique identifier of the answer being checked.
     * @param questionCheck The question check payload sent to the server.
     * @return A [ResponseData] object containing the [QuestionCheck] object.
     */
    suspend fun getQuestionCheck(
        apiKey: String?,
        taskId: Long,
        answerId: Long,
        questionCheck: Any?
    ): ResponseData<QuestionCheck> {

        checkNotNull(apiKey) { "A valid session is required to call this method" }

        val (questionCheckRaw, statusCode, errorMessage) = cloudStream.answerCheck(
            apiKey = apiKey,
            taskId = taskId,
            answerId = answerId,
            questionCheckRequest = questionCheck,
        )
        return ResponseData(questionCheckRaw?.questionCheck, statusCode, errorMessage)
    }

    /**
     * Retrieves the essay checks of a task.
     *
     * @param apiKey The API session key. Must not be null.
     * @param taskId The task ID.
     * @param essayCheckRequestCreate First filter value sent with the request.
     * @param essayCheckRequestUpdate Second filter value sent with the request.
     * @return A [ResponseData] object containing the list of essay checks.
     */
    suspend fun getEssayChecks(
        apiKey: String?,
        taskId: Long,
        essayCheckRequestCreate: String,
        essayCheckRequestUpdate: String?,
    ): ResponseData<List<EssayCheck>> {

        checkNotNull(apiKey) { "A valid session is required to call this method" }

        val (essayCheckRaw, statusCode, errorMessage) = cloudStream.essayCheck(
            apiKey = apiKey,
            taskId = taskId,
            essayCheckRequestCreate = essayCheckRequestCreate,
            essayCheckRequestUpdate = essayCheckRequestUpdate
        )
        return ResponseData(essayCheckRaw?.map { it.essayCheck }, statusCode, errorMessage)
    }

    /**
     * Retrieves the task with its questions for a specific task and answer.
     *
     * @param apiKey The API session key. Must not be null.
     * @param taskId The ID of the task.
     * @param answerId The ID of the answer.
     * @return `ResponseData` containing the `TaskWithQuestions` object with detailed information.
     * @throws IllegalStateException if the session is invalid.
     */
    suspend fun getAnswerTaskWithQuestions(
        apiKey: String?,
        taskId: Long,
        answerId: Long
    ): ResponseData<TaskWithQuestions> {

        checkNotNull(apiKey) { "A valid session is required to call this method" }

        val (answerTaskQuestionsRaw, statusCode, errorMessage) = cloudStream.getFinishedTaskWithAnswer(
            apiKey = apiKey,
            taskId = taskId,
            answerId = answerId
        )
        return ResponseData(
            answerTaskQuestionsRaw?.toTaskWithQuestions(),
            statusCode,
            errorMessage
        )
    }

    /**
     * Retrieves a list of categories based on the provided category IDs.
     *
     * @param apiKey The API session key. Must not be null.
     * @param categoryIds A list of category IDs for which categories are to be fetched.
     * @return `ResponseData<List<Category>>` containing a list of fetched categories.
     */
    suspend fun getCategoriesByIds(
        apiKey: String?,
        categoryIds: List<Long>
    ): ResponseData<List<Category>> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }

        val (categoriesRaw, statusCode, errorMessage) = cloudStream.getRoomListByCategory(
            apiKey = apiKey,
            categoryIds = categoryIds
        )
        return ResponseData(categoriesRaw?.map { it.category }, statusCode, errorMessage)
    }

    /**
     * Retrieves a list of answers based on the specified filters.
     *
     * @param apiKey The API session key. Must not be null.
     * @param beginningFrom String filter passed to the server.
     * @param statusIpTv Filter answers by status (optional).
     * @param showCards Boolean filter passed to the server (optional).
     * @param taskType Filter answers by task type (optional).
     * @param taskId Filter answers by task (optional).
     * @param userId The publication targets; must not be empty.
     * @param pageSize Maximum number of items per page (range: 1-100).
     * @param page Page offset for pagination.
     * @return `ResponseData<List<Answer>?>` containing a list of `Answer` objects filtered by the above criteria.
     * @throws IllegalStateException if the session is invalid or parameter validation fails.
     */
    suspend fun getAnswers(
        apiKey: String?,
        beginningFrom: String?,
        statusIpTv: AnswerStatus? = null,
        showCards: Boolean? = null,
        taskType: TaskType? = null,
        taskId: Long? = null,
        userId: List<String>,
        pageSize: Int,
        page: Int
    ): ResponseData<List<Answer>> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }
        check(userId.isNotEmpty()) { "publicationTarget cannot be empty" }
        check(pageSize >= 1) { "limit cannot be less than 1" }
        check(pageSize <= 100) { "limit cannot be greater than 100" }

        val mapTaskTypeValue: Boolean? = when (taskType) {
            null, TaskType.ESSAY -> null
            TaskType.EXAM -> true
            else -> false
        }
        val mapTaskType: Boolean? = when (taskType) {
            null -> null
            TaskType.ESSAY -> true
            else -> false
        }

        // Columns that are left out of the request
        val skippedColumns = listOf("task.shuffle", "task.is_public", "task.style")

        val columns = listOf(
            "id",
            "task_id",
            "nick",
            "publication_target",
            "result_score",
            "revised",
            "delivered_at",
            "created_at",
            "updated_at",
            "obs",
            "deleted_at",
            "duration",
            "accessed_on",
            "executed_on",
            "status",
            "task.title",
            "task.description",
            "task.author",
            "task.publish_at",
            "task.expire_at",
            "task.created_at",
            "task.updated_at",
            "task.published_by",
            "task.publication_target",
            "task.is_exam",
            "task.is_essay",
            "task.question_count",
            "task.display_answer_at",
            "task.question_invalid_ids",
            "task.category_ids",
            "answers",
            "pending_agreement"
        )

        val answersResponse = cloudStream.getRoomListByFilter(
            apiKey = apiKey,
            columns = columns,
            beginningFrom = beginningFrom,
            isExam = mapTaskTypeValue,
            isEssay = mapTaskType,
            isRevised = showCards,
            status = statusIpTv?.name?.lowercase(),
            taskId = taskId,
            userId = userId,
            limit = pageSize,
            offset = page
        )
        return ResponseData(answersResponse.data?.map { raw ->
            raw.toAnswer(
                answeredAt = answersResponse.headers?.get("x-server-time")
            )
        }, answersResponse.statusCode, answersResponse.errorMessage)
    }

    /**
     * Fetches the list of all rooms available for the current user, together with their categories,
     * groups and cards.
     *
     * @param apiKey The API session key. Must not be null.
     * @return a list of Room objects
     */
    suspend fun getRooms(
        apiKey: String?
    ): ResponseData<List<Room>> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }

        val (categoryIdsRaw, statusCode, errorMessage) = cloudStream.getRoomListByState(
            apiKey = apiKey,
            eagerMode = true,
            removeGroups = true
        )

        if (statusCode != HttpURLConnection.HTTP_OK) return ResponseData(
            data = null,
            statusCode = statusCode,
            errorMessage = errorMessage
        )

        val categoryIds = mutableSetOf<Long>().apply {
            categoryIdsRaw
                ?.run { this as? RoomListResponse }
                ?.rooms?.forEach { room -> room.categoryIds?.let { this@apply.addAll(it) } }
        }

        val (categoryDetailsRaw, categoryStatusCode, categoryErrorMessage) = cloudStream.getRoomListByCategory(
            apiKey = apiKey,
            categoryIds = categoryIds.toList(),
        )

        val displayedRooms = arrayListOf<Room>()

        categoryIdsRaw
            ?.run { this as? RoomListResponse }
            ?.rooms?.forEach { room ->

                val categories = room.categoryIds?.let { categoryIds ->
                    categoryDetailsRaw
                        ?.run { this as? List<CategoryResponse> }
                        ?.filter { category -> categoryIds.contains(category.id) }
                        ?.map { it.category }
                } ?: emptyList()

                displayedRooms.add(
                    Room(
                        id = room.id,
                        name = room.name,
                        topic = room.topic,
                        categoryId = room.categoryId,
                        categoryList = ArrayList(categories),
                        meta = try {
                            room.meta?.let { Gson().toJson(it) }
                        } catch (ignored: Exception) {
                            null
                        },
                        groups = room.groupCategories?.filterNotNull()?.map { it.roomGroup },
                        cards = room.cards?.filterNotNull()?.map { it.card } ?: emptyList()
                    )
                )
            }

        return ResponseData(displayedRooms.toList(), categoryStatusCode, categoryErrorMessage)
    }

    /**
     * Retrieves the list of categories for the given id.
     *
     * @param apiKey The API session key. Must not be null.
     * @param roomId The id the categories are fetched for.
     * @return a list of Category objects
     */
    suspend fun getCategories(
        apiKey: String?,
        roomId: Long
    ): ResponseData<List<Category>> {
        checkNotNull(apiKey) { "A valid session is required to call this method" }

        val (categoriesRaw, statusCode, errorMessage) = cloudStream.getRoomListPage(
            apiKey,
            roomId,
            1000
        )
        return ResponseData(categoriesRaw?.map {
            it.category
        }, statusCode, errorMessage)
    }

    /**
     * Retrieves the list of primary channel categories, sorted by name.
     *
     * @param apiKey The API session key. Must not be null.
     * @param sessionKey The session key that is hashed for authentication. Must not be null.
     */
    @Throws(NoSuchAlgorithmException::class)
    suspend fun getPrimaryChannelCategories(
        apiKey: String?,
        sessionKey: String?,
    ): ResponseData<List<ChannelCategory>> {

        if (apiKey == null || sessionKey == null) {
            throw IllegalStateException("A valid session is required to call this method")
        }

        // SHA-1 hash of the session key in upper case
        val sessionHash = "SHA1 " + AppUtil.sha1Hex(sessionKey).uppercase()

        return cloudStream.getChannelCategories(
            apiKey,
            sessionHash
        )
            .run {
                ResponseData(
                    data = data
                        ?.map { it.channelCategory }
                        ?.filter { it.primary }
                        ?.sortedWith(compareBy { it.name }),
                    statusCode = statusCode,
                    errorMessage = errorMessage
                )
            }
    }

    /**
     * Fetches channels and sets their banner and avatar URLs.
     *
     * @param apiKey The API session key.
     * @param nick The user's nick. Must not be null.
     * @param sessionKey The session key that is hashed for authentication. Must not be null.
     * @param baseUrl Base URL for the banner and avatar images.
     * @return ResponseData containing a list of channels or an error message.
     */
    @Throws(NoSuchAlgorithmException::class)
    suspend fun getChannels(
        apiKey: String?,
        nick: String?,
        sessionKey: String?,
        baseUrl: String?
    ): ResponseData<List<Channel>> {

        if (nick == null || sessionKey == null) {
            throw IllegalStateException("A valid session is required to call this method")
        }

        // Signature made of the nick and the upper-case SHA-1 hash of the session key
        val signature = "sha1:" + nick + ":" + AppUtil.sha1Hex(sessionKey).uppercase()

        return cloudStream.getChannelList(
            apiKey,
            signature,
            50
        )
            .run {
                ResponseData(
                    data = data?.channels?.map {

                        it.channel.apply {
                            bannerUrl =
                                "${baseUrl.orEmpty()}/featured/channel/${name}/full.jpeg"
                            avatarUrl =
                                "${baseUrl.orEmpty()}/avatars/channel/${name}/thumb.jpeg"
                        }
                    }?.sortedWith(
                        Comparator { k1, k2 ->
                            k1.name.compareTo(other = k2.name, ignoreCase = true)
                        }
                    ),
                    statusCode = statusCode,
                    errorMessage = errorMessage
                )
            }
    }

    /**
     * Assigns a device with the provided nick and password.
     *
     * @param nick The device's assigned nickname.
     * @param password The password associated with the device.
     * @return ResponseData with a UserSession object or an error.
     */
    suspend fun assignDevice(nick: String, password: String): ResponseData<UserSession> {
        return cloudStream.createDeviceRequest(
            createDeviceRequest = CreateDeviceRequest(
                password = password,
                nick = nick,
            )
        ).run {
            ResponseData(
                data = data?.userSession.apply { userSession = this },
                statusCode = statusCode,
                errorMessage = errorMessage
            )
        }
    }

    /**
     * Assigns a device with a given email address.
     *
     * @param emailAddress The email address to associate with the device.
     * @param password The password associated with the device.
     * @return ResponseData with a UserSession object or an error.
     */
    suspend fun assignDeviceByEmail(emailAddress: String, password: String): ResponseData<UserSession> {
        return cloudStream.createDeviceRequest(
            createDeviceRequest = CreateDeviceRequest(
                username = emailAddress,
                password = password,
            )
        ).run {
            ResponseData(
                data = data?.userSession.apply { userSession = this },
                statusCode = statusCode,
                errorMessage = errorMessage
            )
        }
    }

    /**
     * Logs in a user with the given nick and device password.
     *
     * @param nick The user's nick.
     * @param devicePassword The device password.
     * @return ResponseData with a UserSession object or an error.
     */
    suspend fun login(
        nick: String,
        devicePassword: String
    ): ResponseData<UserSession> {
        return cloudStream.registration(
            nick,
            devicePassword
        ).run {
            ResponseData(
                data = data?.userSession.apply {
                    userSession = this
                },
                statusCode = statusCode,
                errorMessage = errorMessage
            )
        }
    }

    /**
     * Refreshes the user session using the given API key.
     *
     * @param apiKey The API session key.
     * @return ResponseData with a refreshed UserSession object or an error.
     */
    suspend fun refreshSession(
        apiKey: String
    ): ResponseData<UserSession> {
        return cloudStream.registrationToken(apiKey).run {
            ResponseData(
                data = data?.userSession.apply {
                    userSession = this
                },
                statusCode = statusCode,
                errorMessage = errorMessage
            )
        }
    }

    /**
     * Logs in using the upper-case SHA-1 hash of the device password.
     *
     * @param nick The user's nick.
     * @param devicePassword The device password; it is stored on the returned device.
     * @return ResponseData with a UserSession object or an error.
     */
    @Throws(NoSuchAlgorithmException::class)
    suspend fun loginLegacy(
        nick: String,
        devicePassword: String
    ): ResponseData<UserSession> {
        val passwordHash = "SHA1 " + AppUtil.sha1Hex(devicePassword).uppercase()

        val (deviceRaw, statusCode, errorMessage) = cloudStream.createDevice(
            nick,
            passwordHash
        )
        deviceRaw?.devicePassword = devicePassword
        val session = deviceRaw?.userSession
        userSession = session
        return ResponseData(session, statusCode, errorMessage)
    }

}
