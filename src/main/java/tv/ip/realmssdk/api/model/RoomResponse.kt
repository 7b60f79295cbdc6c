/*
 * Gson-mapped single room, holding feature flags, category links, cards and group categories in
 * their raw response types for later conversion.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName

data class RoomResponse(
        val id: Long,
        val name: String,
        val topic: String,
        @SerializedName("enable_csm")
        val enableCsm: Boolean,
        @SerializedName("enable_metaverse")
        val enableMetaverse: Boolean,
        @SerializedName("enable_avconf")
        val enableAvConf: Boolean,
        @SerializedName("enable_nesting")
        val enableNesting: Boolean,
        @SerializedName("category_id")
        val categoryId: Long?,
        @SerializedName("category_ids")
        val categoryIds: List<Long>?,
        val cards: List<RoomCardResponse>?,
        val oper: List<String>?,
        val meta: Any?,
        @SerializedName("group_categories")
        val groupCategories: List<RoomGroupResponse>?,
)
