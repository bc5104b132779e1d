/*
 * Consumer record returned by ConsumerService's get, put and post calls. Every field is nullable,
 * but only the two settings lists and the creation date have defaults, so all other fields must be
 * passed when constructing one.
 */
package com.evrovia.allpointsrewards.model.v1Service

data class ConsumerResponse(
    val addressLine1: String?,
    val addressLine2: String?,
    val loginId: Int?,
    val birthDate: String?,
    val internationalCellNumber: String?,
    val altId: String?,
    val country: String?,
    val email: String?,
    val firstName: String?,
    val guid: String?,
    val lastName: String?,
    val postalCode: String?,
    val sex: String?,
    val restrictionSettings: List<RestrictionSetting>? = null,
    val alertSettings: List<NotificationSetting>? = null,
    val utcCreateDate: String? = null
)
