/*
 * Parcelable barcode page of the mobile pay pager. It holds the title kept by Card plus a message,
 * the encoded value, an optional printed value and the barcode type.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType

/**
 * A barcode for the cashier to scan, with the text printed under it (if any).
 */
class BarcodeCard(
    title: String,
    val message: String,
    val value: String,
    val humanReadableValue: String?,
    val type: BarcodeType
) : Card(title) {

    /**
     * Reads back in writeToParcel's order. Only humanReadableValue may be null. The type travels
     * as its enum name and comes back through valueOf, so both sides need the same BarcodeType
     * constant names.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString(),
        BarcodeType.valueOf(source.readString()!!)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(message)
        writeString(value)
        writeString(humanReadableValue)
        writeString(type.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeCard> = object : Parcelable.Creator<BarcodeCard> {
            override fun createFromParcel(source: Parcel): BarcodeCard = BarcodeCard(source)
            override fun newArray(size: Int): Array<BarcodeCard?> = arrayOfNulls(size)
        }
    }
}
