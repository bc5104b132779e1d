package com.evrovia.allpointsrewards.model

/**
 * This data class will parse API response (consumer detail)
 */

data class ConsumerDetailResponse(
        val AddressLine1: String?=null,
        val AddressLine2: String?=null,
        val AlertType: String?=null,
        val BirthDate: String?=null,
        val CellNumber: String?=null,
        val City: String?=null,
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
        var DeviceToken: String?=null,
        val Guid: String?=null,

        val ErrorCode: String?=null,
        val ErrorMessage: String?=null

    )
