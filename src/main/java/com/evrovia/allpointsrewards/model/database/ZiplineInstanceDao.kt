/*
 * Room DAO for zipline_instance_table; getAll returns at most one row, and inserts replace any row
 * with the same sessionId.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.reactivex.Single

@Dao
interface ZiplineInstanceDao {
	@Query("SELECT * FROM zipline_instance_table LIMIT 1")
	fun getAll(): Single<List<ZiplineInstance>>

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insertZiplineInstance(code: ZiplineInstance)
}
