/*
 * Holds one skill entry whose score, comment and description may be null.
 */
package tv.ip.realmssdk.model

data class AssessedSkills(
    val id: Int,
    val score: Float?,
    val weight: Int,
    val comment: String?,
    val statement: String,
    val description: String?,
)
