package tv.ip.realmssdk.model

/** Resultado da conferência de uma redação. */
data class EssayCheck(
    val questionId: Long,
    val validation: List<EssayValidation>?
)
