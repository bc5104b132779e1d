/*
 * Holds whether paying at the pump and in store are offered, and parcels them as two ints, 1 for
 * true and 0 for false. The Parcel constructor reads them back in the same order, pump first, and
 * treats any value other than 1 as false. Write order and read order must therefore change
 * together.
 */
package com.evrovia.allpointsrewards.core.config

import android.os.Parcel
import android.os.Parcelable

open class PayOptions(private val payAtPump: Boolean = false,
                      private val payInStore: Boolean = false) : Parcelable {
    fun isPayAtPump(): Boolean {
        return this.payAtPump
    }

    fun isPayInStore(): Boolean {
        return this.payInStore
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(if (isPayAtPump()) 1 else 0)
        writeInt(if (isPayInStore()) 1 else 0)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<PayOptions> = object : Parcelable.Creator<PayOptions> {
            override fun createFromParcel(source: Parcel): PayOptions = PayOptions(source)
            override fun newArray(size: Int): Array<PayOptions?> = arrayOfNulls(size)
        }
    }

    @Suppress("unused")
    constructor(source: Parcel) : this(1 == source.readInt(), 1 == source.readInt())
}
