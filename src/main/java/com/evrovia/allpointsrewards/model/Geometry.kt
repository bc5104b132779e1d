/*
 * Parcelable holder for a location's bounds, point, location type and viewport, any of which may
 * be null. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class Geometry(val bounds: Bounds?,
  val location: LatLng?,
  val location_type: String?,
  val viewport: Bounds?): Parcelable {
  /**
   * Each nested parcelable is read with its own class loader so the framework can create the
   * Bounds and LatLng instances.
   */
  constructor(source: Parcel) : this(
      source.readParcelable<Bounds>(Bounds::class.java.classLoader),
      source.readParcelable<LatLng>(LatLng::class.java.classLoader),
      source.readString(),
      source.readParcelable<Bounds>(Bounds::class.java.classLoader)
  )

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeParcelable(bounds, 0)
      writeParcelable(location, 0)
      writeString(location_type)
      writeParcelable(viewport, 0)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Geometry> = object : Parcelable.Creator<Geometry> {
      override fun createFromParcel(source: Parcel): Geometry = Geometry(source)
      override fun newArray(size: Int): Array<Geometry?> = arrayOfNulls(size)
    }
  }
}
