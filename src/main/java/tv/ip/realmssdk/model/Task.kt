/*
 * Holds one task's fields as an immutable data class, plus one answer that can be set later.
 */
package tv.ip.realmssdk.model

data class Task(
	val id: Long,
	val type: TaskType,
	val title: String,
	val description: String?,
	val author: String,
	val publicationTarget: String,
	val targetLabel: String?,
	val targetValue: String?,
	val publishAt: Long,
	val expireAt: Long?,
	val createdAt: Long,
	val updatedAt: Long,
	val tags: List<String>,
	val parentId: Long,
	val deletedAt: Long?,
	val requestedAt: Long?,
	val publishedBy: String?,
	val questionCount: Int,
	val displayAnswerAt: Long?,
	val questionInvalidIds: List<Long>,
	val isPublic: Boolean,
	val deletedBy: String?,
	val score: Float,
	val isObjective: Boolean,
	val taskExpired: Boolean?,
	val categoryIds: List<Long>?
) {
	/**
	 * Starts null and only this module can assign it; because it is declared outside the
	 * constructor, it is left out of equals, hashCode and copy.
	 */
	var answer: Answer? = null
		internal set
}
