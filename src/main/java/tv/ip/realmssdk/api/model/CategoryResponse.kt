/*
 * Models a category as Gson reads it from the API, mapping snake_case keys through SerializedName,
 * and converts it to the Category model.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName
import tv.ip.realmssdk.model.Category
import tv.ip.realmssdk.utils.parseDateTime

data class CategoryResponse(
    val id: Long,
    val name: String,
    val realm: String,
    @SerializedName("parent_id") val parentId: Long?,
    @SerializedName("external_id") val externalId: Long?,
    val selectable: Boolean,
    val required: Boolean,
    @SerializedName("allow_multi_selection") val allowMultiSelection: Boolean,
    @SerializedName("show_in_navigation") val showInNavigation: Boolean,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("show_in_filter") val showInFilter: Boolean,
    @SerializedName("show_in_list") val showInList: Boolean
) {
    /**
     * This is a getter, so each access builds a new Category and parses both timestamp strings
     * again with parseDateTime.
     */
    val category: Category get() {
        // The arguments are positional, so they must follow the order of Category's constructor.
        return Category(id, name, parentId, externalId, selectable, required, allowMultiSelection, showInNavigation, createdAt.parseDateTime(), updatedAt.parseDateTime(), showInFilter, showInList)
    }
}
