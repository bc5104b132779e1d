/*
 * Groups the pump, store and digital PayOptions, any of which may be null, as parsed from the JSON
 * that saveSupportedPos stores. Parceling writes each one through writeParcelable, which also
 * records a null. The Parcel constructor reads them back in the same order using PayOptions' class
 * loader, so the three calls on each side must stay aligned.
 */
package com.evrovia.allpointsrewards.core.config

import android.os.Parcel
import android.os.Parcelable

open class SupportedPos(val pumpConfig: PayOptions? = null,
                        val storeConfig: PayOptions? = null,
                        val digitalConfig: PayOptions? = null) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(pumpConfig, 0)
        writeParcelable(storeConfig, 0)
        writeParcelable(digitalConfig, 0)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<SupportedPos> = object : Parcelable.Creator<SupportedPos> {
            override fun createFromParcel(source: Parcel): SupportedPos = SupportedPos(source)
            override fun newArray(size: Int): Array<SupportedPos?> = arrayOfNulls(size)
        }
    }

    @Suppress("unused")
    constructor(source: Parcel) : this(
        source.readParcelable<PayOptions>(PayOptions::class.java.classLoader),
        source.readParcelable<PayOptions>(PayOptions::class.java.classLoader),
        source.readParcelable<PayOptions>(PayOptions::class.java.classLoader)
    )
}
