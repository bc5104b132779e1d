package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every field defaults to null so a request can be built with only the fields one call needs.
 * Property names match the JSON keys as written, so renaming a field changes the wire format. Only
 * latitude and longitude carry explicit SerializedName keys, keeping their capitalized JSON names
 * despite lowercase properties.
 */
data class ConsumerRequest(
    val AddressLine1: String?=null,
    val AddressLine2: String?=null,
    val AlertType:String?=null,
    val BirthDate:String?=null,
    val CellNumber:String?=null,
    val City:String?=null,
    val Country: String?=null,
    val EmailId: String?=null,
    val FirstName: String?=null,
    val LastName: String?=null,
    val Password: String?=null,
    val LoyaltyRFId: String?=null,
    val Phone: String?=null,
    val PostalCode: String?=null,
    val Sex: String?=null,
    val State: String?=null,
    val URL: String?=null,
    val AlertTypeList: ArrayList<AlertTypeList>?=null,
    val RestrictedContents: RestrictedCategoryResponse?=null,
    val NewPassword: String?=null,
    val OldPassword: String?=null,
    val DeviceToken: String?=null,
    val RetailerId: String?=null,
    @SerializedName("Latitude") val latitude: String?=null,
    @SerializedName("Longitude") val longitude: String?=null
):StaticData()
