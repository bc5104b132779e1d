/*
 * Carries a card's title, message and token string as a Parcelable so it can travel in fragment
 * arguments. writeToParcel and the Parcel constructor use the same field order.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.os.Parcel
import android.os.Parcelable

class TokenCard(title: String, val message: String, val token: String) : Card(title), Parcelable {

    /**
     * Reads the fields in write order; the !! throws if any of them was written as null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(message)
        writeString(token)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TokenCard> = object : Parcelable.Creator<TokenCard> {
            override fun createFromParcel(source: Parcel): TokenCard = TokenCard(source)
            override fun newArray(size: Int): Array<TokenCard?> = arrayOfNulls(size)
        }
    }
}
