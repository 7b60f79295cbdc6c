package tv.ip.realmssdk.model

/** Uma questão. */
data class Question(
    val id: Long,
    val type: QuestionType,
    val order: Int,
    /** Seção à qual a questão pertence. */
    val section: Int,
    /** Enunciado. */
    val statement: String,
    val statementAudioUrl: String?,
    val comment: String?,
    val commentAudioUrl: String?,
    val score: Float?,
    val mediaType: QuestionMediaType?,
    val mediaUrl: String?,
    val required: Boolean,
    val shuffle: Boolean,
    val invalid: Boolean,
    /** Alternativas da questão; o formato varia conforme [type]. */
    val options: Any?,
    /** Máx. de verificações de redação. */
    val maxChecks: Long?
)
