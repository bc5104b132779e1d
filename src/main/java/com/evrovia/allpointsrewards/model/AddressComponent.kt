/*
 * A Parcelable geocoder address part whose three nullable fields are written and read in one fixed
 * order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One part of a geocoded address, e.g. the locality; names keep the JSON keys of the geocoder.
 */
data class AddressComponent(val long_name: String?,
  val short_name: String?,
  val types: List<String>?): Parcelable {
  /**
   * Must read in the order writeToParcel writes. A list written as null comes back as null from
   * createStringArrayList.
   */
  constructor(source: Parcel) : this(
      source.readString(),
      source.readString(),
      source.createStringArrayList()
  )

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeString(long_name)
      writeString(short_name)
      writeStringList(types)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AddressComponent> = object : Parcelable.Creator<AddressComponent> {
      override fun createFromParcel(source: Parcel): AddressComponent = AddressComponent(source)
      override fun newArray(size: Int): Array<AddressComponent?> = arrayOfNulls(size)
    }
  }
}
