/*
 * Room entity for autocomplete location suggestions, implementing LocationItem with id as the
 * primary key.
 */
package com.evrovia.allpointsrewards.model.database

import android.graphics.drawable.Drawable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "previous_locations_autocomplete")
data class AutocompleteLocationItem(
    @PrimaryKey override var id: String = "",
    @ColumnInfo(name = "reference") override var reference: String? = "",
    @Ignore override var icon: Drawable? = null,
    @ColumnInfo(name = "place_title") override var title: String? = ""
) : LocationItem
