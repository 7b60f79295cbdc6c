/*
 * Wraps one nullable success flag, so null is a third state beside true and false.
 */
package tv.ip.realmssdk.model

data class AnswerAgreement(val success: Boolean?)
