package tv.ip.realmssdk.model

/** Resultado da conferência de uma redação. */
internal data class EssayCheck(
    val questionId: Long,
    val validation: List<EssayValidation>?
)
