package com.evrovia.allpointsrewards.model.v1Service

/**
 * One content restriction of a consumer; name is one of the RestrictionType values.
 */
data class RestrictionSetting(
    val name: String?,
    val isRestricted: Boolean?
)

/**
 * value is the lowercase name a RestrictionSetting carries, not the enum constant's name.
 */
enum class RestrictionType(val value: String) {
    ALCOHOL("alcohol"),
    TOBACCO("tobacco"),
    LOTTERY("lottery")
}
