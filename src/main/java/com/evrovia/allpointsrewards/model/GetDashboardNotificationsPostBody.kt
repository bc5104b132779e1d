package com.evrovia.allpointsrewards.model

/**
 * Property names match the request's field names as written, so renaming one changes what a
 * name-based JSON converter sends. Miles, Latitude and Longitude are strings, so callers format
 * the numbers; location may be null.
 */
data class GetDashboardNotificationsPostBody(val LoginId: String?,
                                             val OSResolutionType: String?,
                                             val requestUrl: String,
                                             val responseClassName: String,
                                             val AppRetailerId: String?,
                                             val AppVersion: String,
                                             val DeviceId: String,
                                             val Miles: String,
                                             val ModelNumber: String,
                                             val OSVersion: String,
                                             val OSType: String,
                                             val Latitude: String?,
                                             val Longitude: String?)
