/*
 * A claim screen's data as a Parcelable, holding nested Parcelable parts: an image, barcode items,
 * details and a confirmation dialog. The Parcel constructor and writeToParcel must stay in step
 * field by field. Nested objects are written through writeParcelable and read back with their own
 * class's class loader, and the barcode array goes through the shared array helpers.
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

data class ClaimData(
    val name: String?,
    val image: Image?,
    val title: String?,
    val description: String?,
    val barcodeItems: Array<ClaimBarcodeItem>?,
    val serverTime: String?,
    val claimTimeMinutes: Double?,
    val cashierInstructions: String?,
    val confirmProfile: Boolean?,
    val customDialogFirstLine: String?,
    val details: ClaimDetails?,
    val showCustomDialog: Boolean?,
    val confirmationDialog: ConfirmationDialog?,
    val placeId: String?,
    val placeName: String?
) : Parcelable {

    /**
     * Each read here mirrors one write in writeToParcel, in the same position. Adding, removing or
     * reordering a field on only one side shifts every later read. The barcode array goes through
     * requireNoNulls, which throws IllegalArgumentException if any element comes back null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readParcelable<Image>(Image::class.java.classLoader),
        source.readString(),
        source.readString(),
        source.readParcelableArray(ClaimBarcodeItem.CREATOR)?.requireNoNulls(),
        source.readString(),
        source.readNullableDouble(),
        source.readString(),
        source.readNullableBoolean(),
        source.readString(),
        source.readParcelable<ClaimDetails>(ClaimDetails::class.java.classLoader),
        source.readNullableBoolean(),
        source.readParcelable<ConfirmationDialog>(ConfirmationDialog::class.java.classLoader),
        source.readString(),
        source.readString()
    )

    /**
     * Nested Parcelables are written with flags 0. A null image, details or confirmationDialog is
     * recorded so that readParcelable returns null for it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeParcelable(image, 0)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeParcelableArray(barcodeItems)
        dest.writeString(serverTime)
        dest.writeNullableDouble(claimTimeMinutes)
        dest.writeString(cashierInstructions)
        dest.writeNullableBoolean(confirmProfile)
        dest.writeString(customDialogFirstLine)
        dest.writeParcelable(details, 0)
        dest.writeNullableBoolean(showCustomDialog)
        dest.writeParcelable(confirmationDialog, 0)
        dest.writeString(placeId)
        dest.writeString(placeName)
    }

    /**
     * Returning 0 declares no file descriptors in the flattened data.
     */
    override fun describeContents() = 0

    /**
     * CREATOR is the static field the Android Parcel machinery looks up to rebuild ClaimData,
     * including when it is nested inside other Parcelables.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClaimData> = object : Parcelable.Creator<ClaimData> {
            override fun createFromParcel(source: Parcel): ClaimData = ClaimData(source)
            override fun newArray(size: Int): Array<ClaimData?> = arrayOfNulls(size)
        }
    }
}
