/*
 * Parcelable deal passed between screens: writeToParcel and the Parcel constructor handle its four
 * fields in one shared order, and CREATOR rebuilds a deal through that constructor. The file also
 * holds the deal category and place status enums.
 */
package com.evrovia.allpointsrewards.model.v2Service

import android.os.Parcel
import android.os.Parcelable

import com.evrovia.allpointsrewards.view.readNullableBoolean
import com.evrovia.allpointsrewards.view.readNullableInteger
import com.evrovia.allpointsrewards.view.writeNullableBoolean
import com.evrovia.allpointsrewards.view.writeNullableInteger

data class Deal(
    val id: Int?,
    val images: Array<String>?,
    val media: List<Media>?,
    val isFavorite: Boolean?
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them; changing one side without the other
     * misreads every later field.
     */
    constructor(source: Parcel) : this(
        source.readNullableInteger(),
        source.createStringArray(),
        source.createTypedArrayList(Media.CREATOR),
        source.readNullableBoolean()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeNullableInteger(id)
        // A null images array survives the round trip, as createStringArray reads it back as null.
        writeStringArray(images)
        writeTypedList(media)
        writeNullableBoolean(isFavorite)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Deal> = object : Parcelable.Creator<Deal> {
            override fun createFromParcel(source: Parcel): Deal = Deal(source)
            override fun newArray(size: Int): Array<Deal?> = arrayOfNulls(size)
        }
    }
}

/**
 * Sent comma-separated in the deals query; the names are the backend's category codes.
 */
enum class DealCategory {
    ALLDEALS,
    PAYATPUMP
}

enum class PlaceStatus {
    Active
}
