/*
 * Barcode details of a catalog reward, passed between Android components as a Parcelable.
 * writeToParcel writes five fields in order, and the Parcel constructor reads them back in the
 * same sequence. display is a nullable Boolean, so it goes through the paired nullable boolean
 * helpers instead of a plain string read or write.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.readNullableBoolean
import com.evrovia.allpointsrewards.view.writeNullableBoolean

data class CatalogRewardBarcodeItem(
    val type: String?,
    val value: String?,
    val description: String?,
    val display: Boolean?,
    val availabilityMessage: String?)

    : Parcelable {

    /**
     * Reads are positional: the fourth value must use readNullableBoolean because writeToParcel
     * writes it with writeNullableBoolean, and any mismatch shifts every field after it.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readNullableBoolean(),
        source.readString()
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CatalogRewardBarcodeItem> {
            override fun createFromParcel(source: Parcel): CatalogRewardBarcodeItem = CatalogRewardBarcodeItem(source)
            override fun newArray(size: Int) = arrayOfNulls<CatalogRewardBarcodeItem>(size)
        }
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(type)
        writeString(value)
        writeString(description)
        writeNullableBoolean(display)
        writeString(availabilityMessage)
    }
}
