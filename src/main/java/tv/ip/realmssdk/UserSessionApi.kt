/*
 * Exposes a suspend-function facade over one RealmRepository for account, task, answer, room and
 * channel calls, each returning the repository's ResponseData. Most methods forward their
 * arguments unchanged, with the session key from a created UserSession passed back in as
 * sessionKey. finishTask and saveTaskDraft pick between creating and updating an answer by whether
 * answerId is null, and they fix the status. Channel methods without explicit ids read them from
 * the repository's current userSession and pass nulls when it holds none.
 */
package tv.ip.realmssdk

import okhttp3.OkHttpClient
import tv.ip.realmssdk.api.model.ResponseData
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
import tv.ip.realmssdk.reporitory.RealmRepository
import java.io.File
import java.security.NoSuchAlgorithmException

class UserSessionApi(
    apiPrefix: String,
    realm: String,
    appVersionName: String,
    appVersionCode: Int
) {
    /**
     * Built once per instance and shared by every method, so all calls use the same HTTP client
     * and the same stored userSession.
     */
    private val repository = RealmRepository(apiPrefix, realm, appVersionName, appVersionCode)

    /**
     * The cast throws ClassCastException if the repository's HTTP client is not an OkHttpClient.
     */
    fun resetConnection() {
        // Сброс соединений HTTP-клиента
        (repository.apiClient.httpClient as OkHttpClient).connectionPool.evictAll()
    }

    // ==================== Account ====================

    suspend fun createUserSession(
        login: String,
        password: String,
        confirm: String? = null
    ): ResponseData<UserSession> = repository.login(login, password)

    /**
     * Forwards username and password to assignDeviceByEmail, while the nick variant below calls
     * assignDevice, so the two login paths are not interchangeable.
     */
    suspend fun createUserSessionByUsername(
        username: String,
        password: String
    ): ResponseData<UserSession> = repository.assignDeviceByEmail(username, password)

    suspend fun createUserSessionByNick(
        nick: String,
        password: String
    ): ResponseData<UserSession> = repository.assignDevice(nick, password)

    /**
     * Only the token is sent, through refreshSession, with no password involved.
     */
    suspend fun createUserSessionByEduspToken(
        token: String
    ): ResponseData<UserSession> = repository.refreshSession(token)

    /**
     * The arguments reach loginLegacy in reverse order, id first and token second.
     * NoSuchAlgorithmException is declared so Java callers must handle it.
     */
    @Throws(NoSuchAlgorithmException::class)
    suspend fun checkUserSession(
        token: String,
        id: String
    ): ResponseData<UserSession> = repository.loginLegacy(id, token)

    /**
     * When email is omitted, null is forwarded to fetchExternalToken.
     */
    suspend fun generateExternalToken(
        sessionKey: String,
        token: String,
        email: String? = null
    ): ResponseData<String> = repository.fetchExternalToken(sessionKey, token, email)

    /**
     * Forwards type along with the token, and the result is a Boolean verdict rather than a
     * session.
     */
    suspend fun checkExternalToken(
        sessionKey: String,
        token: String,
        type: String,
        email: String? = null
    ): ResponseData<Boolean> = repository.checkExternalToken(sessionKey, token, type, email)

    // ==================== Tasks ====================

    suspend fun getTaskList(
        sessionKey: String,
        status: TaskStatus? = null,
        privacy: TaskType? = null,
        categoryId: Long? = null,
        level: List<String>,
        offset: Int,
        limit: Int
    ): ResponseData<List<Task>> =
        repository.getTasks(sessionKey, status, privacy, categoryId, level, limit, offset)

    /**
     * Categories are looked up for one task here, while getRoomCategoryList fetches them by a list
     * of ids.
     */
    suspend fun getTaskCategoryList(sessionKey: String, taskId: Long): ResponseData<List<Category>> =
        repository.getCategories(sessionKey, taskId)

    /**
     * Uses getTaskQuestions, whereas getExpiredTask below calls getTaskWithQuestions for the same
     * taskId-only lookup.
     */
    suspend fun getTask(sessionKey: String, taskId: Long): ResponseData<TaskWithQuestions> =
        repository.getTaskQuestions(sessionKey, taskId)

    /**
     * The answerId selects which answer's details come back, through getTaskDetails.
     */
    suspend fun getTaskWithAnswer(
        sessionKey: String,
        taskId: Long,
        answerId: Long
    ): ResponseData<TaskWithQuestions> = repository.getTaskDetails(sessionKey, taskId, answerId)

    suspend fun getExpiredTask(sessionKey: String, taskId: Long): ResponseData<TaskWithQuestions> =
        repository.getTaskWithQuestions(sessionKey, taskId)

    /**
     * Same arguments as getTaskWithAnswer but routed to getAnswerTaskWithQuestions.
     */
    suspend fun getFinishedTaskWithAnswer(
        sessionKey: String,
        taskId: Long,
        answerId: Long
    ): ResponseData<TaskWithQuestions> =
        repository.getAnswerTaskWithQuestions(sessionKey, taskId, answerId)

    /**
     * When mimeType is omitted, null is forwarded and the repository decides the type.
     */
    suspend fun uploadFile(
        sessionKey: String,
        file: java.io.File,
        mimeType: String? = null
    ): ResponseData<UploadFile> =
        repository.uploadFile(sessionKey, file, mimeType)

    /**
     * answer is typed Any and passed through untouched, so its expected shape is set by
     * getQuestionCheck.
     */
    suspend fun questionCheck(
        sessionKey: String, taskId: Long, questionId: Long, answer: Any
    ): ResponseData<QuestionCheck> =
        repository.getQuestionCheck(sessionKey, taskId, questionId, answer)

    /**
     * questionId is a String here, unlike the Long used by questionCheck.
     */
    suspend fun essayCheck(
        sessionKey: String,
        taskId: Long,
        questionId: String,
        essay: String
    ): ResponseData<List<EssayCheck>> =
        repository.getEssayChecks(sessionKey, taskId, questionId, essay)

    /**
     * The caller supplies the status explicitly, while finishTask and saveTaskDraft fix it to
     * SUBMITTED or DRAFT.
     */
    suspend fun createAnswer(
        sessionKey: String,
        taskId: Long,
        status: AnswerStatus,
        body: String,
        categoryId: Float,
        questions: Map<Long, UserQuestionAnswer>
    ): ResponseData<UserAnswer> =
        repository.submitTaskAnswer(sessionKey, taskId, status, body, categoryId, questions)

    suspend fun updateAnswer(
        sessionKey: String,
        taskId: Long,
        answerId: Long,
        status: AnswerStatus,
        body: String,
        categoryId: Float,
        questions: Map<Long, UserQuestionAnswer>
    ): ResponseData<UserAnswer> =
        repository.updateTaskAnswer(sessionKey, taskId, answerId, status, body, categoryId, questions)

    /**
     * Parameter order differs from createAnswer, with body before taskId, so positional callers
     * must match this order.
     */
    suspend fun finishTask(
        sessionKey: String,
        body: String,
        taskId: Long,
        categoryId: Float,
        questions: Map<Long, UserQuestionAnswer>,
        answerId: Long?
    ): ResponseData<UserAnswer> {
        // A null answerId means no answer exists yet, so one is created; otherwise the existing
        // one is updated. For example, answerId 42 leads to updateTaskAnswer(..., 42, SUBMITTED,
        // ...).
        return if(answerId==null){
            repository.submitTaskAnswer(sessionKey, taskId, AnswerStatus.SUBMITTED, body, categoryId, questions)
        }else{
            repository.updateTaskAnswer(sessionKey, taskId, answerId, AnswerStatus.SUBMITTED, body, categoryId, questions)
        }

    }

    /**
     * Mirrors finishTask but stores the answer with status DRAFT.
     */
    suspend fun saveTaskDraft(
        sessionKey: String,
        body: String,
        taskId: Long,
        categoryId: Float,
        questions: Map<Long, UserQuestionAnswer>,
        answerId: Long?
    ): ResponseData<UserAnswer> {
        return if(answerId==null){
            repository.submitTaskAnswer(sessionKey, taskId, AnswerStatus.DRAFT, body, categoryId, questions)
        }else{
            repository.updateTaskAnswer(sessionKey, taskId, answerId, AnswerStatus.DRAFT, body, categoryId, questions)
        }

    }

    // ==================== Answers ====================

    suspend fun getAnswerList(
        sessionKey: String,
        profileId: String,
        status: AnswerStatus? = null,
        hasImages: Boolean? = null,
        privacy: TaskType? = null,
        categoryId: Long? = null,
        level: List<String>,
        offset: Int,
        limit: Int
    ): ResponseData<List<Answer>> =
        repository.getAnswers(sessionKey, profileId, status, hasImages, privacy, categoryId, level, limit, offset)

    /**
     * The agree flag is forwarded as is to updateAgreementAnswers for the given task, question and
     * answer ids.
     */
    suspend fun answerAgreement(sessionKey: String, idTask: Long, idQuestion: Long, idAnswer: Long, agree: Boolean):
            ResponseData<AnswerAgreement> {
        return repository.updateAgreementAnswers(sessionKey, idTask, idQuestion, idAnswer, agree)
    }

    // ==================== Rooms ====================

    suspend fun getRoomList(sessionKey: String): ResponseData<List<Room>> =
        repository.getRooms(sessionKey)

    /**
     * Passes the whole id list in one call to getCategoriesByIds.
     */
    suspend fun getRoomCategoryList(
        sessionKey: String,
        categoryIds: List<Long>
    ): ResponseData<List<Category>> =
        repository.getCategoriesByIds(sessionKey, categoryIds)

    // ==================== Channels ====================

    @Throws(NoSuchAlgorithmException::class)
    suspend fun getChannelList(sessionKey: String): ResponseData<List<Channel>> =
        repository.getChannels(
            sessionKey,
            repository.userSession?.sessionId?.value,
            repository.userSession?.sessionKey?.value,
            repository.userSession?.filesBaseUrl,
        )

    /**
     * Takes no arguments and passes the stored session's id and key, so both are null when the
     * repository holds no userSession.
     */
    @Throws(NoSuchAlgorithmException::class)
    suspend fun getChannelCategoryList(): ResponseData<List<ChannelCategory>> =
        repository.getPrimaryChannelCategories(
            repository.userSession?.sessionId?.value,
            repository.userSession?.sessionKey?.value,
        )

    /**
     * Calls the same getPrimaryChannelCategories as the overload above, with the caller's
     * sessionKey and categoryIds in the positions where that overload passes the session id and
     * key.
     */
    @Throws(NoSuchAlgorithmException::class)
    suspend fun getChannelCategoryList(
        sessionKey: String,
        categoryIds: String
    ): ResponseData<List<ChannelCategory>> =
        repository.getPrimaryChannelCategories(sessionKey,categoryIds)

    /**
     * Unlike the one-argument getChannelList, this overload forwards owner, category and s3g from
     * the caller instead of reading them from the stored session.
     */
    @Throws(NoSuchAlgorithmException::class)
    suspend fun getChannelList(
        sessionKey: String,
        owner: String,
        category: String,
        s3g: String = ""
    ): ResponseData<List<Channel>> =
        repository.getChannels(sessionKey, owner, category, s3g)
}
