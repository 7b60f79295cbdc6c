/*
 * Immutable category record holding its id, optional parent and external ids, selection rules,
 * display flags, and creation and update timestamps.
 */
package tv.ip.realmssdk.model

data class Category(
    val id: Long,
    val name: String,
    val parentId: Long?,
    val externalId: Long?,
    val selectable: Boolean,
    val required: Boolean,
    val allowMultiSelection: Boolean,
    val showInNavigation: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val showInFilter: Boolean,
    val showInList: Boolean
)
