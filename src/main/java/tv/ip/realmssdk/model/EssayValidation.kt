package tv.ip.realmssdk.model

/** Um problema apontado na redação. */
data class EssayValidation(
    val field: String,
    val cause: String,
    val offset: Int,
    val length: Int,
    val message: String,
    val description: String,
    val categoryId: String,
    val categoryName: String,
    val replacements: List<String>?
)
