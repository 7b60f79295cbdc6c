package tv.ip.my.room

import com.google.gson.annotations.SerializedName

/**
 * Карточка комнаты или ссылки.
 */
data class RoomCard(
    /**
     * Тип карточки: [TYPE_ROOM] или [TYPE_LINK].
     */
    @SerializedName("type")
    var type: String? = null,
    /**
     * Название карточки
     */
    @SerializedName("label")
    var label: String? = null,
    @SerializedName("label_id")
    var labelId: String? = null,
    /**
     * Иконка в светлой теме (может быть null)
     */
    @SerializedName("icon")
    var icon: String? = null,
    /**
     * Иконка в темной теме (может быть null)
     */
    @SerializedName("dark_icon")
    var darkIcon: String? = null,
    @SerializedName("icon_id")
    var iconId: String? = null,
    @SerializedName("dark_icon_id")
    var darkIconId: String? = null,
    /**
     * Ссылка карточки
     */
    @SerializedName("url")
    var url: String? = null,
    /**
     * Список подстановок в ссылку, см. [knowPlaceHolders].
     */
    @SerializedName("url_placeholders")
    var urlPlaceholders: List<String> = listOf()
) {
    /**
     * Known types and placeholders are kept as sets for membership checks. Type and
     * url_placeholders are plain strings from JSON, so a card may carry values outside these sets.
     * PLACEHOLDER_EMAIL_REQUIRED differs from PLACEHOLDER_EMAIL only by its leading "!", so the
     * two are separate entries and a lookup of one never matches the other.
     */
    companion object {
        /**
         * Тип карточки комнаты
         */
        const val TYPE_ROOM = "room"

        /**
         * Тип карточки ссылки
         */
        const val TYPE_LINK = "link"

        /**
         * Известные типы карточек.
         */
        @JvmStatic
        val knowTypes = setOf(TYPE_LINK, TYPE_ROOM)

        /**
         * Имя комнаты
         */
        const val PLACEHOLDER_ROOM_NAME = "room_name"

        /**
         * Токен авторизации текущего пользователя.
         */
        const val PLACEHOLDER_AUTH_TOKEN = "auth_token"

        /**
         * Токен seducsp текущего пользователя.
         */
        const val PLACEHOLDER_SEDUCSP_TOKEN = "seducsp_token"

        /**
         * Email текущего пользователя
         */
        const val PLACEHOLDER_EMAIL = "email"

        /**
         * Обязательный email текущего пользователя
         */
        const val PLACEHOLDER_EMAIL_REQUIRED = "!email"


        /**
         * Известные подстановки в ссылку.
         */
        @JvmStatic
        val knowPlaceHolders = setOf(
            PLACEHOLDER_ROOM_NAME,
            PLACEHOLDER_AUTH_TOKEN,
            PLACEHOLDER_SEDUCSP_TOKEN,
            PLACEHOLDER_EMAIL,
            PLACEHOLDER_EMAIL_REQUIRED
        )
    }
}
