/*
 * Lists the toggleable features. Each code feeds featureKey to form the preference key for that
 * feature's ToggleState, so codes must stay unique and unchanged.
 */
package com.evrovia.allpointsrewards.core.config

enum class Feature(val code: Int, val label: String) {
    Geofence(20, "geofence"),
    FeedbackRequestDialog(40, "feedbackRequestDialog"),
    CheckIn(60, "checkIn"),
    MobileId(70, "mobileId"),
    CardManagement(72, "rewardsAccount"),
    MobilePay(90, "mobilePay"),
    DistanceUnitConversion(100, "distanceUnitConversion"),
    SidebarLinks(110, "sidebarLinks"),
    VoltageCup(120, "voltageCup"),
    MobileCodes(130, "mobileCodes"),
    Legal(140, "legal"),
    AltId(150, "altId"),
    RestrictedContentOn(160, "restrictedContentOn")
}
