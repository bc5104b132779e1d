/*
 * A barcode entry whose fields may all be null and which can be passed through an Android Parcel.
 * The Parcel constructor reads the fields back in the same order that writeToParcel writes them,
 * and CREATOR is how the platform rebuilds instances.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.readNullableBoolean
import com.evrovia.allpointsrewards.view.readNullableDouble
import com.evrovia.allpointsrewards.view.writeNullableBoolean
import com.evrovia.allpointsrewards.view.writeNullableDouble

data class ClaimBarcodeItem (
    val id: Double?,
    val availabilityMessage: String?,
    val description: String?,
    val display: Boolean?,
    val type: String?,
    val humanReadableValue: String?,
    val value: String?
) : Parcelable {
    /**
     * The read order must match writeToParcel exactly, because a Parcel has no field names. The id
     * and display fields use the nullable read helpers, which pair with the write helpers used in
     * writeToParcel.
     */
    constructor(source: Parcel) : this(
        source.readNullableDouble(),
        source.readString(),
        source.readString(),
        source.readNullableBoolean(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeNullableDouble(id)
        dest.writeString(availabilityMessage)
        dest.writeString(description)
        dest.writeNullableBoolean(display)
        dest.writeString(type)
        dest.writeString(humanReadableValue)
        dest.writeString(value)
    }

    /**
     * Returning 0 declares no special contents, such as file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClaimBarcodeItem> = object : Parcelable.Creator<ClaimBarcodeItem> {
            override fun createFromParcel(source: Parcel): ClaimBarcodeItem = ClaimBarcodeItem(source)
            override fun newArray(size: Int): Array<ClaimBarcodeItem?> = arrayOfNulls(size)
        }
    }
}
