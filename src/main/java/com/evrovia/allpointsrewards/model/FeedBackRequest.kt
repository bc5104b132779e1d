package com.evrovia.allpointsrewards.model

/** The device, login and app details a feedback post carries. */
class FeedBackRequest(
    val latitude: String? = null,
    val longitude: String? = null
) : StaticData()
