package com.evrovia.allpointsrewards.model.v1Service

/**
 * One alert channel of a consumer; title is one of the NotificationType values.
 */
data class NotificationSetting(
    val title: String?,
    val status: Boolean?
)

/**
 * value is the title text as written, including the space in "Text Message".
 */
enum class NotificationType(val value: String) {
    NOTIFICATIONS("Notifications"),
    EMAIL("Email"),
    TEXT_MESSAGE("Text Message")
}
