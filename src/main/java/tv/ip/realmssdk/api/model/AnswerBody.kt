/*
 * Holds one answer of any type, with its shape left unchecked.
 */
package tv.ip.realmssdk.api.model

internal data class AnswerBody(val answer: Any)
