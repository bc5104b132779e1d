package com.evrovia.allpointsrewards.model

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
    val Available: String?,

    val ClaimTime: String?,

    val DealValue: String?,

    val Distance: String?,

    override val ErrorCode: String?,

    override val ErrorMessage: String?,

    val InfoId: String?,

    override val IsClaimable: Boolean?,

    val Issued: String?,

    val Longitude: String?,

    val Latitude: String?,

    val MobileCouponContent: String?,

    override val MoreInfo: String?,

    val OutOfMessage: String?,

    val OutOfMessageType: Boolean?,

    override val PushToPrint: Boolean?,

    val RetailValue: String?,

    val RewardId: String?,

    val RewardImageURL: String?,

    val RewardTitle: String?,

    val RewardOffer: String?,

    override val FinePrint: String?,

    val RewardProgramTagLine: String?,

    val RewardStatus: String?,

    val RewardStausMessage: String?,

    val RewardTagImageURL: String?,

    val RewardType: String?,

    val RewardTypeMessage: String?,

    val LoyaltyConsumerId: String?,

    val RewardValue: String?,

    val VariableButtonText: String?,

    override val IsPrinted: Boolean?,

    val IsLoyaltyReward: Boolean?,

    val RewardExpiryDate: String?,

    val isGroup: Boolean?,

    override val PrintMessage: String?,

    val IsFeedBackSaved: Boolean?,

    val RewardEarnedId: String?,

    val RewardDetailCategories: Array<DetailCategories>?,

    val RewardContents: Array<RewardContents>?,

    override val IsDiscountable: Boolean?,

    override val InfoText: String?,

    val HeaderText: String?,

    val PlaceList: Array<String>?,

    val RewardSubType: String?,

    val Service : String?,

    val PointsRequired : Int?,

    val EarningCount : Int?
):  OniErrorInterface, DetailsRowInterface, ClaimItInterface, Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RewardDetails> = object : Parcelable.Creator<RewardDetails> {
            override fun createFromParcel(source: Parcel): RewardDetails = RewardDetails(source)

            // The array starts with every slot null, because the framework fills the slots itself.
            override fun newArray(size: Int): Array<RewardDetails?> = arrayOfNulls(size)
        }
    }

    // Fields are read back in exactly the order writeToParcel writes them, and each field uses the
    // same kind of read as its write. Adding, removing or reordering a field on one side without
    // the other shifts every later read and gives wrong values or a failed unparcel.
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
                source.readParcelableArray(DetailCategories.CREATOR),
                source.readParcelableArray(com.evrovia.allpointsrewards.model.RewardContents.CREATOR),
                source.readNullableBoolean(),
                source.readString(),
                source.readString(),
                source.let { source->
                    val readSize = source.readInt()
                    // entries that are not strings are stored as null
                    if (readSize >= 0) Array<String?>(readSize) {
                        // The count read just above decides the layout: a negative count gives a
                        // null PlaceList and no entries are read, otherwise exactly that many
                        // values follow. writeObjectArray has to write the count and values in
                        // this same shape.
                        source.readValue(String::class.javaClass.classLoader) as? String
                    } as Array<String> else null
                },
                source.readString(),
                source.readString(),
                source.readNullableInteger(),
                source.readNullableInteger()
            )

    // This order is the wire format for RewardDetails and must match the secondary constructor
    // field for field. For example, RewardDetailCategories is written before RewardContents, and
    // the constructor reads them in that order.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(Available)
            writeString(ClaimTime)
            writeString(DealValue)
            writeString(Distance)
            writeString(ErrorCode)
            writeString(ErrorMessage)
            writeString(InfoId)
            // Nullable Booleans go through writeNullableBoolean rather than a plain write so that
            // null survives the round trip. The constructor reads them with readNullableBoolean at
            // the same position.
            writeNullableBoolean(IsClaimable)
            writeString(Issued)
            writeString(Longitude)
            writeString(Latitude)
            writeString(MobileCouponContent)
            writeString(MoreInfo)
            writeString(OutOfMessage)
            writeNullableBoolean(OutOfMessageType)
            writeNullableBoolean(PushToPrint)
            writeString(RetailValue)
            writeString(RewardId)
            writeString(RewardImageURL)
            writeString(RewardTitle)
            writeString(RewardOffer)
            writeString(FinePrint)
            writeString(RewardProgramTagLine)
            writeString(RewardStatus)
            writeString(RewardStausMessage)
            writeString(RewardTagImageURL)
            writeString(RewardType)
            writeString(RewardTypeMessage)
            writeString(LoyaltyConsumerId)
            writeString(RewardValue)
            writeString(VariableButtonText)
            writeNullableBoolean(IsPrinted)
            writeNullableBoolean(IsLoyaltyReward)
            writeString(RewardExpiryDate)
            writeNullableBoolean(isGroup)
            writeString(PrintMessage)
            writeNullableBoolean(IsFeedBackSaved)
            writeString(RewardEarnedId)
            // Each array is read back with the matching element CREATOR, DetailCategories for this
            // one and RewardContents for the next.
            writeParcelableArray(RewardDetailCategories)
            writeParcelableArray(RewardContents)
            writeNullableBoolean(IsDiscountable)
            writeString(InfoText)
            writeString(HeaderText)
            writeObjectArray(PlaceList)
            writeString(RewardSubType)
            writeString(Service)
            // PointsRequired and EarningCount are written last, so they are the last two reads in
            // the constructor.
            writeNullableInteger(PointsRequired)
            writeNullableInteger(EarningCount)
        }
    }

    // Returns 0 because no field here is a file descriptor, so there are no special contents to
    // flag.
    override fun describeContents(): Int {
        return 0
    }
}
