/*
 * Room DAO for places: replace-on-conflict bulk insert, RxJava Single reads by id or for all rows,
 * and updates of the userAtLocation flag for one row or every row.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.reactivex.Single

@Dao
interface PlacesDao {
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insertPlaces(places: List<Place>)

	@Query("UPDATE places SET userAtLocation=:userAtLocation WHERE id = :id")
	fun setPlaceUserLocationStatus(id: Long, userAtLocation: Boolean)

	/**
	 * The Single fails with Room's EmptyResultSetException when no row has this id.
	 */
	@Query("SELECT * FROM places WHERE id =:id")
	fun getPlaceById(id: Long): Single<Place>

	@Query("SELECT * FROM places")
	fun getPlaces(): Single<List<Place>>

	@Query("UPDATE places SET userAtLocation = 0")
	fun resetAllUserAtLocations()

	@Query("DELETE FROM places")
	fun dropTable(): Int
}
