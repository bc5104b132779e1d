package com.evrovia.allpointsrewards.model

/**
 * Both fields are nullable because the response may omit either one.
 */
data class SendNotificationTokenResponse(
        val Success: Boolean?,
        val Message: String?
)
