package com.evrovia.allpointsrewards.model.dashboard

/**
 * dealId defaults to an empty string, while imageUrl must be given.
 */
public data class FeaturedDealsEntity(var dealId:String="",var imageUrl:String)
