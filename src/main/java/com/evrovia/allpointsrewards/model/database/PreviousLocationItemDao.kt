/*
 * Room DAO that records previous locations and reads back the most recent ones.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.reactivex.Single

@Dao
interface PreviousLocationItemDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLocationItem(previousLocationItem: PreviousLocationItem)

    /**
     * SQLite sorts null epochs last in DESC order; count caps how many rows are returned.
     */
    @Query("SELECT * FROM previous_locations_table ORDER BY epoch DESC LIMIT :count")
    fun getLatestItems(count: Int): Single<List<PreviousLocationItem>>
}
