/*
 * Holds one reward catalog entry as nullable fields and carries it across an Android Parcel.
 * writeToParcel writes the fields in declaration order, using helpers for the nullable Boolean and
 * Double values and for the media array. The Parcel constructor reads them back in that same
 * order, and CREATOR hands that constructor to the framework. Adding, removing or reordering a
 * field therefore means changing both lists together.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.readNullableBoolean
import com.evrovia.allpointsrewards.view.readNullableDouble
import com.evrovia.allpointsrewards.view.readParcelableArray
import com.evrovia.allpointsrewards.view.writeNullableBoolean
import com.evrovia.allpointsrewards.view.writeNullableDouble
import com.evrovia.allpointsrewards.view.writeParcelableArray

data class CatalogRewardItem(
    val id: String?,
    val title: String?,
    val description: String?,
    val isAvailable: Boolean?,
    val availabilityMessage: String?,
    val unavailableMessage: String?,
    val pointsRequired: Double?,
    val pointsRequiredMessage: String?,
    val pointsNeeded: Double?,
    val pointsNeededMessage: String?,
    val fulfillmentConfigType: String?,
    val claimTimeMinutes: Double?,
    val media: Array<CatalogRewardMedia>?,

    ) : Parcelable {
    /**
     * Each read here must match the write at the same position in writeToParcel, because a Parcel
     * has no field names and one mismatch shifts every later value. A null media array stays null,
     * but requireNoNulls throws IllegalArgumentException if the array holds a null element.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readNullableBoolean(),
        source.readString(),
        source.readString(),
        source.readNullableDouble(),
        source.readString(),
        source.readNullableDouble(),
        source.readString(),
        source.readString(),
        source.readNullableDouble(),
        source.readParcelableArray(CatalogRewardMedia.CREATOR)?.requireNoNulls(),
    )

    companion object {
        // @JvmField makes CREATOR a static field, which is how the Parcelable framework finds it.
        @JvmField
        val CREATOR: Parcelable.Creator<CatalogRewardItem> = object : Parcelable.Creator<CatalogRewardItem> {
            override fun createFromParcel(source: Parcel) = CatalogRewardItem(source)
            // The framework fills these null slots with items from createFromParcel.
            override fun newArray(size: Int) = arrayOfNulls<CatalogRewardItem>(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(description)
        // Paired with readNullableBoolean in the constructor, which reads at the same position.
        dest.writeNullableBoolean(isAvailable)
        dest.writeString(availabilityMessage)
        dest.writeString(unavailableMessage)
        dest.writeNullableDouble(pointsRequired)
        dest.writeString(pointsRequiredMessage)
        dest.writeNullableDouble(pointsNeeded)
        dest.writeString(pointsNeededMessage)
        dest.writeString(fulfillmentConfigType)
        dest.writeNullableDouble(claimTimeMinutes)
        // Written last to match the final read in the Parcel constructor.
        dest.writeParcelableArray(media)
    }

    /**
     * Returning 0 means the CONTENTS_FILE_DESCRIPTOR flag is not set.
     */
    override fun describeContents(): Int {
        return 0
    }
}
