/*
 * Holds one catalog reward (retailer, points, expiry, location flags, barcode, and nested link,
 * media and item arrays) and carries it across Android Parcels. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. The Android framework reaches that
 * constructor through CREATOR.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.readNullableBoolean
import com.evrovia.allpointsrewards.view.readNullableDouble
import com.evrovia.allpointsrewards.view.readParcelableArray
import com.evrovia.allpointsrewards.view.writeNullableBoolean
import com.evrovia.allpointsrewards.view.writeNullableDouble
import com.evrovia.allpointsrewards.view.writeParcelableArray

data class CatalogRewardsResponse(
	val id: String?,
	val retailerId: String?,
	val title: String?,
	val description: String?,
	val isAgeRestricted: Boolean?,
	val status: String?,
	val pointsAccrued: Double?,
	val pointsAccruedMessage: String?,
	val expiration: String?,
	val closestPlaceDistanceInMiles: Double?,
	val withinClaimRadius: Boolean?,
	val barcodeItem: CatalogRewardBarcodeItem?,
	val links: Array<CatalogRewardsLink>?,
	val media: Array<CatalogRewardMedia>?,
	val rewardItems: Array<CatalogRewardItem>?
) : Parcelable {
	/**
	 * Reads fields back in the same order writeToParcel writes them, so reordering either side
	 * shifts every later field. requireNoNulls throws if a decoded array holds a null element,
	 * while a null array stays null.
	 */
	constructor(source: Parcel) : this(
		source.readString(),
		source.readString(),
		source.readString(),
		source.readString(),
		source.readNullableBoolean(),
		source.readString(),
		source.readNullableDouble(),
		source.readString(),
		source.readString(),
		source.readNullableDouble(),
		source.readNullableBoolean(),
		source.readParcelable(CatalogRewardBarcodeItem::class.java.classLoader),
		source.readParcelableArray(CatalogRewardsLink.CREATOR)?.requireNoNulls(),
		source.readParcelableArray(CatalogRewardMedia.CREATOR)?.requireNoNulls(),
		source.readParcelableArray(CatalogRewardItem.CREATOR)?.requireNoNulls()
	)

	override fun describeContents() = 0

	/**
	 * Nullable Boolean and Double fields use the view package's writeNullable helpers, which pair
	 * with the readNullable calls in the constructor.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeString(id)
		writeString(retailerId)
		writeString(title)
		writeString(description)
		writeNullableBoolean(isAgeRestricted)
		writeString(status)
		writeNullableDouble(pointsAccrued)
		writeString(pointsAccruedMessage)
		writeString(expiration)
		writeNullableDouble(closestPlaceDistanceInMiles)
		writeNullableBoolean(withinClaimRadius)
		// Flags 0 is passed for the nested barcode item, and the constructor reads it back with
		// that class's class loader.
		writeParcelable(barcodeItem, 0)
		writeParcelableArray(links)
		writeParcelableArray(media)
		writeParcelableArray(rewardItems)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<CatalogRewardsResponse> =
			object : Parcelable.Creator<CatalogRewardsResponse> {
				override fun createFromParcel(source: Parcel): CatalogRewardsResponse =
					CatalogRewardsResponse(source)

				override fun newArray(size: Int): Array<CatalogRewardsResponse?> =
					arrayOfNulls(size)
			}
	}
}
