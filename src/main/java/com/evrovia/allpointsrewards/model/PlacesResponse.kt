package com.evrovia.allpointsrewards.model

/**
 * Error fields are private and exposed only through OniErrorInterface, so callers read errors via
 * getErrorCode and getErrorMessage.
 */
data class PlacesResponse(
    private val ErrorCode: String? = null,
    private val ErrorMessage: String? = null,
    val response: ModelResponse? = null,
    val CityCenter: CityCenter? = null,
    val Places: List<PlaceDetailsResponse>? = null
) : OniErrorInterface {
    override fun getErrorCode(): String? {
        return ErrorCode
    }

    override fun getErrorMessage(): String? {
        return ErrorMessage
    }
}
