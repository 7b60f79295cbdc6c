/*
 * Holds one task's fixed attributes as constructor values, with its questions and the user's
 * answer attached afterwards by code in the same module.
 */
package tv.ip.realmssdk.model

data class TaskWithQuestions(
    val id:                    Long,
    val type:                  TaskType,
    val title:                 String,
    val description:           String?,
    val author:                String,
    val publicationTarget:     String,
    val targetType:            String?,
    val targetLabel:           String?,
    val targetValue:           String?,
    val publishAt:             Long,
    val expireAt:              Long?,
    val createdAt:             Long?,
    val updatedAt:             Long?,
    val obs:                   String?,
    val obsAudioUrl:           String?,
    val displayAnswerAt:       Long?,
    val backgroundColor:       String?,
    val resultScore:           Float?,
    val shuffle:               Boolean,
    val allowCheckAnswer:      Boolean,
    val allowAudioQuestion:    Boolean,
    val taskQuestionInvalidIds: List<Long>,
    val minExecutionTime:      Long?,
    val showTimer:             Boolean,
    val firstApplyAt:          Long?,
    val requestedAt:           Long?,
    val maxQuestionChecks:     Long?,
) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it; it stays
     * null until the module assigns it.
     */
    var questions: List<Question>? = null
        internal set

    /**
     * Likewise left out of equality and copy, so a copied task starts with no answer attached.
     */
    var userAnswer: UserAnswer? = null
        internal set
}
