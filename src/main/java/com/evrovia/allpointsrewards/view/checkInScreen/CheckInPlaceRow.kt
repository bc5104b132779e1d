package com.evrovia.allpointsrewards.view.checkInScreen

/**
 * A nearby place the user can check in at, as shown in the check-in list.
 */
class CheckInPlaceRow(
        val placeId: String?,
        val name: String?,
        val address: String?,
        val distance: String?,
        val placeImageUrl: String?,
        val fuelImageUrl: String?,
        val fuelText: CharSequence?,
        val latitude: String?,
        val longitude: String?
) : CheckInRow()
