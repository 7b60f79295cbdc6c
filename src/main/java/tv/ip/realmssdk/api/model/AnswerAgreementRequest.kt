/*
 * Holds one boolean saying whether the agreement was accepted.
 */
package tv.ip.realmssdk.api.model

internal data class AnswerAgreementRequest (val agreed: Boolean)
