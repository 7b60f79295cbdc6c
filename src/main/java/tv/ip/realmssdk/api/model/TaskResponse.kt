/*
 * Holds the JSON body of one task as Gson deserializes it, and turns it into the domain Task
 * through toTask. Timestamps arrive as ISO strings and are converted only inside toTask, so this
 * object stays a plain mirror of the payload. toTask derives the task type from the two boolean
 * flags and drops the raw type string, realm, publication and shuffle, which Task does not
 * receive. The request time is passed to toTask by its caller because it is not a field of this
 * class.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName
import tv.ip.realmssdk.model.Task
import tv.ip.realmssdk.model.TaskType
import tv.ip.realmssdk.utils.IsoDateParser

data class TaskResponse(
    val id: Long,
    val type: String,
    val title: String,
    val description: String?,
    val author: String,
    @SerializedName("publication_target") 
    val publicationTarget: String,
    @SerializedName("target_label") 
    val targetLabel: String?,
    @SerializedName("target_value") 
    val targetValue: String?,
    @SerializedName("publish_at") 
    val publishAt: String,
    @SerializedName("expire_at") 
    val expireAt: String?,
    @SerializedName("created_at") 
    val createdAt: String,
    @SerializedName("updated_at") 
    val updatedAt: String,
    val tags: List<String>,
    @SerializedName("parent_id") 
    val parentId: Long,
    val realm: String,
    val publication: String,
    @SerializedName("deleted_at") 
    val deletedAt: String?,
    @SerializedName("published_by") 
    val publishedBy: String?,
    @SerializedName("is_exam") 
    val isExam: Boolean,
    @SerializedName("is_essay") 
    val isEssay: Boolean,
    @SerializedName("question_count") 
    val questionCount: Int,
    @SerializedName("display_answer_at") 
    val displayAnswerAt: String?,
    val shuffle: Boolean,
    @SerializedName("question_invalid_ids") 
    val questionInvalidIds: List<Long>,
    @SerializedName("is_public") 
    val isPublic: Boolean,
    @SerializedName("deleted_by")
    val deletedBy: String?,
    val score: Float,
    @SerializedName("is_objective")
    val isObjective: Boolean,
    @SerializedName("task_expired")
    val taskExpired: Boolean?,
    @SerializedName("category_ids")
    val categoryIds: List<Long>?
) {
    // Task type comes only from the isEssay and isExam flags. Optional timestamps are parsed only
    // when present, so an absent value stays null rather than reaching the parser. time becomes
    // requestedAt and is null when not supplied. A null categoryIds passes through unchanged as
    // categoryIds.
    fun toTask(time: String?): Task = Task(
        id = id,
        type = TaskType.typeOf(isEssay, isExam),
        title = title,
        description = description,
        author = author,
        publicationTarget = publicationTarget,
        targetLabel = targetLabel,
        targetValue = targetValue,
        publishAt = IsoDateParser.parseDateTime(publishAt),
        expireAt = expireAt?.let (IsoDateParser::parseDateTime),
        createdAt = IsoDateParser.parseDateTime(createdAt),
        updatedAt = IsoDateParser.parseDateTime(updatedAt),
        tags = tags,
        parentId = parentId,
        deletedAt = deletedAt?.let (IsoDateParser::parseDateTime),
        requestedAt = time?.let (IsoDateParser::parseDateTime),
        publishedBy = publishedBy,
        questionCount = questionCount,
        displayAnswerAt = displayAnswerAt?.let (IsoDateParser::parseDateTime),
        questionInvalidIds = questionInvalidIds,
        isPublic = isPublic,
        deletedBy = deletedBy,
        score = score,
        isObjective = isObjective,
        taskExpired = taskExpired,
        categoryIds = categoryIds)
}
