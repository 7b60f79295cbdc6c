/*
 * Gson-mapped essay check reply that is turned into an EssayCheck on demand.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName

import tv.ip.realmssdk.model.EssayCheck

internal data class EssayCheckResponse(
    @SerializedName("question_id")
    val questionId: Long,
    @SerializedName("validation")
    val validation: List<EssayValidationResponse>?
) {

    /**
     * Builds a new EssayCheck on every read, and a null validation list stays null rather than
     * becoming empty.
     */
    val essayCheck: EssayCheck get() {
        return EssayCheck(
            questionId,
            validation?.map {
                it.getEssayValidation()
            }
        )
    }
}
