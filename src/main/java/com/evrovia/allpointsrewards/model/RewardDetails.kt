/*
 * RewardDetails holds one reward record, with most JSON keys mapped to properties by Gson through
 * @SerializedName, and lets that record travel through an Android Parcel. The Parcel constructor
 * and writeToParcel must handle the same properties in the same order and with matching read and
 * write helpers, because a Parcel is read back purely by position. Several properties override
 * members of the implemented interfaces, so other code can treat this object through
 * OniErrorInterface, DetailsRowInterface or ClaimItInterface instead of the concrete class.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.readNullableBoolean
import com.evrovia.allpointsrewards.view.readNullableInteger
import com.evrovia.allpointsrewards.view.readParcelableArray
import com.evrovia.allpointsrewards.view.writeNullableBoolean
import com.evrovia.allpointsrewards.view.writeNullableInteger
import com.evrovia.allpointsrewards.view.writeObjectArray
import com.evrovia.allpointsrewards.view.writeParcelableArray

data class RewardDetails(
    @SerializedName("Available") val available: String?,

    @SerializedName("ClaimTime") val claimTime: String?,

    @SerializedName("DealValue") val dealValue: String?,

    @SerializedName("Distance") val distance: String?,

    @SerializedName("ErrorCode") override val errorCode: String?,

    @SerializedName("ErrorMessage") override val errorMessage: String?,

    @SerializedName("InfoId") val infoId: String?,

    @SerializedName("IsClaimable") override val isClaimable: Boolean?,

    @SerializedName("Issued") val issued: String?,

    @SerializedName("Longitude") val longitude: String?,

    @SerializedName("Latitude") val latitude: String?,

    @SerializedName("MobileCouponContent") val mobileCouponContent: String?,

    @SerializedName("MoreInfo") override val moreInfo: String?,

    @SerializedName("OutOfMessage") val outOfMessage: String?,

    @SerializedName("OutOfMessageType") val outOfMessageType: Boolean?,

    @SerializedName("PushToPrint") override val pushToPrint: Boolean?,

    @SerializedName("RetailValue") val retailValue: String?,

    @SerializedName("RewardId") val rewardId: String?,

    @SerializedName("RewardImageURL") val rewardImageURL: String?,

    @SerializedName("RewardTitle") val rewardTitle: String?,

    @SerializedName("RewardOffer") val rewardOffer: String?,

    @SerializedName("FinePrint") override val finePrint: String?,

    @SerializedName("RewardProgramTagLine") val rewardProgramTagLine: String?,

    @SerializedName("RewardStatus") val rewardStatus: String?,

    @SerializedName("RewardStausMessage") val rewardStausMessage: String?,

    @SerializedName("RewardTagImageURL") val rewardTagImageURL: String?,

    @SerializedName("RewardType") val rewardType: String?,

    @SerializedName("RewardTypeMessage") val rewardTypeMessage: String?,

    @SerializedName("LoyaltyConsumerId") val loyaltyConsumerId: String?,

    @SerializedName("RewardValue") val rewardValue: String?,

    @SerializedName("VariableButtonText") val variableButtonText: String?,

    @SerializedName("IsPrinted") override val isPrinted: Boolean?,

    @SerializedName("IsLoyaltyReward") val isLoyaltyReward: Boolean?,

    @SerializedName("RewardExpiryDate") val rewardExpiryDate: String?,

    val isGroup: Boolean?,

    @SerializedName("PrintMessage") override val printMessage: String?,

    @SerializedName("IsFeedBackSaved") val isFeedBackSaved: Boolean?,

    @SerializedName("RewardEarnedId") val rewardEarnedId: String?,

    @SerializedName("RewardDetailCategories") val rewardDetailCategories: Array<DetailCategories>?,

    @SerializedName("RewardContents") val rewardContents: Array<RewardContents>?,

    @SerializedName("IsDiscountable") override val isDiscountable: Boolean?,

    @SerializedName("InfoText") override val infoText: String?,

    @SerializedName("HeaderText") val headerText: String?,

    @SerializedName("PlaceList") val placeList: Array<String>?,

    @SerializedName("RewardSubType") val rewardSubType: String?,

    @SerializedName("Service") val service : String?,

    @SerializedName("PointsRequired") val pointsRequired : Int?,

    @SerializedName("EarningCount") val earningCount : Int?
):  OniErrorInterface, DetailsRowInterface, ClaimItInterface, Parcelable {
    // CREATOR is what Android uses to rebuild RewardDetails objects, and arrays of them, from a
    // Parcel.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RewardDetails> = object : Parcelable.Creator<RewardDetails> {
            // Delegates to the secondary constructor, which consumes the Parcel values in write
            // order.
            override fun createFromParcel(source: Parcel): RewardDetails = RewardDetails(source)

            // Returns an array of the requested length with every slot null; the framework fills
            // the slots afterwards.
            override fun newArray(size: Int): Array<RewardDetails?> = arrayOfNulls(size)
        }
    }

    // Each argument is read positionally, so it must line up with the matching write in
    // writeToParcel. When adding a property, insert its read and its write at the same index, or
    // every later value shifts to the wrong field. The two parcelable arrays go through
    // requireNoNulls, which throws IllegalArgumentException if any element came back null.
    constructor(source: Parcel) :
            this(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readNullableBoolean(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readNullableBoolean(),
                source.readNullableBoolean(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readNullableBoolean(),
                source.readNullableBoolean(),
                source.readString(),
                source.readNullableBoolean(),
                source.readString(),
                source.readNullableBoolean(),
                source.readString(),
                source.readParcelableArray(DetailCategories.CREATOR)?.requireNoNulls(),
                source.readParcelableArray(com.evrovia.allpointsrewards.model.RewardContents.CREATOR)?.requireNoNulls(),
                source.readNullableBoolean(),
                source.readString(),
                source.readString(),
                source.let { source->
                    val readSize = source.readInt()
                    // entries that are not strings are stored as null
                    if (readSize >= 0) Array<String?>(readSize) {
                        // Elements are read one by one with readValue, in index order. For
                        // example, a stored count of 2 reads two values, and a negative count
                        // gives a null placeList.
                        source.readValue(String::class.java.classLoader) as? String
                    } as Array<String> else null
                },
                source.readString(),
                source.readString(),
                source.readNullableInteger(),
                source.readNullableInteger()
            )

    // Writes all properties in constructor order. The flags argument is not passed to any of the
    // writes.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // apply makes each write below target dest.
        dest.apply {
            writeString(available)
            writeString(claimTime)
            writeString(dealValue)
            writeString(distance)
            writeString(errorCode)
            writeString(errorMessage)
            writeString(infoId)
            // Nullable Booleans go through writeNullableBoolean so that null survives the trip.
            // Each call pairs with a readNullableBoolean at the same position in the constructor.
            writeNullableBoolean(isClaimable)
            writeString(issued)
            writeString(longitude)
            writeString(latitude)
            writeString(mobileCouponContent)
            writeString(moreInfo)
            writeString(outOfMessage)
            writeNullableBoolean(outOfMessageType)
            writeNullableBoolean(pushToPrint)
            writeString(retailValue)
            writeString(rewardId)
            writeString(rewardImageURL)
            writeString(rewardTitle)
            writeString(rewardOffer)
            writeString(finePrint)
            writeString(rewardProgramTagLine)
            writeString(rewardStatus)
            writeString(rewardStausMessage)
            writeString(rewardTagImageURL)
            writeString(rewardType)
            writeString(rewardTypeMessage)
            writeString(loyaltyConsumerId)
            writeString(rewardValue)
            writeString(variableButtonText)
            writeNullableBoolean(isPrinted)
            writeNullableBoolean(isLoyaltyReward)
            writeString(rewardExpiryDate)
            // isGroup is parcelled even though it has no JSON annotation, so it survives the
            // Parcel round trip however it was set.
            writeNullableBoolean(isGroup)
            writeString(printMessage)
            writeNullableBoolean(isFeedBackSaved)
            writeString(rewardEarnedId)
            // Pairs with readParcelableArray(DetailCategories.CREATOR) in the constructor. The
            // next line likewise pairs with the RewardContents CREATOR.
            writeParcelableArray(rewardDetailCategories)
            writeParcelableArray(rewardContents)
            writeNullableBoolean(isDiscountable)
            writeString(infoText)
            writeString(headerText)
            // The constructor reads this back as an int count followed by one readValue per
            // element. writeObjectArray has to produce that same layout.
            writeObjectArray(placeList)
            writeString(rewardSubType)
            writeString(service)
            // pointsRequired and earningCount are the final two slots, read last by
            // readNullableInteger.
            writeNullableInteger(pointsRequired)
            writeNullableInteger(earningCount)
        }
    }

    // Returns 0 as required by the Parcelable contract when the written contents hold no file
    // descriptors.
    override fun describeContents(): Int {
        return 0
    }
}
