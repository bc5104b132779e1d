package com.evrovia.allpointsrewards.model

/**
 * DebounceSeconds is nullable, so callers must supply their own default.
 */
data class NotificationResponse(
        val DebounceSeconds: Long?
)
