/*
 * Describes a store for the mobile-pay pager: its id, name, two address lines, coordinates,
 * whether a pump number is needed, and the supported transaction types. It flattens all of these
 * into a Parcel and rebuilds them in the same order, so it can be passed in a Bundle. Like
 * PumpCard, it passes null as the second Card argument.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.PayTransactionType

class StoreCard(
  title: String,
  val id: String,
  val name: String,
  val addressLine1: String,
  val addressLine2: String,
  val latitude: Double,
  val longitude: Double,
  val getPumpNumber: Boolean,
  var supportedTransactionTypes: List<PayTransactionType>
) : Card(title, null),
  Parcelable {
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<StoreCard> =
      object : Parcelable.Creator<StoreCard> {
        override fun createFromParcel(source: Parcel): StoreCard = StoreCard(source)
        override fun newArray(size: Int): Array<StoreCard?> = arrayOfNulls(size)
      }
  }

  /**
   * Each write must line up with a read in the Parcel constructor, one for one and in the same
   * order.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeString(title)
      writeString(id)
      writeString(name)
      writeString(addressLine1)
      writeString(addressLine2)
      writeDouble(latitude)
      writeDouble(longitude)
      // The Boolean is stored as 1 or 0; on reading, only 1 becomes true.
      writeInt(if (getPumpNumber) 1 else 0)
      // The list is written untyped, so each PayTransactionType must be a value Parcel can write.
      writeList(supportedTransactionTypes)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * readList fills a fresh ArrayList, so an empty list comes back empty rather than null. The
   * string reads use !!, which throws if a null was written.
   */
  constructor(source: Parcel) : this(
    source.readString()!!,
    source.readString()!!,
    source.readString()!!,
    source.readString()!!,
    source.readString()!!,
    source.readDouble(),
    source.readDouble(),
    source.readInt() == 1,
    ArrayList<PayTransactionType>().also { list ->
      source.readList(
        list,
        PayTransactionType::class.java.classLoader
      )
    }
  )
}
