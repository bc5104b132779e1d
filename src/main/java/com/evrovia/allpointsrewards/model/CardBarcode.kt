/*
 * Barcode details for a card, used both as Room column mappings and as a Parcelable, with all four
 * fields nullable and mutable.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo

/**
 * ColumnInfo maps humanReadableValue to the human_readable_value column, while the other fields
 * keep their own names.
 */
data class CardBarcode (
        var description: String?,
        var type: String?,
        var value: String?,
        @ColumnInfo(name = "human_readable_value") var humanReadableValue: String?
):Parcelable {
    /**
     * Reads the four strings in the order writeToParcel writes them, and a string written as null
     * reads back as null.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(description)
        writeString(type)
        writeString(value)
        writeString(humanReadableValue)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardBarcode> = object : Parcelable.Creator<CardBarcode> {
            override fun createFromParcel(source: Parcel): CardBarcode = CardBarcode(source)
            override fun newArray(size: Int): Array<CardBarcode?> = arrayOfNulls(size)
        }
    }
}
