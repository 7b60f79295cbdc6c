/*
 * Exposes the nullable success flag as an AnswerAgreement, built afresh on every read.
 */
package tv.ip.realmssdk.api.model

import tv.ip.realmssdk.model.AnswerAgreement

internal data class AnswerAgreementResponse(val success: Boolean?){

    val answerAgreement: AnswerAgreement get() {
        return AnswerAgreement(success);
    }
}
