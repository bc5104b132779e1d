/*
 * A store from a search reply that is also Parcelable. The parcel layout is the twelve reply
 * fields in declaration order, followed by validPos as a list of enum names. @Transient keeps Gson
 * from reading or writing validPos.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A store found by FindStores; validPos is filled in by the app and not read from the reply.
 */
data class Store(
    @SerializedName("StoreID") val storeID: String,
    @SerializedName("StoreCode") val storeCode: String,
    @SerializedName("StoreName") val storeName: String,
    @SerializedName("Street") val street: String,
    @SerializedName("City") val city: String,
    @SerializedName("State") val state: String,
    @SerializedName("Zip") val zip: String,
    @SerializedName("Latitude") val latitude: Double,
    @SerializedName("Longitude") val longitude: Double,
    @SerializedName("DistanceMiles") val distanceMiles: Double,
    @SerializedName("PosType") val posType: Int,
    @SerializedName("MerchantID") val merchantID: String,
    @Transient val validPos: List<PayTransactionType>? = null
) : Parcelable {
    /**
     * Must mirror writeToParcel field for field. Each !! throws if a string was written as null,
     * and valueOf throws IllegalArgumentException for a name that no PayTransactionType constant
     * has.
     */
    constructor(source: Parcel) : this(
        source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!,
        source.readString()!!, source.readString()!!, source.readString()!!,
        source.readDouble(), source.readDouble(), source.readDouble(), source.readInt(), source.readString()!!,
        source.createStringArrayList()?.map { PayTransactionType.valueOf(it) }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(storeID)
        writeString(storeCode)
        writeString(storeName)
        writeString(street)
        writeString(city)
        writeString(state)
        writeString(zip)
        writeDouble(latitude)
        writeDouble(longitude)
        writeDouble(distanceMiles)
        writeInt(posType)
        writeString(merchantID)
        // Storing constant names keeps the parcel readable by valueOf. A null validPos is written
        // as a null list and read back as null.
        writeStringList(validPos?.map { it.name })
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Store> = object : Parcelable.Creator<Store> {
            override fun createFromParcel(source: Parcel): Store = Store(source)
            override fun newArray(size: Int): Array<Store?> = arrayOfNulls(size)
        }
    }
}
