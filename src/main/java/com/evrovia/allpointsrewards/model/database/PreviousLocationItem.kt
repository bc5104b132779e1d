/*
 * Room entity for previously chosen locations, matching the autocomplete item but adding an epoch
 * column that orders them by recency.
 */
package com.evrovia.allpointsrewards.model.database

import android.graphics.drawable.Drawable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "previous_locations_table")
data class PreviousLocationItem(
	@PrimaryKey override var id: String = "",
	@ColumnInfo(name = "reference") override var reference: String? = "",
	@Ignore override var icon: Drawable? = null,
	@ColumnInfo(name = "place_title") override var title: String? = "",
	@ColumnInfo(name = "epoch") var epoch: Long? = 0L
) : LocationItem
