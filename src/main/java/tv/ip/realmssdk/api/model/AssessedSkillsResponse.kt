/*
 * Wraps a deserialized assessed-skill entry and passes its six fields by position, in declaration
 * order, to AssessedSkills.
 */
package tv.ip.realmssdk.api.model

import tv.ip.realmssdk.model.AssessedSkills

data class AssessedSkillsResponse(
    val id: Int,
    val score: Float?,
    val weight: Int,
    val comment: String?,
    val statement: String,
    val description: String?
) {
    fun toAssessedSkills() = AssessedSkills(
        id, score, weight, comment, statement, description
    )
}
