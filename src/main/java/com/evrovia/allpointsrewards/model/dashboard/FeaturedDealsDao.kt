/*
 * Room access to cached featured deals: read all rows, bulk insert replacing rows that share a
 * deal_id, and clear the table.
 */
package com.evrovia.allpointsrewards.model.dashboard

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

@Dao
interface FeaturedDealsDao {
    @Query("SELECT * FROM dashboard_carousel_featured_deals")
    fun getAllFeaturedDeals(): Single<List<FeaturedDealsEntity>>
    /**
     * Returns the rowids Room assigned, one per deal.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFeaturedDeals(featuredDeals: List<FeaturedDealsEntity>): List<Long>
    @Query("DELETE FROM dashboard_carousel_featured_deals")
    fun deleteAllFeaturedDeals(): Int
}
