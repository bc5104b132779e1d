package com.evrovia.allpointsrewards.model

/**
 * Coordinates and accuracy are sent as strings, not numbers.
 */
data class PlacesNearByBody(val Latitude: String, val Longitude: String, val GPSAccuracyInFeet: String) : StaticData()
