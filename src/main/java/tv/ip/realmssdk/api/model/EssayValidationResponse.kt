/*
 * Gson-mapped single validation finding whose category fields read snake_case JSON keys, copied
 * field by field into an EssayValidation.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName

import tv.ip.realmssdk.model.EssayValidation

data class EssayValidationResponse(
    val field: String,
    val cause: String,
    val offset: Int,
    val length: Int,
    val message: String,
    val description: String,
    @SerializedName("category_id")
    val categoryId: String,
    @SerializedName("category_name")
    val categoryName: String,
    val replacements: List<String>?
) {
    /**
     * Passes every property in declaration order, and a null replacements list is passed through
     * unchanged.
     */
    fun getEssayValidation(): EssayValidation {
        return EssayValidation(
            field,
            cause,
            offset,
            length,
            message,
            description,
            categoryId,
            categoryName,
            replacements
        )
    }
}
