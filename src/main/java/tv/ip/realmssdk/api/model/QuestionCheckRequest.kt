/*
 * Request body that wraps an AnswerBody under a single answer key.
 */
package tv.ip.realmssdk.api.model

internal data class QuestionCheckRequest(val answer: AnswerBody)
