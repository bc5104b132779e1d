/*
 * Holds one fuel purchase as Gson parses it from the service's JSON, and lets it pass between
 * Android components as a Parcelable. writeToParcel flattens the fields in a fixed order. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class FuelTransactionResult(@SerializedName("Amount") val amount: Double,
                             @SerializedName("CurrencyType") val currencyType: String,
                             @SerializedName("MerchantID") val merchantID: String,
                             @SerializedName("NpcApprovalCode") val npcApprovalCode: String,
                             @SerializedName("PosType") val posType: Int,
                             @SerializedName("StoreCode") val storeCode: String,
                             @SerializedName("StoreDescription") val storeDescription: String,
                             @SerializedName("StoreID") val storeID: Int,
                             @SerializedName("TransactionDate") val transactionDate: String,
                             @SerializedName("TransactionID") val transactionID: String,
                             @SerializedName("PumpID") val pumpID: String,
                             @SerializedName("UnitsOfMeasure") val unitsOfMeasure: String,
                             @SerializedName("SalesItems") val salesItems: ArrayList<SaleItem>?): Parcelable {
  /**
   * Reads fields in exactly the order writeToParcel writes them. A Parcel stores no field names,
   * so reordering either side shifts every later value.
   */
  constructor(source: Parcel) : this(
      source.readDouble(),
      source.readString()!!,
      source.readString()!!,
      source.readString()!!,
      source.readInt(),
      source.readString()!!,
      source.readString()!!,
      source.readInt(),
      source.readString()!!,
      source.readString()!!,
      source.readString()!!,
      source.readString()!!,
      source.createTypedArrayList(SaleItem.CREATOR)
  )

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeDouble(amount)
      writeString(currencyType)
      writeString(merchantID)
      writeString(npcApprovalCode)
      writeInt(posType)
      writeString(storeCode)
      writeString(storeDescription)
      writeInt(storeID)
      writeString(transactionDate)
      writeString(transactionID)
      writeString(pumpID)
      writeString(unitsOfMeasure)
      writeTypedList(salesItems)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FuelTransactionResult> = object : Parcelable.Creator<FuelTransactionResult> {
      override fun createFromParcel(source: Parcel): FuelTransactionResult = FuelTransactionResult(source)
      override fun newArray(size: Int): Array<FuelTransactionResult?> = arrayOfNulls(size)
    }
  }
}
