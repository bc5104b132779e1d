package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Reply to a pump activation.
 */
data class ActivateStorePumpResponse(@SerializedName("Error") val error: Error)
