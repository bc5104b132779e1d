package com.evrovia.allpointsrewards.model.dashboard

import k.c.y

/**
 * Returns the number of rows deleted.
 */
interface FeaturedDealsDao {
    fun getAllFeaturedDeals(): y<List<FeaturedDealsEntity>>
    fun insertFeaturedDeals(featuredDeals: List<FeaturedDealsEntity>): List<Long>
    fun deleteAllFeaturedDeals(): Int
}
