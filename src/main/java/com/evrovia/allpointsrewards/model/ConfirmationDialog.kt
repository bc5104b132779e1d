/*
 * Carries a dialog's title and message as a Parcelable, so they can be written to and rebuilt from
 * a Parcel.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

public data class ConfirmationDialog(val title: String?, val message: String?): Parcelable
{
    // Reads the strings in the order writeToParcel writes them; swapping either order mixes up
    // title and message.
    constructor(source: Parcel) : this
    (
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel?, flags: Int)
    {
        dest?.writeString(title)
        dest?.writeString(message)
    }

    override fun describeContents(): Int = 0

    companion object
    {
        // @JvmField makes CREATOR a plain static field, where Android looks for it when rebuilding
        // the object.
        @JvmField val CREATOR: Parcelable.Creator<ConfirmationDialog> = object : Parcelable.Creator<ConfirmationDialog>
        {
            override fun createFromParcel(source: Parcel): ConfirmationDialog = ConfirmationDialog(source)
            override fun newArray(size: Int): Array<ConfirmationDialog?> = arrayOfNulls(size)
        }
    }
}
