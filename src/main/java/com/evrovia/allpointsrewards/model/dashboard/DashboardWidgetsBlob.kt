/*
 * Room row that stores the dashboard widget list as one serialized byte array under a numeric id,
 * which defaults to 0.
 */
package com.evrovia.allpointsrewards.model.dashboard

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dashboard_widgets")
data class DashboardWidgetsBlob(
        val blob : ByteArray,
        @PrimaryKey val id : Long = 0)
{
    /**
     * Arrays compare by content here, because a data class's generated equals would compare
     * ByteArray references.
     */
    override fun equals(other : Any?) : Boolean
    {
        if(this === other) return true
        if(javaClass != other?.javaClass) return false
        other as DashboardWidgetsBlob
        if(other.id != id) return false
        if(!blob.contentEquals(other.blob)) return false
        return true
    }

    override fun hashCode() = blob.contentHashCode() * 31 + id.hashCode()
}
