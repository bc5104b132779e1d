/*
 * Room entity for a named place with coordinates, a radius and a user-presence flag.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "places")
data class Place(
	@PrimaryKey var id: Long,
	var radius: Double,
	var name: String,
	var latitude: Double,
	var longitude: Double,
	var userAtLocation: Boolean
) {
	/**
	 * Not stored by Room; starts null.
	 */
	@Ignore
	var distance: Double? = null
}
