/*
 * Request payload for both creating and updating a consumer through ConsumerService. Every field
 * defaults to null, so callers pass only what they need, including the restriction and
 * notification settings lists.
 */
package com.evrovia.allpointsrewards.model.v1Service

data class ConsumerBody(
    val addressLine1: String? = null,
    val birthDate: String? = null,
    val internationalCellNumber: String? = null,
    val altId: String? = null,
    val country: String? = null,
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val newEmail: String? = null,
    val password: String? = null,
    val phone: String? = null,
    val postalCode: String? = null,
    val sex: String? = null,
    val restrictionSettings: List<RestrictionSetting>? = null,
    val alertSettings: List<NotificationSetting>? = null
)
