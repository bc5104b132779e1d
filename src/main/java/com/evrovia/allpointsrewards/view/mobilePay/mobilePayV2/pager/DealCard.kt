/*
 * Parcelable pager page that pairs a title with a Deal. The deal is nested as a parcelable and
 * restored with Deal's class loader.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.v2Service.Deal

/**
 * A deal shown after the transaction card, which the user can favourite.
 */
class DealCard(title: String, val deal: Deal) : Card(title) {

    /**
     * Reads title, then deal, the order writeToParcel writes them. Both are required, so !! fails
     * at once if either is missing.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readParcelable<Deal>(Deal::class.java.classLoader)!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeParcelable(deal, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DealCard> = object : Parcelable.Creator<DealCard> {
            override fun createFromParcel(source: Parcel): DealCard = DealCard(source)
            override fun newArray(size: Int): Array<DealCard?> = arrayOfNulls(size)
        }
    }
}
