/*
 * Room row for one featured deal, keyed by deal_id, which defaults to an empty string.
 */
package com.evrovia.allpointsrewards.model.dashboard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dashboard_carousel_featured_deals")
public data class FeaturedDealsEntity(@PrimaryKey @ColumnInfo(name = "deal_id") var dealId:String="",@ColumnInfo(name = "image_url") var imageUrl:String)
