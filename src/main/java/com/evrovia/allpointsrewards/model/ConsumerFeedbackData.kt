package com.evrovia.allpointsrewards.model

/**
 * This data class will parse API response (consumer feedback)
 */
data class ConsumerFeedbackData (
    val Message: String?,

    val ErrorMessage: String?,
    val ErrorCode: String?,
    val Success: Boolean?
    )
