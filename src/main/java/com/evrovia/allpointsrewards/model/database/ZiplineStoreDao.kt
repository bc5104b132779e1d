/*
 * Room DAO reading one ZiplineStore by id as a Single, which fails when none matches, and
 * bulk-inserting stores that replace rows sharing a primary key.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.reactivex.Single

@Dao
interface ZiplineStoreDao {
	@Query("SELECT * FROM zipline_store_table WHERE id = :storeId")
	fun getStore(storeId: Int): Single<ZiplineStore>

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insertZiplineStores(codes: List<ZiplineStore>)
}
