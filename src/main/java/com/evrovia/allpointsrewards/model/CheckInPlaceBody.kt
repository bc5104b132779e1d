/*
 * Body for checkInPlace: place ID, position and accuracy, all strings.
 */
package com.evrovia.allpointsrewards.model

data class CheckInPlaceBody(
        val placeId: String,
        val latitude: String,
        val longitude: String,
        val gpsAccuracyInFeet: String
):StaticData()
