/*
 * Room access to the single widgets row: an insert replaces any row with the same id, and reading
 * fetches id 0, completing empty when no row is stored.
 */
package com.evrovia.allpointsrewards.model.dashboard

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Maybe

@Dao
interface DashboardWidgetsDao
{
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWidgets(blob : DashboardWidgetsBlob)

    @get:Query("SELECT * FROM dashboard_widgets WHERE id = 0 LIMIT 1")
    val widgets : Maybe<DashboardWidgetsBlob>
}
