package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

/**
 * A [PayMarker] to mark the location of the payment transaction.
 */
internal class LocationListItem(
        var locations: ArrayList<StationInfo> = arrayListOf(),
        var index: Int = 0
) : EnabledItem {

    /**
     * Mark this [PayMarker] as [EnabledItem] and enable it when the locations list is NOT
     * empty.
     */
    override fun isEnabled() = locations.isNotEmpty()
}
