/*
 * Gson-mapped response carrying a single nullable DebounceSeconds count.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class NotificationResponse(
        @SerializedName("DebounceSeconds") val debounceSeconds: Long?
)
