package com.evrovia.allpointsrewards.model

/**
 * DeviceToken is sent alongside whatever fields StaticData adds to the request body.
 */
data class SendNotificationTokenBody(
        val DeviceToken: String
) : StaticData()
