/*
 * Channel data holder whose constructor values drive equality and copying, while avatarUrl and
 * bannerUrl are body properties that only the SDK module can assign.
 */
package tv.ip.realmssdk.model

data class Channel(
    val name: String,
    val rank: Int,
    val category: String,
    val topic: String?,
    val enableCsm: Boolean? = false,
    val enableMetaverse: Boolean? = false,
    val enableAvconf: Boolean? = false,
    val avatarId: String? = null,
    val featuredId: String? = null,
    val description: String? = null,
    val youtubeUrl: String? = null,
    val enableMyDjinni: Boolean? = false,
    val isTemplate: Boolean? = false,
    val myDjinniInitial: Boolean? = false,
    val myDjinniLanguage: String? = null,
    val myDjinniContext: String? = null
) {
    // Set only inside the SDK; not part of equals/hashCode/toString
    var avatarUrl: String? = null
        internal set

    /**
     * copy() copies only constructor properties, so a copied Channel starts with both image URLs
     * back at null.
     */
    var bannerUrl: String? = null
        internal set
}
