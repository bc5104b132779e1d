package com.evrovia.allpointsrewards.model.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A Zipline store saved from FindStores; address holds the street line and the city line.
 */
@Entity(tableName = "zipline_store_table")
data class ZiplineStore(
	@PrimaryKey var id: Int = 0,
	var name: String?,
	var address: String?
)
